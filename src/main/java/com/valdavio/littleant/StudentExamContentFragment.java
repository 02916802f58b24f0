/*
 * Lets a student answer an exam whose paper pages are image attachments in a swipeable pager, with
 * an answer sheet fragment in a screen-wide side drawer. The constructor stores the exam id and
 * end time as arguments, and onCreate reads them back. onActivityPrepared installs an empty pager
 * adapter, arms the timer and requests the paper and earlier results. Their response fills the
 * pages, page dots and sheet through initData. Message 0 on handler runs datepanduan, which shows
 * a countdown banner in the last ten minutes and, once time is up, makes the sheet save and stops
 * the timer.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmPaperAttachment;
import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.modle.ExmSubmitResult;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CustomDrawerlayout;
import com.valdavio.littleant.widget.ExViewPager;
import com.utils.ExUploadImageUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 学生作答页面
 */
public class StudentExamContentFragment extends BaseFragment implements View.OnClickListener{

    private ImageView imSheet;
    private TextView title;

    private StudentExamAnswerSheetFragment sheetFragment;
    private MyAdapter mAdapter;
    private ExViewPager mPager;
    private ExmPaper mPaper;
    /**
     * Stays null until the paper request succeeds; back treats null as not loaded and leaves
     * normally.
     */
    private List<ExmSubmitResult> oldAnswer;//当前试卷原先提交的答案
    /**
     * Restored from the arguments in onCreate.
     */
    private long examId;
    /**
     * When null, datepanduan schedules nothing further, so the timer stops after its first run.
     */
    private Timestamp endTime;
    private CustomDrawerlayout drawerLayout;

    /**
     * Public no-argument constructor the framework uses when it recreates the fragment; the values
     * then come from the arguments read in onCreate.
     */
    public StudentExamContentFragment() {
    }

