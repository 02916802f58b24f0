/*
 * Screen where a teacher assigns an exam paper to classes for a start and stop time. When the
 * activity is ready, the teacher's classes load into a ClassLinearView. A paper is picked by
 * opening a TeacherZuJuanFragment in select mode, whose result fills shijuan and shows its title,
 * and both times come from TimeSelector dialogs limited to the coming week. Tapping the action-bar
 * right text checks the times, then the class selection, then the paper, and sends them through
 * WebService.pushExm. Back presses and configuration changes close an open time dialog first.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.res.Configuration;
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

public class PublishZuJuanFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlChoiceData;
    private RelativeLayout rlChoiceClass;
    private RelativeLayout rlChoiceSubject;
    /**
     * These three panels are shown one at a time. Each header row reveals its own panel and hides
     * the other two.
     */
    private LinearLayout llData;
    private LinearLayout llClass;
    private LinearLayout llSubject;
    private LinearLayout llAddSubject;
    private TextView startTimeEdit;
    private TextView stopTimeEdit;
    private LinearLayout startTimeLayout;
    private LinearLayout stopTimeLayout;
    private ClassLinearView classesView;
    /**
     * Set only by the picker's finishForResult. Publishing reads its id.
     */
    private ExmPaper shijuan;
    /**
     * Its visibility is the flag for "a paper was chosen": GONE means publishing is refused.
     */
    private LinearLayout shijuanLayout;
    private TextView shijuanName;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ex_shijuan_publish_layout, container, false);
        classesView= (ClassLinearView) view.findViewById(R.id.classes);
        initView(view);
        return view;
    }

    @Override
    public boolean back() {

        boolean backOk;
        // Each branch returns true so the press is consumed. The start dialog is checked first, so
        // one press closes at most one dialog.
        if (startTimeSelector!=null&&startTimeSelector.getSeletorDialog().isShowing()) {
            startTimeSelector.getSeletorDialog().dismiss();
            backOk=true;
        } else if (stopTimeSelector!=null&&stopTimeSelector.getSeletorDialog().isShowing()){
            stopTimeSelector.getSeletorDialog().dismiss();
            backOk=true;
        }else {
            backOk=super.back();
        }

        return backOk;

    }

    private void initView(View view) {
        rlChoiceData = (RelativeLayout) view.findViewById(R.id.rl_choice_data);
        rlChoiceClass = (RelativeLayout) view.findViewById(R.id.rl_choice_class);
        rlChoiceSubject = (RelativeLayout) view.findViewById(R.id.rl_choice_subject);
        llData = (LinearLayout) view.findViewById(R.id.ll_data);
        llClass = (LinearLayout) view.findViewById(R.id.ll_class);
        stopTimeEdit = (TextView) view.findViewById(R.id.stopTimeEdit);
        startTimeLayout = (LinearLayout) view.findViewById(R.id.startTimeLayout);
        stopTimeLayout = (LinearLayout) view.findViewById(R.id.stopTimeLayout);
        startTimeEdit = (TextView) view.findViewById(R.id.startTimeEdit);
        shijuanLayout = (LinearLayout) view.findViewById(R.id.shijuanLayout);
        shijuanName = (TextView) view.findViewById(R.id.shijuanName);
        llSubject = (LinearLayout) view.findViewById(R.id.ll_subject);
        llAddSubject = (LinearLayout) view.findViewById(R.id.ll_tianjia);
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
        // Redraws the class list whenever the fragment resumes.
        classesView.notifyDataSetChanged();
    }
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The right text acts as the publish button, and onClick recognises it by comparing the
        // view with getRightText().
        setRightText(getActivity().getString(R.string.publish));
        getRightText().setOnClickListener(this);
        // Classes are requested with the logged-in user's col uid as a string, and the reply's
        // list is appended to classesView.
        WebService.getInsance(getActivity()).getTeacherClasses(new ObjectRequest<String,QXResponse<List<String>>>(){
            @Override
            public void onResponse(QXResponse<List<String>> response) {
                super.onResponse(response);
                classesView.addClass(response.getResult());
            }
        },App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dialogs are closed instead of kept across the change. Text already picked stays in the
        // two fields.
        if (startTimeSelector!=null&&startTimeSelector.getSeletorDialog()!=null){
            startTimeSelector.getSeletorDialog().dismiss();
        }
        if (stopTimeSelector!=null&&stopTimeSelector.getSeletorDialog()!=null){
            stopTimeSelector.getSeletorDialog().dismiss();
        }
    }
    /**
     * Both stay null until their layout is first tapped. Each tap replaces the instance with a
     * fresh selector.
     */
    private TimeSelector startTimeSelector;
    private TimeSelector stopTimeSelector;
    @Override
    public void onClick(View v) {
        if (v == llAddSubject) {
            // The anonymous subclass turns on select mode. Its result bundle must hold an ExmPaper
            // under the key shijuan, whose title is then shown.
            startFragment(new TeacherZuJuanFragment() {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    shijuan= (ExmPaper) bundle.getSerializable("shijuan");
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
        } else if (v == rlChoiceSubject) {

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

        } else if (v==getRightText()){
            String startTimeText = startTimeEdit.getText().toString();
            String stopTimeText = stopTimeEdit.getText().toString();
            // While a field still equals this fixed prompt string, no time has been picked, so
            // publishing stops with a toast.
            if ("点击选择时间".equals(startTimeText)){
                ToastUtils.getInstance(getActivity()).show("请选择开始考试时间!");
            }else if ("点击选择时间".equals(stopTimeText)){
                ToastUtils.getInstance(getActivity()).show("请选择结束考试时间!");
            }else {
                // Both default to now. If parsing fails, the error toast shows and these defaults
                // are what the check below compares.
                Timestamp start = new Timestamp(System.currentTimeMillis());
                Timestamp stop = new Timestamp(System.currentTimeMillis());
                try {
                    //yyyy-MM-dd HH:mm
                    String startTs = startTimeText + ":00";
                    // The selector yields minutes only, and appending :00 supplies the seconds
                    // Timestamp.valueOf needs, so 08:30 becomes 08:30:00.
                    start=Timestamp.valueOf(startTs);
                    String stopTs = stopTimeText + ":00";
                    stop=Timestamp.valueOf(stopTs);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance(getActivity()).show("时间转换错误");

                }
                long startTime = start.getTime();
                long stopTime = stop.getTime();
                // Equal times are rejected too, so stop must be at least one millisecond after
                // start.
                if (startTime>=stopTime){
                    ToastUtils.getInstance(getActivity()).show("请正确选择时间!");
                }else {

                    // The class selection is checked before the paper. Both must pass before any
                    // request is sent.
                    if (classesView.getSelectedClass().size()==0){
                        ToastUtils.getInstance(getActivity()).show(R.string.select_class);
                    } else if (shijuanLayout.getVisibility()==View.GONE){
                        ToastUtils.getInstance(getActivity()).show("请选择试卷");
                    }else {

                        // Builds a comma-separated list with no trailing comma: ids 3, 7, 9 give
                        // 3,7,9, and a single id gives just that id.
                        String clazzIds="";
                        List<Integer> clazzes = classesView.getSelectedClass();
                        for (int i=0;i<clazzes.size();i++){ // 获取选择班级
                            if (i==clazzes.size()-1){
                                clazzIds+=String.valueOf(clazzes.get(i));
                            }else {
                                clazzIds+=String.valueOf(clazzes.get(i))+",";
                            }
                        }
                        // Sends ident, paper id, class ids and both times as epoch-millisecond
                        // strings. The loading dialog opens at request start and closes on either
                        // reply. A normal reply always finishes the screen, toasting success only
                        // when the result is true. An error keeps the screen open and toasts its
                        // message.
                        WebService.getInsance(getActivity()).pushExm(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                dismissLoadingDialog();
                                if (response.getResult()){
                                    ToastUtils.getInstance(getActivity()).show("布置成功");
                                }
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
                        },App.getInstance(getActivity()).getIdent(), shijuan.getId()+"",
                                clazzIds,
                                startTime+"",stopTime+"");

                    }


                }






            }

        }  else if (v == startTimeLayout) {
            // The selectable range runs from now to 604,800,000 ms (7 days) later, in the same
            // yyyy-MM-dd HH:mm pattern the publish step parses. Scrolling is limited to hours and
            // minutes.
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String nowTime = df.format(d.getTime());
            String afterTime = df.format(new Date(d.getTime() + 7 * 24 * 60 * 60 * 1000L));
            startTimeSelector = new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    startTimeEdit.setText(time);
                }
            }, nowTime, afterTime);
            startTimeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
            startTimeSelector.show();
        }else if (v == stopTimeLayout) {
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String afterTime = df.format(new Date(d.getTime() + 7 * 24 * 60 * 60 * 1000L));
            String nowTime = df.format(d.getTime());
            // Uses the same one-week window as the start picker. The order of start and stop is
            // checked only when publishing.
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
