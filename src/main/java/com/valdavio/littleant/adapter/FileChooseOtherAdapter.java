/*
 * Backs a list of chosen files where each ItemData row shows a type icon, its name, a selection
 * checkbox and, for files present on disk, the last-modified time. addAll appends new items and
 * re-sorts the whole list with FileTimeComparator so newer files come first. It then posts
 * notifyDataSetChanged through mHandler. getData hands out the live backing list, so changes made
 * through it show up only after the next notify.
 */
package com.valdavio.littleant.adapter;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.FileChooseFragment;
import com.valdavio.littleant.ItemData;
import com.valdavio.littleant.R;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooseOtherAdapter extends BaseAdapter {
    /**
     * Backing list for getCount, getItem and getView; addAll re-sorts it after every append.
     */
    private List<ItemData> mDatas = new ArrayList<ItemData>();
    private FileTimeComparator fileComparator = new FileTimeComparator();
    /**
     * Bound to the looper of the thread that builds the adapter; addAll posts its change notice
     * through it to that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ItemData getItem(int position) {
        return mDatas.get(position);
    }

    public List<ItemData> getData() {
        return mDatas;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle; the holder tagged here spares
        // the findViewById lookups on every later bind.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_other_choose, parent, false);
            holder.image_file = (ImageView) convertView.findViewById(R.id.image_type);
            holder.tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_musicName);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.image_select = (ImageView) convertView.findViewById(R.id.file_music_select);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (FileChooseFragment.isApk(new File(getItem(position).getPath())))
            holder.image_file.setImageResource(R.drawable.icon_file_find_apk);
        else if (FileChooseFragment.isImage(new File(getItem(position).getPath()))) {
            Uri uri = Uri.fromFile(new File(getItem(position).getPath()));
            Log.d("uri", uri.toString());
            ExUploadImageUtils.getInstance(parent.getContext()).display(uri.toString(), holder.image_file);
        } else if (FileChooseFragment.isMusic(new File(getItem(position).getPath())))
            holder.image_file.setImageResource(R.drawable.icon_mp3_cloud_file);
        else if (FileChooseFragment.isMovie(new File(getItem(position).getPath())))
            holder.image_file.setImageResource(R.drawable.icon_movie_cloud_file);
        else if (FileChooseFragment.isPDF(new File(getItem(position).getPath())))
            holder.image_file.setImageResource(R.drawable.icon_pdf_cloud_file);
        else if (FileChooseFragment.isPPT(new File(getItem(position).getPath())))
            holder.image_file.setImageResource(R.drawable.icon_ppt_cloud_file);
        else
            holder.image_file.setImageResource(R.drawable.icon_other_cloud_file);

        // The checkbox is set on every bind from the item's selected flag, so a recycled row shows
        // the state of the item it now holds.
        if (getItem(position).isSelected())
            holder.image_select.setImageResource(R.drawable.checkbox_checked);
        else
            holder.image_select.setImageResource(R.drawable.checkbox_dischecked);
        File file = new File(getItem(position).getPath());

        // The time line is written only for files that exist. lastModified gives milliseconds,
        // which are formatted as yyyy-MM-dd HH:mm:ss after a fixed label.
        if (file.exists()) {
            long time = file.lastModified();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String result = formatter.format(time);
            holder.time.setText("修改时间:" + result);
        }

        holder.tv_fileName.setText(getItem(position).getName());
        return convertView;
    }

    /**
     * Appends and then sorts the entire list, so a file newer than all earlier ones lands at
     * position 0 rather than at the end.
     */
    public void addAll(List<ItemData> datas) {
        mDatas.addAll(datas);
        Collections.sort(mDatas, fileComparator);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileChooseOtherAdapter.this.notifyDataSetChanged();
            }
        });

    }

    public class ViewHolder {
        ImageView image_file;
        TextView tv_fileName;
        TextView time;
        ImageView image_select;
    }

    // Newest files first
    private class FileTimeComparator implements Comparator<ItemData> {
        /**
         * Returns 1 when lhs is older, so larger timestamps sort first: with times 500 and 900 the
         * result is 1, which puts the 900 item ahead.
         */
        @Override
        public int compare(ItemData lhs, ItemData rhs) {
            // A missing file counts as time 0, so it sorts after the existing files.
            int i = 0;
            File file1 = new File(lhs.getPath());
            File file2 = new File(rhs.getPath());
            long time1 = file1.exists() ? file1.lastModified() : 0L;
            long time2 = file2.exists() ? file2.lastModified() : 0L;
            {
                if (time1 < time2)
                    i = 1;
                else if (time1 == time2)
                    i = 0;
                else
                    i = -1;
            }
            return i;
        }
    }
}