    /**
     * Copies the exam's id and end time into the arguments so they survive recreation through the
     * no-argument constructor.
     */
    public StudentExamContentFragment(ExmPush mExamPush) {
        super();
        this.endTime = mExamPush.getEndTime();
        this.examId=mExamPush.getId();
        Bundle args = new Bundle();
        args.putLong("examId", examId);
        args.putSerializable("endTime", endTime);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            examId = getArguments().getLong("examId");
            endTime = (Timestamp) getArguments().getSerializable("endTime");
        }
    }

    /**
     * These views are assigned in onCreateContentView and used by initData, the timer checks and
     * onClick.
     */
    private FrameLayout fmLeft;
    private TextView downTitle;
    private RelativeLayout rl_tip;
    private TextView tv_time;
    private ImageView im_cancel;
    private LinearLayout ll_point;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so layout params of the root come from the layout itself.
        View view = inflater.inflate(R.layout.exam_answer_content, null);
        mPager = (ExViewPager) view.findViewById(R.id.vp_value);
        drawerLayout = (CustomDrawerlayout) view.findViewById(R.id.sliding);
        drawerLayout.setDrawerShadow(R.drawable.shadow, Gravity.START);

        title = (TextView) view.findViewById(R.id.title);
        imSheet = (ImageView) view.findViewById(R.id.datika);
        downTitle = (TextView) view.findViewById(R.id.down_title);
        rl_tip = (RelativeLayout) view.findViewById(R.id.rl_tip);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        im_cancel = (ImageView) view.findViewById(R.id.im_cancel);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);

        fmLeft = (FrameLayout) view.findViewById(R.id.left_content);
        imSheet.setOnClickListener(this);
        im_cancel.setOnClickListener(this);
        // Keeps the page counter and the dots in step with the visible page.
        mPager.setOnPageChangeListener(new MyPagerListener());
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter reads attachmentlist, which is still empty here, so the pager shows no pages
        // until initData fills it and notifies.
        mAdapter = new MyAdapter();
        mPager.setAdapter(mAdapter);

        // Makes the drawer as wide as the screen before it can be opened.
        setDrawerLayoutParams();
        // The first time check runs after 5000 ms; later checks are rescheduled every timeCount
        // seconds.
        handler.sendEmptyMessageDelayed(0,5000);
        setTitle(getString(R.string.the_test_answer));
        initExamInfo();

    }

    private void initExamInfo() {

        // The logged-in user's numeric id, turned into a string for the request.
        String userId=App.getInstance(App.getContext()).getLoginUsers().getColUid()+"";

        //获取试卷和学生已提交的答案
        WebService.getInsance(App.getContext()).getStudentExmSubmitedResults(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {
                    /**
                     * 异常方法
                     **/
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        error.printStackTrace();
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(App.getContext()).show(getString(R.string.connection_failed)+error.toString());
                        Log.d("kk","error"+error.toString());
                    }

                    /**
                     * 解析Response方法
                     **/
                    @Override
                    public void onResponse(QXResponse<JSONObject> response) {
                        super.onResponse(response);

                        dismissLoadingDialog();
                        JSONObject result = response.getResult();
                        // Reads the paper object and the results array from the response; initData
                        // calls oldAnswer.size(), so results must parse to a list.
                        mPaper = result.getObject("paper", ExmPaper.class);
                        oldAnswer = JSON.parseArray(result.getString("results"), ExmSubmitResult.class);
                        String pagertitle = mPaper.getTitle();
                        title.setText(pagertitle);
                        initData();

                    }

                    /**
                     * 请求启动通知方法
                     **/
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        // The loading dialog opened here is closed in both onResponse and
                        // onErrorResponse.
                        showLoadingDialog();

                    }
                },
                userId,examId+"");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending check while paused; onResume arms a new one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!autoSubmitted) {
            // Resumes checking after timeCount seconds, 60 × 1000 = 60000 ms, unless time already
            // ran out and the answers were saved.
            handler.sendEmptyMessageDelayed(0, timeCount * 1000);
        }

    }

    /**
     * Seconds between time checks; autoSubmitted is set once the exam end has passed and the sheet
     * saved.
     */
    private int timeCount = 60;
    private boolean autoSubmitted = false;

    @Override
    public void onClick(View v) {
        // The sheet icon opens the drawer. The close icon hides the banner, but the next check
        // inside the last ten minutes shows it again.
        if (v == imSheet) {
            drawerLayout.openDrawer(fmLeft);

        } else if (v == im_cancel) {
            rl_tip.setVisibility(View.GONE);
        }
    }

    private void initData() {
        Log.d("kk", "size" + oldAnswer.size());
        // The sheet gets the paper, exam id, earlier answers and this fragment.
        // commitAllowingStateLoss avoids the exception a plain commit throws if this async
        // response lands after the state was saved.
        sheetFragment = new StudentExamAnswerSheetFragment(mPaper, examId, oldAnswer, this);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.left_content, sheetFragment).commitAllowingStateLoss();
        List<ExmPaperAttachment> attachments = mPaper.getAttachments();
        // When the paper has no attachments, attachmentlist keeps its empty default and the pager
        // stays empty.
        if (attachments != null) {
            attachmentlist = attachments;
        }
        // Adds one dot per page; only dots after the first get a 20-pixel left margin. With 3
        // attachments, dots 1 and 2 get the margin and the counter reads (1/3).
        if(attachments!=null&&attachments.size()!=0) {
            for (int i = 0; i < attachments.size(); i++) {
                String path = attachments.get(i).getPath();
                ImageView image = new ImageView(getActivity());
                image.setImageResource(R.drawable.exam_index_selector);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    params.leftMargin = 20;
                    image.setLayoutParams(params);
                }
                ll_point.addView(image);
            }
            ((ImageView) ll_point.getChildAt(0)).setPressed(true);
            downTitle.setText("(1/" + attachmentlist.size() + ")");
            // Tells the pager that getCount has changed from zero.
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Only message 0, a time check, is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                datepanduan();
            }
        }
    };

    /**
     * One page per attachment, each a PhotoView loaded from the attachment's path. The page view
     * itself is the key returned to the pager, which is why isViewFromObject compares with ==.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return attachmentlist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View inflate = View.inflate(getActivity(), R.layout.exam_item_shijuan, null);
            PhotoView image = (PhotoView) inflate.findViewById(R.id.image);
            String path = attachmentlist.get(position).getPath();
            ExUploadImageUtils.getInstance(getActivity()).display(path,image);
            container.addView(inflate);
            return inflate;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Shared by the adapter, initData and the page listener, and replaced by the paper's
     * attachment list once it loads.
     */
    private List<ExmPaperAttachment> attachmentlist = new ArrayList<>();

    private class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Positions are zero-based and the counter is one-based, so position 2 of 5 shows (3/5).
         * The selected dot is pressed and every other dot released; with no dots only the counter
         * changes.
         */
        @Override
        public void onPageSelected(int position) {
            int i = position + 1;
            downTitle.setText("(" + i + "/" + attachmentlist.size() + ")");
            int childCount = ll_point.getChildCount();
            if (childCount == 0) {
                return;
            }
            ImageView imageView = (ImageView) ll_point.getChildAt(position);
            imageView.setPressed(true);
            for (int j = 0; j < childCount; j++) {
                ImageView childView = (ImageView) ll_point.getChildAt(j);
                if (childView != imageView) {
                    childView.setPressed(false);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     *定时验证考试时间
     */
    private void datepanduan() {
        // Clears pending messages first, so at most one check is queued at a time.
        handler.removeCallbacksAndMessages(null);
        if (endTime != null) {

            long endtime = endTime.getTime();
            long nowtime = System.currentTimeMillis();
            // While the end is still ahead, the banner appears when under 600000 ms, ten minutes,
            // remain. For example, 420000 ms left is below that, so the banner shows. The next
            // check is then queued either way.
            if (endtime > nowtime) {
                String different = DateUtil.getDiffTime(endtime, nowtime);
                long cha = endtime - nowtime;
                if (600000L > cha) {
                    showTimeTip(different);
                }
                handler.sendEmptyMessageDelayed(0, timeCount * 1000L);
            } else if (endtime < nowtime) {
                // If the paper has not loaded yet there is no sheet to save, so the check is
                // retried a minute later.
                if (sheetFragment == null) {
                    handler.sendEmptyMessageDelayed(0, timeCount * 1000L);
                    return;
                }
                ll_point.setVisibility(View.GONE);
                // Saves through the sheet, then sets autoSubmitted so onResume does not restart
                // the timer, and cancels any pending check.
                sheetFragment.saveAnswer();
                autoSubmitted = true;
                ToastUtils.getInstance(App.getContext()).show(getString(R.string.examination_time_have_automatic_assignment));
                handler.removeCallbacksAndMessages(null);
            }
        }
    }


    /**
     * 显示考试结束前十分钟提示
     */
    private void showTimeTip(String time) {
        rl_tip.setVisibility(View.VISIBLE);
        // The banner text wraps the remaining-time string from DateUtil.getDiffTime.
        String content = "还剩"+time+"考试结束";
        tv_time.setText(content);
    }


    /**
     * 退出做题
     */
    @Override
    public boolean back() {
        // An open drawer is closed and the back press consumed. With loaded answers, an empty list
        // asks whether to quit and a non-empty list asks whether to update the earlier submission;
        // both keep result true. Before loading, the base class decides.
        boolean result=true;
        boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
        if (drawerOpen) {
            drawerLayout.closeDrawer(fmLeft);
        } else {
            if (oldAnswer != null) {
                if (oldAnswer.size() == 0) {
                    showMakeSureDialog();
                } else {
                    showWhetherUpdateSubmmitDialog();
                }
            } else {
                result=super.back();
            }
        }
        return result;
    }

    /**
     * 提示是否继续退出答题的对话框
     */
    private void showMakeSureDialog() {

        // Only the left button acts, closing the screen; the other callbacks do nothing.
        showPromptDialog(getString(R.string.you_sure_you_want_to_quit), true, new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                finish();

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });


    }


    /**
     * 提示是否更新答案的对话框
     */
    private void showWhetherUpdateSubmmitDialog() {
        // Yes saves through the sheet and no closes the screen. sheetFragment is set whenever this
        // dialog can appear, since initData creates it right after oldAnswer is assigned.
        showPromptDialog(getString(R.string.you_want_to_change_the_last_commit), true, getString(R.string.yes_), getString(R.string.no_), new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                sheetFragment.saveAnswer();

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                finish();

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen width, so the drawer width is recomputed.
        setDrawerLayoutParams();
    }

    /**
     * 设置侧滑布局的宽度为屏幕宽度
     */
    private void setDrawerLayoutParams() {
        // Reads the default display's width in pixels and sets it on the drawer's content frame.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        ViewGroup.LayoutParams layoutParams = fmLeft.getLayoutParams();
        layoutParams.width = width;
        fmLeft.setLayoutParams(layoutParams);
    }

}
