/*
 * Keeps RadioText children in single-selection using the View selected flag and reports changes to
 * an OnCheckedChangedListener. Every addView overload attaches a click handler to the new child.
 * Clicks toggle the child unless the listener consumes them, and setItemSelected and clearSelected
 * change the selection from code. Clicks and setItemSelected clear every other RadioText before
 * selecting one.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RadioTextGroup extends LinearLayout {

	private OnCheckedChangedListener listener;

	public RadioTextGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The id must name a RadioText inside this group; otherwise findViewById returns null and the
	 * call fails. Nothing happens if the child already has the requested state, so the listener
	 * hears only real changes.
	 */
	public void setItemSelected(int id, boolean isSelected) {
		RadioText child = (RadioText) findViewById(id);
		if (isSelected != child.isSelected()) {
			if (isSelected) {
				for (int i = 0; i < getChildCount(); i++) {
					View vw = getChildAt(i);
					if (vw instanceof RadioText) {
						if (vw.isSelected()) {
							vw.setSelected(false);
						}
					}
				}
				child.setSelected(true);
				if (listener != null)
					listener.onSelectedChanged(child);
			} else {
				if (child.isSelected()) {
					child.setSelected(false);
					if (listener != null)
						listener.onSelectedCanceled(child);
				}
			}
		}
	}

	public void clearSelected() {
		for (int i = 0; i < getChildCount(); i++) {
			View vw = getChildAt(i);
			if (vw instanceof RadioText) {
				if (vw.isSelected()) {
					vw.setSelected(false);
				}
			}
		}
		// Fires with null even when nothing was selected, so listeners must accept a null item.
		if (listener != null)
			listener.onSelectedCanceled(null);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		initclickListener(child);
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		initclickListener(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		initclickListener(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		initclickListener(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		initclickListener(child);
	}

	/**
	 * This handler is attached to every added child, not only RadioText ones, and replaces any
	 * click listener the child had. Because it casts the child to RadioText, only RadioText
	 * children should be added. Example: clicking the selected item deselects it and reports
	 * onSelectedCanceled, while clicking another item deselects all and reports onSelectedChanged.
	 */
	private void initclickListener(final View child) {
		child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener may consume the click and skip the default toggling
				if (!(listener != null && listener.onRadioClicked((RadioText) child))) {
					if (child.isSelected()) {
						child.setSelected(false);
						if (listener != null) {
							listener.onSelectedCanceled((RadioText) child);
						}
					} else {
						for (int i = 0; i < getChildCount(); i++) {
							View vw = getChildAt(i);
							if (vw instanceof RadioText) {
								if (vw.isSelected()) {
									vw.setSelected(false);
								}
							}
						}
						child.setSelected(true);
						if (listener != null)
							listener.onSelectedChanged((RadioText) child);
					}
				}
			}

		});
	}

	public interface OnCheckedChangedListener {
		void onSelectedChanged(RadioText textItem);

		void onSelectedCanceled(RadioText textItem);

		/**
		 * Returning true takes over the click: the group then changes no selection and sends no
		 * other callback.
		 */
		boolean onRadioClicked(RadioText textItem);
	}
}
