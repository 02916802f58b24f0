/*
 * Shows ItemData entries by name, with a type icon and a selection mark. The type set through
 * getMusicOrMovieOrTxt decides the icon for every row: 1 shows the mp3 icon and 2 shows the movie
 * icon. Any other value sets no icon, so the layout's own image or a recycled one stays. Row views
 * are inflated once and their children are cached in a ViewHolder tag.
 */
package com.valdavio.littleant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.ItemData;
import com.valdavio.littleant.R;

public class FileChooseMusicAndMovieAdapter extends EXBaseAdapter<ItemData>{
    /**
     * Starts at 0, so until it is set no row gets a type icon.
     */
    private int type;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_music_choose, parent, false);
            holder = new ViewHolder();
            holder.file_musicName = (TextView) convertView.findViewById(R.id.tv_file_musicName);
            holder.image_type = (ImageView) convertView.findViewById(R.id.image_type);
            holder.image_select = (ImageView) convertView.findViewById(R.id.file_music_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //判断是视频还是歌曲并设置相关图标
        if (type == 1) {
            holder.image_type.setImageResource(R.drawable.icon_mp3_cloud_file);
        } else if (type == 2) {
            holder.image_type.setImageResource(R.drawable.icon_movie_cloud_file);
        }

        // Both states set a drawable because recycled rows keep the previous item's mark.
        if (getItem(position).isSelected()) {
            holder.image_select.setImageResource(R.drawable.new_checked_press);
        } else {
            holder.image_select.setImageResource(R.drawable.new_checked_normal);
        }

        String name = getItem(position).getName();
        holder.file_musicName.setText(name);
        return convertView;
    }

    public class ViewHolder{
        TextView file_musicName;
        ImageView image_type;
        ImageView image_select;
    }
    /**
     * Only stores the type without notifying the adapter, so rows already bound keep their icon
     * until they are bound again.
     */
    public void getMusicOrMovieOrTxt(int type) {
        this.type = type;
    }
}
