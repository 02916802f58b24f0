/*
 * Shows a paged list of score records for one student, fetched from the server through the base
 * `RequestFragment`. The content view is built with a header and a swipe-refresh list. The base
 * class drives paging through `requestData`, and `EvaluationAdapter` renders each record as a gain
 * or loss with its date and time. The student comes from a constructor argument, or from the
 * logged-in user when none was given.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Evaluation;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 学生评价记录
 */
public class EvaluationListFragment extends RequestFragment<Evaluation> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the list layout and attaches a header view above the rows. The base class later
        // gets these views back through `onCreatePullToRefreshView` and `onCreateAbsListView`.
        View root = LayoutInflater.from(container.getContext()).inflate(com.valdavio.littleant.parent.R.layout.ex_homowork_layout, container, false);
        View head = inflater.inflate(R.layout.evaluate_head, null);
        //获取名字控件
        tvName = (TextView) head.findViewById(com.valdavio.littleant.parent.R.id.tv_name);
        //获取listview
        mPullToRefreshView = (ExSwipeRefreshLayout) root.findViewById(com.valdavio.littleant.parent.R.id.pull_to_refresh);
        mListView = (ListView) root.findViewById(com.valdavio.littleant.parent.R.id.list_view);
        mListView.addHeaderView(head);
        return root;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<Evaluation, QXResponse<List<Evaluation>>> request,
                               Pagination pagination) {
        // A missing or zero id falls back to the logged-in user's uid. It is written back to the
        // field, so later pages reuse it without looking it up again.
        if (studentId == null || studentId == 0) {
            studentId = App.getInstance(getActivity()).getLoginUsers().getColUid();
        }
        // The id is sent as text, e.g. 42L becomes "42".
        WebService.getInsance(getActivity()).getEvaluations(request, studentId + "", pagination);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(com.valdavio.littleant.parent.R.string.evaluation_record);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Only the first preparation creates the adapter and loads the first page. Later ones keep
        // the loaded data, attach the existing adapter to the new views and refresh it.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new EvaluationAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mPullToRefreshView.setCanRefresh(true);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * `studentId` may be null here. `requestData` then substitutes the logged-in user.
     */
    public EvaluationListFragment(Long studentId) {
        this.studentId = studentId;
    }

    public EvaluationListFragment(Long studentId, String studentName, String studentIcon) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentIcon = studentIcon;
    }

    public EvaluationListFragment() {

    }

    private class EvaluationAdapter extends EXBaseAdapter<Evaluation> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses recycled rows. The holder is injected once per inflated view and stored in
            // the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_item, parent, false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Evaluation evaluation = getItem(position);
            //判断加减分
            String score = evaluation.getScore() + "";
            // Negative scores get the down icon. The text drops the leading minus sign and the
            // last two characters, so a score text of "-3.0" shows 3. Non-negative scores drop
            // only the last two characters, so "5.0" shows 5.
            if (evaluation.getScore() < 0) {
                viewHolder.image.setImageResource(R.drawable.evalute_down);
                String jian = score.substring(1, score.length() - 2);
                viewHolder.jiafen.setText("减" + jian + "分");
            } else {
                viewHolder.image.setImageResource(R.drawable.evalute_up);
                String jia = score.substring(0, score.length() - 2);
                viewHolder.jiafen.setText("加" + jia + "分");
            }
            //格式化时间
            String[] split = DateUtil.formatPretty(evaluation.getDate(), true).split(" ");
            String date = split[0];
            String time = split[1];
            viewHolder.content.setText(evaluation.getComment());
            viewHolder.date.setText(date);
            viewHolder.time.setText(time);


            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.tv_jiafen)
            private TextView jiafen;
            @ViewInject(com.valdavio.littleant.parent.R.id.tv_content)
            private TextView content;
            @ViewInject(com.valdavio.littleant.parent.R.id.tv_time)
            private TextView time;
            @ViewInject(com.valdavio.littleant.parent.R.id.tv_date)
            private TextView date;
            @ViewInject(com.valdavio.littleant.parent.R.id.arrow)
            private ImageView image;
        }
    }

    @Override
    protected boolean hasFooterView() {
        return true;
    }

    /**
     * 名字
     */
    private TextView tvName;
    //由外部传入进来的学生名称
    private String studentName;
    //头像
    private CircleImageView ivIcon;
    //由外部传入的学生头像
    private String studentIcon;
    //下拉刷新控件
    private ExSwipeRefreshLayout mPullToRefreshView;
    //listview;
    private ListView mListView;
    //adapter
    private EvaluationAdapter mAdapter;
    //学生id
    private Long studentId;
}
