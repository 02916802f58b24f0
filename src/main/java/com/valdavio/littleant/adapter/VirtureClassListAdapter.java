/*
 * Lists VirtualClass items as ListView rows, each with a fixed class icon, the class name followed
 * by a localized suffix, and the start and finish times. Row views are bound once by xUtils
 * annotation injection into a ViewHolder kept in the view's tag, and are then reused.
 */
package com.valdavio.littleant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.parent.R;
import com.valdavio.littleant.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class VirtureClassListAdapter extends EXBaseAdapter<VirtualClass> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout,
					parent, false);

			holder = new ViewHolder();
			// Fills the @ViewInject fields from convertView, so the inflated layout must contain
			// all three ids, or the holder fields stay null.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VirtualClass item = getItem(position);

		holder.image.setImageResource(R.drawable.icon_class);

		holder.title.setText(item.getCname() + " " + parent.getContext().getString(R.string.clazz));
		// Both times go through DateUtil.formatPretty with true, separated by two spaces.
		holder.date.setText(
				DateUtil.formatPretty(item.getColStartTime(), true) + "  " + DateUtil.formatPretty(item.getColFinishTime(), true));
		return convertView;
	}

	private class ViewHolder {
		/**
		 * The image and title ids come from touchvg.core.R, while date uses the app's own R.
		 */
		@ViewInject(touchvg.core.R.id.image)
		private ImageView image;
		@ViewInject(touchvg.core.R.id.title)
		private TextView title;
		@ViewInject(R.id.date)
		private TextView date;
	}

}
