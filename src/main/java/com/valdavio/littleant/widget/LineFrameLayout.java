/*
 * A disabled list with a transparent, zero-height divider that always shows 100 copies of one line
 * layout, giving a fixed stack of identical rows independent of any data.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdavio.littleant.R;

public class LineFrameLayout extends ListView {

	public LineFrameLayout(Context context) {
		super(context);
		setDividerHeight(0);
		setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setEnabled(false);
		setAdapter(new LineAdapter());
	}
	
	/**
	 * Relies on the adapter still being the BaseAdapter that both constructors set; it only
	 * re-renders the same 100 rows.
	 */
	public void notifyDataSetChanged(){
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}

	public LineFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEnabled(false);
		setDividerHeight(0);
		setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setAdapter(new LineAdapter());
	}

	/**
	 * Rows hold no data, so getItem returns null and every id is 0; the count is fixed at 100.
	 */
	private class LineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 100;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are returned as they are, since every row is identical.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.line_item, parent, false);
			}
			return convertView;
		}
	}
}
