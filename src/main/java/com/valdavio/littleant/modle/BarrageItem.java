/*
 * Bundles one barrage entry's view, text, styling, speed, measured width, vertical position and
 * parent layout as public fields, with no logic.
 */
package com.valdavio.littleant.modle;

import android.widget.TextView;

import com.valdavio.littleant.widget.BarrageLinearlayout;

public class BarrageItem {
	public TextView textView;
	public String text;
	public int textSize;
	public int textColor;
	public int moveSpeed;
	public int textMeasuredWidth;
	public int verticalPos;// 垂直位置
	public BarrageLinearlayout barragelayout;// 父容器

}
