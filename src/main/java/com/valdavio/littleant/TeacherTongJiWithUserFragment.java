/*
 * Loads the score ranking for one exam and shows the students in two lists, split by whether they
 * submitted. onCreateContentView binds the views first. onActivityPrepared then attaches the two
 * adapters and starts the request. The response callback runs initResult, which fills both
 * adapters, hides any section that has no rows, and writes a headcount into each header. Both
 * lists share this fragment as their click listener. Tapping a submitted student opens the grading
 * screen for that student and exam; tapping any other row only shows a toast.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmScoreRanking;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.utils.ExUploadImageUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 测验 - 老师端 -人员统计
 */
public class TeacherTongJiWithUserFragment extends PagerItemFragment implements AdapterView.OnItemClickListener {

    /**
     * Both ListViews use this fragment as their item-click listener, so onItemClick compares the
     * parent by reference to tell which list was tapped.
     */
    private ListView lvsubMit;					//已提交
    private ListView lvnoSubMit;
    private LinearLayout ll_submit;
    private LinearLayout ll_no_submit;

    private TextView submit;
    private TextView noSubmit;						//未提交

    /**
     * Rebuilt on each successful response. Together the two lists partition that response, so
     * their sizes add up to the number of entries returned.
     */
    private List<ExmScoreRanking> submitResult;				// 提交的结果
    private List<ExmScoreRanking> noSubmitallResult;			// 未提交的结果

    /**
     * Exam id, sent with the ranking request and passed to the grading fragment.
     */
    private String exmId;

    private MySubmitAdapter submitAdapter;
    private MyNoSubmitAdapter noSubmitAdapter;

    public TeacherTongJiWithUserFragment(String exmId) {
        this.exmId = exmId;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The view is not attached here (attachToRoot is false) because the host adds the returned
        // root view itself.
        View rootView = inflater.inflate(R.layout.teacher_tongji_with_user_layout, container, false);
        lvsubMit = (ListView) rootView.findViewById(R.id.lv_submit);
        lvnoSubMit = (ListView) rootView.findViewById(R.id.lv_no_submit);

        ll_submit = (LinearLayout) rootView.findViewById(R.id.ll_submit);
        submit = (TextView) rootView.findViewById(R.id.submit);

        noSubmit = (TextView) rootView.findViewById(R.id.noSubmit);
        ll_no_submit = (LinearLayout) rootView.findViewById(R.id.ll_no_submit);
        return rootView;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

        // The adapters must exist before initData runs, because the response callback calls addAll
        // on both of them.
        submitAdapter = new MySubmitAdapter();
        lvsubMit.setAdapter(submitAdapter);
        noSubmitAdapter = new MyNoSubmitAdapter();
        lvnoSubMit.setAdapter(noSubmitAdapter);

        lvsubMit.setOnItemClickListener(this);
        lvnoSubMit.setOnItemClickListener(this);

        initData();
    }

