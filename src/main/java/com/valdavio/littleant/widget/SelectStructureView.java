/*
 * Inflates structure_view_layout into itself and shows the given Structure's name in tv_name once,
 * at construction. The same Structure is returned by getStructure.
 */
package com.valdavio.littleant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Structure;

@SuppressLint("ViewConstructor")
public class SelectStructureView extends LinearLayout {

	private TextView tv_name;
	private Structure structure;

	public SelectStructureView(Context context, Structure structure) {
		super(context);
		// Must be non-null and assigned before init, which reads its name.
		this.structure=structure;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.structure_view_layout,this);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_name.setText(structure.getName());
	}

	public Structure getStructure() {
		return structure;
	}
}
