/*
 * Shows a student's study track for today as a pull-to-refresh list, one row per knowledge point
 * with an accuracy figure and several counts. RequestFragment drives the loading:
 * onActivityPrepared sets up the adapter and calls requestFirstData, and requestData then asks
 * WebService for the logged-in user's records. The list and refresh views are captured in
 * onCreateContentView and handed back through onCreateAbsListView and onCreatePullToRefreshView.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.StudyTrack;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.PercentLemon;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

/**
 * 学习轨迹Fragment
 */

public class StudyTrackFragment extends RequestFragment<StudyTrack> {
    protected StudyTrackAdapter mAdapter;
    protected ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    /**
     * Returns the view captured in onCreateContentView, so it is null if requested before that has
     * run.
     */
    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    /**
     * Always requests the "today" range for the current user's colUid, passed as a string. The
     * pagination argument is not passed on.
     */
    @Override
    protected void requestData(ObjectRequest<StudyTrack, QXResponse<List<StudyTrack>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getStudyTrack(request, App.getInstance(getActivity()).getLoginUsers().getColUid()+"","today");
    }
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Refresh is enabled and the adapter attached before requestFirstData runs.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new StudyTrackAdapter();
        mListView.setAdapter(mAdapter);
         requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ex_refresh_listview, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "学习轨迹";
    }

    /**
     * Binds each StudyTrack to a study_track_layout row and reuses rows through a ViewHolder
     * stored as the view tag.
     */
    private class StudyTrackAdapter extends EXBaseAdapter<StudyTrack>{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows inflate and look up their child views; recycled rows reuse the holder
            // from the tag.
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_track_layout,parent,false);
                ViewHolder holder = new ViewHolder();
                holder.knowledge_layout = (LinearLayout) convertView.findViewById(R.id.knowledge_layout);
                holder.knowledge_name = (TextView) convertView.findViewById(R.id.knowledge_name);
                holder.subjectRate = (RelativeLayout) convertView.findViewById(R.id.subjectRate);
                holder.biaoyang_layout = (FrameLayout) convertView.findViewById(R.id.biaoyang_layout);
                holder.see_weike_layout = (FrameLayout) convertView.findViewById(R.id.see_weike_layout);
                holder.subjectCircle = (PercentLemon) convertView.findViewById(R.id.subjectCircle);
                holder.subject_num = (TextView) convertView.findViewById(R.id.subject_num);
                holder.biaoyang_circle = (PercentLemon) convertView.findViewById(R.id.biaoyang_circle);
                holder.biaoyang_num = (TextView) convertView.findViewById(R.id.biaoyang_num);
                holder.see_ppt_layout = (RelativeLayout) convertView.findViewById(R.id.see_ppt_layout);
                holder.seePptCircle = (PercentLemon) convertView.findViewById(R.id.seePptCircle);
                holder.seeWeikeCircle = (PercentLemon) convertView.findViewById(R.id.seeWeikeCircle);
                holder.seePptNum = (TextView) convertView.findViewById(R.id.seePptNum);
                holder.seeWeikeNum = (TextView) convertView.findViewById(R.id.seeWeikeNum);
                // xUtils annotation injection runs after the manual lookups. The holder's fields
                // carry no annotations here, so the lookups above are what fill it.
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            StudyTrack studyTrack = getItem(position);
            // Counts get a 次 suffix and accuracy gets a % sign. For example, an accuracy of 85
            // shows "85%" and fills the subject circle to 85.
            holder.biaoyang_num.setText(studyTrack.getBiaoyang()+"次");
            holder.subject_num.setText(studyTrack.getSubjectAccuracy()+"%");
            holder.seePptNum.setText(studyTrack.getJiaoan()+"次");
            holder.seeWeikeNum.setText(studyTrack.getWeike()+"次");
            holder.subjectCircle.setPercent((float) studyTrack.getSubjectAccuracy());
            // Only the accuracy circle reflects data; the other three circles are drawn full at
            // 100.
            holder.biaoyang_circle.setPercent(100);
            holder.seePptCircle.setPercent(100);
            holder.seeWeikeCircle.setPercent(100);
            // Requires every item to have a knowledge point.
            holder.knowledge_name.setText(studyTrack.getKnowledgePoint().getDescription());
            // Each of the five tap areas gets a new listener holding this row's item, and the
            // listeners are replaced whenever the row is bound again.
            holder.knowledge_layout.setOnClickListener(new StudyClickListener(studyTrack));
            holder.subjectRate.setOnClickListener(new StudyClickListener(studyTrack));
            holder.biaoyang_layout.setOnClickListener(new StudyClickListener(studyTrack));
            holder.see_ppt_layout.setOnClickListener(new StudyClickListener(studyTrack));
            holder.see_weike_layout.setOnClickListener(new StudyClickListener(studyTrack));
            return convertView;
        }

        /**
         * Carries the row's StudyTrack. Its onClick body is empty, so taps on the row areas do
         * nothing.
         */
        public class StudyClickListener implements View.OnClickListener{
           private StudyTrack studyTrack;
            public StudyClickListener(StudyTrack studyTrack) {
                this.studyTrack = studyTrack;
            }

            @Override
            public void onClick(View v) {

            }
        }

        /**
         * Cached child views of one row, kept so that getView skips findViewById on recycled rows.
         */
        private class ViewHolder{
            private LinearLayout knowledge_layout;
            private TextView knowledge_name;
            private RelativeLayout subjectRate;
            private FrameLayout biaoyang_layout;
            private FrameLayout see_weike_layout;
            private PercentLemon subjectCircle;
            private TextView subject_num;
            private PercentLemon biaoyang_circle;
            private TextView biaoyang_num;
            private RelativeLayout see_ppt_layout;
            private PercentLemon seePptCircle;
            private PercentLemon seeWeikeCircle;
            private TextView seePptNum;
            private TextView seeWeikeNum;
        }
    }
}