    /**
     * 网络请求数据
     */
    private void initData() {
        // The callbacks pair the loading dialog: it is shown on start and dismissed on both
        // success and error. On error the VolleyError text is shown as a toast and the lists are
        // left as they are.
        WebService.getInsance(App.getContext()).getExmScoreRankings(new ObjectRequest<ExmScoreRanking, QXResponse<List<ExmScoreRanking>>>() {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                TeacherTongJiWithUserFragment.this.showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<List<ExmScoreRanking>> response) {
                super.onResponse(response);
                TeacherTongJiWithUserFragment.this.dismissLoadingDialog();
                // initResult calls size() on this list, so the result must be non-null.
                TeacherTongJiWithUserFragment.this.initResult(response.getResult());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                TeacherTongJiWithUserFragment.this.dismissLoadingDialog();
                EXToastUtils.getInstance(App.getContext()).show(error.toString());
            }
        }, exmId);
    }

    /**
     * 数据处理
     */
    private void initResult(List<ExmScoreRanking> result) {

        submitResult = new ArrayList<>();
        noSubmitallResult = new ArrayList<>();

        // Each entry goes into exactly one list based on isSubmited, and response order is kept.
        // For example, [A submitted, B not, C submitted] gives submit [A, C] and not-submitted
        // [B].
        for (int i = 0; i < result.size(); i++) {
            ExmScoreRanking exmScoreRanking = result.get(i);

            boolean submited = exmScoreRanking.isSubmited();
            if (submited) {
                submitResult.add(exmScoreRanking);
            } else {
                noSubmitallResult.add(exmScoreRanking);
            }

        }

        //加载适配器
        submitAdapter.addAll(submitResult);
        noSubmitAdapter.addAll(noSubmitallResult);

        // 如果没有数据则隐藏框
        if (submitResult.size() == 0) {
            // Both branches set visibility explicitly, so a later result can bring back a section
            // that an earlier, empty result hid.
            ll_submit.setVisibility(View.GONE);
        }else{
            ll_submit.setVisibility(View.VISIBLE);
        }
        if (noSubmitallResult.size() == 0) {
            ll_no_submit.setVisibility(View.GONE);
        }else{
            ll_no_submit.setVisibility(View.VISIBLE);
        }

        // Counts are read back from the adapters' data. For example, three submitted entries
        // produce the header "已提交 (3人)".
        submit.setText("已提交"+" ("+submitAdapter.getDatas().size()+"人)");
        noSubmit.setText("未提交"+" ("+noSubmitAdapter.getDatas().size()+"人)");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows in lvsubMit come from the submitted branch of initResult, but the flag is checked
        // again before opening the grading screen.
        if (parent == lvsubMit) {
            ExmScoreRanking item = submitAdapter.getItem(position);
            boolean submited = item.isSubmited();
            // The grading fragment gets the student, this exam's id, a 0.0 value and true.
            if (submited) {
                //跳转到批改界面
                startFragment(new TeacherPiGaiFragment(item.getUser(), exmId,0.0,true));
            }else{
                EXToastUtils.getInstance(App.getContext()).show("此学生未提交");
            }

        } else if (parent == lvnoSubMit) {
            // Every row in this list was sorted here because isSubmited was false, so no screen is
            // opened.
            EXToastUtils.getInstance(App.getContext()).show("此学生未提交");
        }

    }

    //未提交适配器
    private class MyNoSubmitAdapter extends EXBaseAdapter<ExmScoreRanking> {

        /**
         * Standard view recycling: inflate and cache the child views in a Holder on first use,
         * then reuse the cached Holder from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(TeacherTongJiWithUserFragment.this.getActivity(), R.layout.exam_tongji_person_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.image = (CircleImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // 学生
            ExmScoreRanking item = getItem(position);
            holder.name.setText(item.getUser().getUserName());
            // 提交得分
            double pc = item.getScore();
            // new BigDecimal(double) keeps the exact binary value, and setScale(1, HALF_UP) rounds
            // it to one decimal place. For example, 87.25 becomes 87.3 and shows as "87.3分", while
            // 90 shows as "90.0分".
            BigDecimal bigDecimal = new BigDecimal(pc);
            BigDecimal bigDecimal2 = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            double v = bigDecimal2.doubleValue();
            holder.score.setText(v+"分");
            ExUploadImageUtils.getInstance(TeacherTongJiWithUserFragment.this.getActivity())
                    .display(item.getUser().getAvatar(),
                            holder.image);

            // Entries in this adapter were unsubmitted when they were split, so their score is
            // normally hidden.
            if (item.isSubmited()) {
                holder.score.setVisibility(View.VISIBLE);
            }else {
                holder.score.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    //已提交适配器
    private class MySubmitAdapter extends EXBaseAdapter<ExmScoreRanking>{
        /**
         * Same layout, binding and score rounding as MyNoSubmitAdapter. Here the submitted flag
         * normally makes the score visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(TeacherTongJiWithUserFragment.this.getActivity(), R.layout.exam_tongji_person_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.image = (CircleImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // 学生
            ExmScoreRanking item = getItem(position);
            holder.name.setText(item.getUser().getUserName());
            // 提交得分
            double pc = item.getScore();
            BigDecimal bigDecimal = new BigDecimal(pc);
            BigDecimal bigDecimal2 = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            double v = bigDecimal2.doubleValue();
            holder.score.setText(v+"分");
            ExUploadImageUtils.getInstance(TeacherTongJiWithUserFragment.this.getActivity())
                    .display(item.getUser().getAvatar(),
                            holder.image);

            // The visibility is set on every bind so that a recycled row never keeps the state of
            // the previous row.
            if (item.isSubmited()) {
                holder.score.setVisibility(View.VISIBLE);
            }else {
                holder.score.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Shared by both adapters: caches the row's child views in the row's tag so findViewById runs
     * only when a row is first inflated.
     */
    private class Holder {
        TextView name;
        TextView score;
        CircleImageView image;
    }

}
