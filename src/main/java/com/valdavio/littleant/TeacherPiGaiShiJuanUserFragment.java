/*
 * Publishes an existing exam paper to selected classes within a start and stop time.
 * onActivityPrepared loads the teacher's classes into classesView. The paper is chosen through a
 * TeacherZuJuanFragment opened in select mode, whose result sets shijuan and reveals
 * shijuanLayout. Start and stop times come from TimeSelector dialogs that write into two text
 * views. The action-bar right text acts as the publish button: it checks times, classes and paper,
 * then sends the ident, paper id, comma-joined class ids and epoch-millisecond times through
 * pushExm. Three header rows switch which of three panels is visible, and back() closes an open
 * time dialog before leaving.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.TimeSelector;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ClassLinearView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TeacherPiGaiShiJuanUserFragment extends BaseFragment implements
        View.OnClickListener {

    private RelativeLayout rlChoiceData;
    private LinearLayout llData;

    private RelativeLayout rlChoiceClass;
    private LinearLayout llClass;

    private RelativeLayout rlChoiceSubject;
    private LinearLayout llSubject,shijuanLayout;
    private LinearLayout llAddSubject;

    private LinearLayout startTimeLayout, stopTimeLayout;
    private TextView startTimeEdit, stopTimeEdit;

    private TextView shijuanName;


    private ClassLinearView classesView;
    /**
     * Rebuilt on every tap of a time row, so back() only checks the most recently created dialogs.
     */
    private TimeSelector startTimeSelector, stopTimeSelector;
    /**
     * Null until a paper is picked; publish relies on shijuanLayout being visible as the sign that
     * this is set.
     */
    private ExmPaper shijuan;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.ex_shijuan_publish_layout, container, false);
        classesView = (ClassLinearView) root.findViewById(R.id.classes);
        initView(root);
        return root;
    }
    @Override
    public boolean back() {
        // Returning true after only closing a dialog keeps the fragment on screen; the next back
        // press then leaves.
        if (startTimeSelector != null && startTimeSelector.getSeletorDialog().isShowing()) {
            startTimeSelector.getSeletorDialog().dismiss();
        } else if (stopTimeSelector != null && stopTimeSelector.getSeletorDialog().isShowing()) {
            stopTimeSelector.getSeletorDialog().dismiss();

        } else {
            return super.back();
        }
        return true;
    }

    private void initView(View v) {
        rlChoiceData = (RelativeLayout) v.findViewById(R.id.rl_choice_data);
        rlChoiceClass = (RelativeLayout) v.findViewById(R.id.rl_choice_class);
        rlChoiceSubject = (RelativeLayout) v.findViewById(R.id.rl_choice_subject);
        llData = (LinearLayout) v.findViewById(R.id.ll_data);
        llClass = (LinearLayout) v.findViewById(R.id.ll_class);
        stopTimeEdit = (TextView) v.findViewById(R.id.stopTimeEdit);
        startTimeLayout = (LinearLayout) v.findViewById(R.id.startTimeLayout);
        stopTimeLayout = (LinearLayout) v.findViewById(R.id.stopTimeLayout);
        startTimeEdit = (TextView) v.findViewById(R.id.startTimeEdit);
        shijuanLayout= (LinearLayout) v.findViewById(R.id.shijuanLayout);
        shijuanName= (TextView) v.findViewById(R.id.shijuanName);
        llSubject = (LinearLayout) v.findViewById(R.id.ll_subject);
        llAddSubject = (LinearLayout) v.findViewById(R.id.ll_tianjia);

        rlChoiceData.setOnClickListener(this);
        rlChoiceClass.setOnClickListener(this);
        rlChoiceSubject.setOnClickListener(this);
        llAddSubject.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        stopTimeLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the class list display each time the fragment returns to the foreground, such
        // as after the paper picker closes.
        classesView.notifyDataSetChanged();
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(getActivity().getString(R.string.publish));
        // onClick recognises the publish action by comparing the clicked view with getRightText().
        getRightText().setOnClickListener(this);
        // The class list is requested for the logged-in user's colUid and appended to classesView
        // when it arrives.
        WebService.getInsance(getActivity()).getTeacherClasses(new ObjectRequest<String, QXResponse<List<String>>>(){
            @Override
            public void onResponse(QXResponse<List<String>> response) {
                super.onResponse(response);
                classesView.addClass(response.getResult());
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
    }

    @Override
    public String getTitle(Context context) {
        return "布置试卷";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == llAddSubject){
            // Opened in select mode; the picked paper comes back under the "shijuan" key of the
            // result bundle.
            startFragment(new TeacherZuJuanFragment(){
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    shijuan = (ExmPaper) bundle.getSerializable("shijuan");
                    // Making the layout visible is what the publish check treats as "paper
                    // chosen".
                    shijuanLayout.setVisibility(View.VISIBLE);
                    shijuanName.setText(shijuan.getTitle());
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "选择试卷";
                }

                @Override
                protected boolean isSelect() {
                    return true;
                }
            });
        }else if (v == rlChoiceSubject) {
            // The three rows act as an accordion: each click shows its own panel and hides the
            // other two.
            llSubject.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            llClass.setVisibility(View.GONE);
        } else if (v == rlChoiceData) {
            llData.setVisibility(View.VISIBLE);
            llSubject.setVisibility(View.GONE);
            llClass.setVisibility(View.GONE);
        } else if (v == rlChoiceClass) {
            llClass.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            llSubject.setVisibility(View.GONE);
        } else if (v == this.getRightText()) {
            String startTimeText = startTimeEdit.getText().toString();
            String stopTimeText = stopTimeEdit.getText().toString();
            // A time counts as not picked while its text still equals this prompt string.
            if ("点击选择时间".equals(startTimeText)) {
                ToastUtils.getInstance(getActivity()).show("请选择开始考试时间!");
            } else if ("点击选择时间".equals(stopTimeText)) {
                ToastUtils.getInstance(getActivity()).show("请选择结束考试时间!");
            } else {
                Timestamp start = new Timestamp(System.currentTimeMillis()), stop = new Timestamp(System.currentTimeMillis());
                try {
                    // The selector yields "yyyy-MM-dd HH:mm", so ":00" is appended to match the
                    // seconds field Timestamp.valueOf requires.
                    start = Timestamp.valueOf(startTimeText + ":00");
                    stop = Timestamp.valueOf(stopTimeText + ":00");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance(getActivity()).show("时间转换错误");
                }
                // Epoch milliseconds, later sent to the server as decimal strings.
                final long startTime = start.getTime();
                final long stopTime = stop.getTime();

                // Equal start and stop times are rejected as well as reversed ones.
                if (startTime >= stopTime) {
                    ToastUtils.getInstance(getActivity()).show("请正确选择时间!");
                } else if (classesView.getSelectedClass().size() == 0) {
                    ToastUtils.getInstance(getActivity()).show(R.string.select_class);
                } else if (shijuanLayout.getVisibility()==View.GONE){
                    ToastUtils.getInstance(getActivity()).show("请选择试卷");
                }else {
                    String clazzIds = "";
                    List<Integer> clazzes = classesView.getSelectedClass();
                    // Joins without a trailing comma, so selected classes 3, 7 and 9 give "3,7,9".
                    for (int i = 0; i < clazzes.size(); i++) {
                        if (i == clazzes.size() - 1) {
                            clazzIds += String.valueOf(clazzes.get(i));
                        } else {

                            clazzIds += String.valueOf(clazzes.get(i)) + ",";
                        }
                    }
                    WebService.getInsance(getActivity()).pushExm(new ObjectRequest<Boolean, QXResponse<Boolean>>(){

                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            if (response.getResult()) {
                                ToastUtils.getInstance(getActivity()).show("布置成功");
                            }
                            // The screen closes after any server reply, but the success toast only
                            // shows when the result is true.
                            finish();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }

                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }
                    },App.getInstance(getActivity()).getIdent(),""+shijuan.getId(),clazzIds,startTime+"",stopTime+"");
                }
            }
        } else if (v == startTimeLayout) {
            ToastUtils.getInstance(getActivity()).show("-----------");

            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            String nowTime = df.format(d.getTime());

            // Selectable range: now until one week later
            String afterTime = df.format(new Date(d.getTime() + 7 * 24 * 60 * 60 * 1000));

            // The chosen time string is written straight into startTimeEdit, and publish later
            // parses it from there.
            startTimeSelector = new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    startTimeEdit.setText(time);
                }
            }, nowTime, afterTime);
            startTimeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
            startTimeSelector.show();
        } else if (v == stopTimeLayout) {

            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // The stop range is computed independently of the chosen start, so a stop before the
            // start is only caught by the publish check.
            String afterTime = df.format(new Date(d.getTime() + 7 * 24 * 60 * 60 * 1000));
            String nowTime = df.format(d.getTime());
            // Writes the pick into stopTimeEdit, which replaces the prompt string the publish
            // check looks for.
            stopTimeSelector = new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    stopTimeEdit.setText(time);
                }
            }, nowTime, afterTime);

            stopTimeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
            stopTimeSelector.show();

        }

    }


}
