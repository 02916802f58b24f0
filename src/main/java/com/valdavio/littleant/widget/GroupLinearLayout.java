/*
 * A group block that inflates a name label, rename and add-point text views, a delete icon, a grid
 * and a separator line. It binds no data or listeners itself. Callers fetch the children through
 * the getters to fill the grid and attach clicks, and toggle the separator with hideLine and
 * showLine.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

public class GroupLinearLayout extends LinearLayout {
	private WrapContentGridView mGridView;
	private TextView groupName;
	private TextView changeName;
	public TextView getChangeName() {
		return changeName;
	}

	public ImageView getDelete_classGroup() {
		return delete_classGroup;
	}

	private TextView addPoint;
	private ImageView delete_classGroup;
	private View line;
	
	public WrapContentGridView getmGridView() {
		return mGridView;
	}

	public TextView getGroupName() {
		return groupName;
	}

	public GroupLinearLayout(Context context) {
		super(context);
		initView();
	}

	public GroupLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflated against this view for layout params but not attached, then added explicitly;
		// the children are looked up on the inflated root before it joins this layout.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.group_grid_layout, this, false);
		mGridView = (WrapContentGridView) v.findViewById(R.id.grid_view);
		groupName = (TextView) v.findViewById(R.id.group_name);
		changeName=(TextView) v.findViewById(R.id.changeName);
		addPoint = (TextView) v.findViewById(R.id.addPoint);
		delete_classGroup = (ImageView) v.findViewById(R.id.delete_classGroup);
		line=v.findViewById(R.id.line);
		addView(v);
	}
	
	public TextView getAddPoint() {
		return addPoint;
	}
	
    public void hideLine()
    {
    	line.setVisibility(View.GONE);
    }

    public void showLine()
    {
    	line.setVisibility(View.VISIBLE);
    }
}
