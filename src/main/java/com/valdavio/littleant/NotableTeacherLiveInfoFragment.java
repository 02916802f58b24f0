/*
 * Shows live classes in a grid under an action bar. Each cell shows the cover, title, teacher,
 * school, course and how long ago the class started. onCreateContentView finds the grid and sets
 * this fragment as its click listener. onActivityPrepared then attaches a new
 * VideoClassSelectAdapter, which starts empty. The layout used is the same one the PPT list
 * inflates, and only its grid is read here.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;

import java.sql.Timestamp;

public class NotableTeacherLiveInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    protected GridView mGridView;
    private VideoClassSelectAdapter mAdapter;


    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        mAdapter = new VideoClassSelectAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "名师视频开课";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup)LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LiveInfo liveInfo = mAdapter.getItem(position);
    }

    /**
     * Binds LiveInfo items to grid cells. getItem supplies each item by position.
     */
    private class VideoClassSelectAdapter extends EXBaseAdapter<LiveInfo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when there is no recycled view. Its subviews are cached in a
            // ViewHolder stored as the tag, so recycled views skip the lookups. Every field is
            // still rebound on each call.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_video_class_layout,parent,false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.video_title = (TextView)convertView.findViewById(R.id.video_title);
                holder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);
                holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(holder, convertView);
                // The date line is made visible once, at inflation, because every cell shows an
                // elapsed time.
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            LiveInfo liveInfo = getItem(position);

            App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, liveInfo.getUser().getAvatar());
                // The cover is loaded only when a cover object exists and its URL is non-empty.
                // Otherwise the image view is left unchanged.
                if(liveInfo.getLiveCover() != null){
                    if(!liveInfo.getLiveCover().getCover().equals("")){
                        App.getInstance(getActivity()).getBitmapUtils().display(holder.image, liveInfo.getLiveCover().getCover());
                    }
                }
                holder.video_title.setText(liveInfo.getTitle());
                // The elapsed time is measured against the clock at bind time, so the label
                // changes only when the cell is redrawn.
                Timestamp timestamp1 = new Timestamp(System.currentTimeMillis());
                // time elapsed since the live class started
                String data = DateUtil.getDiffTime(liveInfo.getStartTime().getTime(), timestamp1.getTime());
                holder.date.setText( "已开课 : " +  data);

            holder.avatar_name.setText(liveInfo.getUser().getName());

            holder.class_name.setText(liveInfo.getSchoolName());
            holder.subject_name.setText(liveInfo.getCourseName());

            return convertView;
        }
        /**
         * Caches the cell's subviews so that recycled cells skip findViewById.
         */
        private class ViewHolder{
            private ImageView avatar_teacher,image;
            private TextView  video_title,subject_name,class_name,date,avatar_name;
        }
    }

}
