/*
 * Shows a teacher the overall score statistics of one exam. Once the base fragment reports the
 * activity ready, it requests those statistics for the exam id. A non-null result is kept in
 * overallStatistcs, which drives the score labels, the four head-count labels and a list of
 * recommended questions whose bars are sized by correct rate. The head-count views open a popup
 * grid of the matching student names read from that same stored object, so those taps rely on a
 * successful load having happened first. Three buttons open the ranking, paper-detail and
 * class-comparison screens, passing on the exam or paper id.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmOverallStatistics;
import com.valdavio.littleant.modle.ExmQuestionStatistics;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.MathUtils;
import com.valdavio.littleant.widget.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Both ids arrive only through the constructor and live only in this instance's fields; nothing
 * puts them in an arguments bundle, hence the lint suppression.
 */
@SuppressLint("ValidFragment")
public class TeacherNewTongJiFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Stays null until the first response with a non-null result; showInfo and the name-popup
     * branches of onClick both read it.
     */
    private ExmOverallStatistics overallStatistcs;
    private TextView tvMaxCount, tvLowCount, tvUpCount, tvBottomCount;
    private LinearLayout llHighCount, llLowCount;
    private TextView tvAverageScore;
    private TextView tvMaxScore;
    private TextView tvLowScore;
    private LinearLayout btnRanking, btnDetail, btnCompare;
    private ScrollView scrollView;
    private String exmId;
    private String paperId;
    private WrapContentListView listview;
    /**
     * Pixel width of a bar at 100% correct; MyAdapter scales it, so 80% gives 400 px.
     */
    private double maxProgress = 500;
    private MyAdapter mAdapter;
    private PopupWindow window;

    public TeacherNewTongJiFragment(String exmId, String paperId) {
        this.exmId = exmId;
        this.paperId = paperId;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = null;

        // Inflated without a parent, so the layout root's own layout attributes are not applied
        // against the container.
        view = inflater.inflate(R.layout.new_exam_tongji_layout, null);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        listview = (WrapContentListView) view.findViewById(R.id.listview);

        btnRanking = (LinearLayout) view.findViewById(R.id.ll_paiming);
        btnDetail = (LinearLayout) view.findViewById(R.id.ll_exam_detail);
        btnCompare = (LinearLayout) view.findViewById(R.id.ll_exam_bijiao);

        tvMaxScore = (TextView) view.findViewById(R.id.tv_highScore);
        tvAverageScore = (TextView) view.findViewById(R.id.tv_averageScore);
        tvLowScore = (TextView) view.findViewById(R.id.tv_lowestScore);

        tvMaxCount = (TextView) view.findViewById(R.id.tv_highCount);
        tvLowCount = (TextView) view.findViewById(R.id.tv_lowCount);
        tvUpCount = (TextView) view.findViewById(R.id.tv_upCount);
        tvBottomCount = (TextView) view.findViewById(R.id.tv_bottomCount);
        llHighCount = (LinearLayout) view.findViewById(R.id.ll_left);
        llLowCount = (LinearLayout) view.findViewById(R.id.ll_right);

        // All seven views share this fragment as listener; onClick tells them apart by identity.
        tvUpCount.setOnClickListener(this);
        tvBottomCount.setOnClickListener(this);
        llHighCount.setOnClickListener(this);
        llLowCount.setOnClickListener(this);
        btnRanking.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnCompare.setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The load starts each time the base fragment calls this, so a repeated call fetches and
        // redraws again.
        initOverallStatistics();
    }


    @Override
    public void onClick(View v) {
        // Compared by reference against the fields set in onCreateContentView, so only those exact
        // views match.
        if (v == btnCompare) {
            enterClassCompare();
        } else if (v == btnDetail) {
            enterExamDetail();
        } else if (v == btnRanking) {
            enterRanking();
        } else if (v == llHighCount) {
            // The two panels list the highest and lowest scorers, and the two count labels list
            // those between the average and either extreme.
            showPopupWindow(v, overallStatistcs.getHighestScoreNames());
        } else if (v == llLowCount) {
            showPopupWindow(v, overallStatistcs.getLowestScoreNames());
        } else if (v == tvUpCount) {
            showPopupWindow(v, overallStatistcs.getAverage2highestNames());
        } else if (v == tvBottomCount) {
            showPopupWindow(v, overallStatistcs.getAverage2lowestNames());
        }

    }


    private void enterRanking() {
        // An anonymous subclass gives the ranking screen an action bar and a fixed title without
        // changing that class itself.
        startFragment(new TeacherTongJiWithUserFragment(exmId) {
            @Override
            protected boolean hasActionBar() {
                return true;
            }

            @Override
            public String getTitle(Context context) {
                return "成绩排名";
            }
        });
    }

    private void enterExamDetail() {
        startFragment(new TeacherTongJiWithSubjectFragment(exmId) {
            @Override
            protected boolean hasActionBar() {
                return true;
            }

            @Override
            public String getTitle(Context context) {
                return "试卷详情";
            }
        });
    }

    private void enterClassCompare() {
        // Class comparison works per paper, so it gets paperId rather than exmId.
        startFragment(new ParallerClassCompareListFragment(paperId));
    }

    private void initOverallStatistics() {
        // The loading dialog opens in onRequestStart, and both the success and error callbacks
        // close it, so it never outlives the request.
        WebService.getInsance(getActivity()).getExmOverallStatistics(
                new ObjectRequest<ExmOverallStatistics, QXResponse<ExmOverallStatistics>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<ExmOverallStatistics> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        ExmOverallStatistics result = response.getResult();
                        // A null result leaves the earlier statistics and labels as they were;
                        // only the dialog closes.
                        if (result != null) {
                            overallStatistcs = result;
                            showInfo();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        Log.d("wtf", "error:" + error.toString());
                        // A failure is logged and shown as a short toast; the screen keeps
                        // whatever it showed before.
                        EXToastUtils.getInstance(getActivity()).show("连接失败");
                    }
                }, exmId);
    }

    private void showInfo() {
        // A fresh adapter on each call means a repeat load replaces the rows instead of appending
        // to them.
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        mAdapter.addAll(overallStatistcs.getRecommendExplainQuestions());

        tvMaxScore.setText("最高分" + MathUtils.matchPoint(1, overallStatistcs.getHighestScore()) + "分");
        tvLowScore.setText("最低分" + MathUtils.matchPoint(1, overallStatistcs.getLowestScore()) + "分");
        // The average is cut to its first four characters, or up to one decimal digit when longer,
        // not rounded. For example, 85.6667 shows as "85.6", 123.45 as "123.4" and 7.25 stays "7.25".
        String averageScore = overallStatistcs.getAverageScore() + "";
        // With no decimal point indexOf gives -1, so the cut length falls back to 4.
        int averageCut = Math.max(4, averageScore.indexOf('.') + 2);
        if (averageScore.length() > averageCut) {
            averageScore = averageScore.substring(0, averageCut);
        }

        tvAverageScore.setText("平均" + averageScore + "分");

        List<String> highName = overallStatistcs.getHighestScoreNames();
        // The cast requires the model to return an ArrayList; the label reads like "(3)人" for
        // three names.
        tvMaxCount.setText("(" + ((ArrayList<String>) highName).size() + ")" + "人");

        List<String> lowName = overallStatistcs.getLowestScoreNames();
        tvLowCount.setText("(" + ((ArrayList<String>) lowName).size() + ")" + "人");
        tvUpCount.setText(overallStatistcs.getAverage2highestNames().size()+"人");
        tvBottomCount.setText(overallStatistcs.getAverage2lowestNames().size()+"人");


        // Posted so it runs after the newly filled list has been laid out; the scroll view jumps
        // to the top and is made visible only then.
        post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a new popup on each tap and stores it in window, so dismissPopwindow closes only the
     * latest one.
     */
    private void showPopupWindow(View view, List<String> names) {
        View anchor = view;
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.tongji_user_pop, null);
        ImageView cancel = (ImageView) popView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopwindow();
            }
        });
        GridView gridView = (GridView) popView.findViewById(R.id.grid_view);
        MyPOpGridAdapter userItemAdapter = new MyPOpGridAdapter();
        gridView.setAdapter(userItemAdapter);

        // Tapping any name just closes the popup; a name carries no further action.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopwindow();
            }
        });

        userItemAdapter.addAll(names);
        userItemAdapter.notifyDataSetChanged();
        // Full width and wrap-content height; being focusable, it takes key input such as back
        // while shown.
        window = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // A transparent background is still a non-null drawable, which PopupWindow needs to close
        // on an outside touch.
        ColorDrawable dw = new ColorDrawable(0x00);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.pop_anim_style);
        // Centred in the anchor's window rather than placed beside the tapped view; the anchor
        // only supplies the window token.
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing when no popup has been built yet or it is already closed, so the cancel icon
     * and grid taps can both call it.
     */
    private void dismissPopwindow() {
        if (null != window && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Fills each grid cell with one student name; the image view is kept in the holder but never
     * set.
     */
    private class MyPOpGridAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tongji_grid_item, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            // Read from the tag on both paths, so a fresh view and a recycled one are handled the
            // same way.
            holder = (ViewHolder) convertView.getTag();
            String item = getItem(position);
            holder.name.setText(item);
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            TextView name;
        }
    }

    /**
     * Caches one question row's views so recycled rows skip findViewById.
     */
    static class Holder {
        TextView tv_num;
        TextView tv_percent;
        View progress;

    }


    /**
     * Shows one row per recommended question: its title, correct percentage and a bar whose width
     * follows that percentage.
     */
    private class MyAdapter extends EXBaseAdapter<ExmQuestionStatistics> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.exam_subject_item, null);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
                holder.progress = convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ExmQuestionStatistics item = getItem(position);
            holder.tv_num.setText(item.getQuestion().getTitle());
            holder.tv_percent.setText(item.getRightPercent() + "%");
            // Converts the percentage to a fraction; 33.3 becomes 0.333, giving 166.5, which the
            // int cast truncates to 166 px.
            double percent = item.getRightPercent() * 0.01;
            // The cast requires the bar's parent in exam_subject_item to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.progress.getLayoutParams();
            params.width = (int) (maxProgress * percent);
            holder.progress.setLayoutParams(params);

            return convertView;
        }

    }

}
