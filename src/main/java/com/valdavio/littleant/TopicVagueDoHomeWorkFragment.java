package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.modle.FuzzyHomeworkItem;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.SendTopicFuzzyHomeworkFaceUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Answering a fuzzy homework, opened from its web page with the item to show (id) and the topic
 * (tId). Each item of the homework is a TopicStudentDoHomeworkFragment page; a submitted answer
 * goes to the server together with the face emotions sampled while a student worked on that item.
 */
@SuppressLint("ValidFragment")
public class TopicVagueDoHomeWorkFragment extends TopicFuzzyHomeWorkPagerFragment {

    private String mId;
    private String mTopicId;
    /**
     * When the current page was selected, so a submit reports the time spent on its item.
     */
    private long mPageStartTime;

    public TopicVagueDoHomeWorkFragment(String id, String tId) {
        this.mId = id;
        this.mTopicId = tId;
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        if (isStudent()) {
            FaceSendUtils.getInstance(getActivity()).setFaceCanYu(true);
            FaceSendUtils.getInstance(getActivity()).setStartTimer(true);
            FaceSendUtils.getInstance(getActivity()).startFaceEmojiTimer();
            FaceSendUtils.getInstance(getActivity()).setStartTimer(false);
            FaceSendUtils.getInstance(getActivity()).startFaceSendService(getActivity());
        }
        WebService.getInsance(getActivity()).viewFuzzyHomework(new ObjectRequest<FuzzyHomeworkItem, QXResponse<List<FuzzyHomeworkItem>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<List<FuzzyHomeworkItem>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                List<FuzzyHomeworkItem> items = response.getResult();
                if (items == null || items.size() == 0) {
                    ToastUtils.getInstance(getActivity()).show("没有题目");
                    return;
                }
                int current = 0;
                for (int i = 0; i < items.size(); i++) {
                    addFragment(createItemPage(items.get(i), i));
                    if (mId != null && mId.equals(items.get(i).getIndex() + "")) {
                        current = i;
                    }
                }
                setCurrentItem(current);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, mTopicId, App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
    }

    private TopicStudentDoHomeworkFragment createItemPage(FuzzyHomeworkItem item, final int position) {
        return new TopicStudentDoHomeworkFragment(item) {
            @Override
            public String getTitle(Context context) {
                return "第" + (position + 1) + "题";
            }

            @Override
            public void submitAnswer(String jsonString) {
                TopicVagueDoHomeWorkFragment.this.submitAnswer(this, jsonString);
            }

            @Override
            public void setCurrentItemBackgroud(int currentItemBackgroud, int index) {
                TopicVagueDoHomeWorkFragment.this.setPagerCurrentItemBackgroud(currentItemBackgroud, position);
            }
        };
    }

    /**
     * Writes the emotions recorded for the page's item with the time spent on it, uploads them and
     * submits the answer; the page hears the outcome.
     */
    private void submitAnswer(final TopicStudentDoHomeworkFragment page, String jsonString) {
        String workId = page.getWorkId() + "";
        File file = new File(App.getSaveFolder(), "fuzzy_homework_" + mTopicId + "_" + workId + ".json");
        long elapsedTime = SystemClock.elapsedRealtime() - mPageStartTime;
        SendTopicFuzzyHomeworkFaceUtils.getInstance(getActivity()).writeJsonToFile(file.getAbsolutePath(),
                FaceSendUtils.getInstance(getActivity()).getFuzzyHomeworkList(workId), elapsedTime, jsonString,
                new SendTopicFuzzyHomeworkFaceUtils.OnSendFaceStateListener() {
                    @Override
                    public void onStartSendFace() {

                    }

                    @Override
                    public void onResponseSendFace(String responseInfo) {
                        page.submitSuccess();
                    }

                    @Override
                    public void onErrorSendFace(String errorInfo) {
                        page.submitError(errorInfo);
                    }
                });
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        mPageStartTime = SystemClock.elapsedRealtime();
        // Samples are grouped by the item being worked on.
        if (getItem(position) instanceof TopicStudentDoHomeworkFragment) {
            FaceSendUtils.getInstance(getActivity()).setWorkId(((TopicStudentDoHomeworkFragment) getItem(position)).getWorkId() + "");
        }
    }

    private boolean isStudent() {
        return App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        if (isStudent()) {
            FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
            FaceSendUtils.getInstance(getActivity()).setFaceCanYu(false);
            FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "模糊作业";
    }
}
