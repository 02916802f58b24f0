/*
 * Binds ItemData rows to a list item that shows a type icon, the file name and a checkbox.
 * Inflated views are reused through a ViewHolder stored in each view's tag.
 */
package com.valdavio.littleant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;

import java.io.File;

public class FileChooseOtherAdapter extends EXBaseAdapter<ItemData> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated and its holder attached only when the list offers no recycled
        // view; a recycled view already carries its holder.
        if(convertView==null){
            ViewHolder viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.file_music_choose,parent,false);
            viewHolder.image_file=(ImageView) convertView.findViewById(R.id.image_type);
            viewHolder.tv_fileName=(TextView) convertView.findViewById(R.id.tv_file_musicName);
            viewHolder.image_select=(ImageView) convertView.findViewById(R.id.file_music_select);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder= (ViewHolder) convertView.getTag();
        // The icon follows the first test that matches, in the order APK, zip, text, each run on a
        // File built from the item's path.
        if(FileChooseFragment.isApk(new File(getItem(position).getPath()))){
            holder.image_file.setImageResource(R.drawable.file_apk_choose);
        }else if(FileChooseFragment.isZip(new File(getItem(position).getPath()))){
            holder.image_file.setImageResource(R.drawable.file_zip_choose);
        }else if(FileChooseFragment.isTxt(new File(getItem(position).getPath()))){
            holder.image_file.setImageResource(R.drawable.file_txt_choose);
        }
        // The checkbox drawable mirrors the item's selected flag, so calling notifyDataSetChanged
        // after a toggle redraws it.
        if(getItem(position).isSelected()){
            holder.image_select.setImageResource(R.drawable.checkbox_checked);
        }else {
            holder.image_select.setImageResource(R.drawable.checkbox_dischecked);
        }
        holder.tv_fileName.setText(getItem(position).getName());

        return convertView;
    }

    public class ViewHolder{
        ImageView image_file;
        TextView tv_fileName;
        ImageView image_select;
    }
}
