/*
 * Shows ItemData entries as image thumbnails with a selection checkbox. Each row view is inflated
 * once, and its child views are cached in a ViewHolder stored as the tag. On every bind the
 * checkbox drawable follows isSelected, and the item's local path is loaded as a file Uri through
 * ExUploadImageUtils.
 */
package com.valdavio.littleant.adapter;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valdavio.littleant.ItemData;
import com.valdavio.littleant.R;
import com.utils.ExUploadImageUtils;

import java.io.File;

public class FileChooseImageAdapter extends EXBaseAdapter<ItemData>{
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_image_choose, parent, false);
            holder.image_file = (ImageView) convertView.findViewById(R.id.file_image_choose);
            holder.image_select = (ImageView) convertView.findViewById(R.id.file_image_select);
            holder.check_front = convertView.findViewById(R.id.check_front);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a drawable because a recycled view still shows the previous item's
        // state.
        if (getItem(position).isSelected()) {
            holder.image_select.setImageResource(R.drawable.new_checkbox_checked);
        } else {
            holder.image_select.setImageResource(R.drawable.new_checkbox_dischecked);
        }
        // The local path becomes a file Uri string, which is the form passed to the image loader.
        Uri uri = Uri.fromFile(new File(getItem(position).getPath()));
        Log.d("uri",uri.toString());
        ExUploadImageUtils.getInstance(parent.getContext()).display(uri.toString(),holder.image_file);
        return convertView;
    }
    /**
     * Caches row child views so findViewById runs only when a row is inflated.
     */
    public class ViewHolder {
        ImageView image_file;
        ImageView image_select;
        View check_front;
    }
}
