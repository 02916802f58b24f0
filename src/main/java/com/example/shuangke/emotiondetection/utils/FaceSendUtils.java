/*
 * Samples the most recent facial-emotion reading once per second on a Timer thread and turns that
 * stream into listener events and stored lists. Callers push readings with setFaceEmojiData, and
 * each tick of startFaceEmojiTimer copies the latest one into sendList, workList, topicFaceList,
 * the per-workId fuzzy map and a five-sample understanding window. Every third tick a three-item
 * batch goes to OnFaceSendListener. OnFaceSubjectListener hears when a face first appears, when
 * five samples average below -25 understanding, and after 180 ticks without a non-zero reading.
 * Instances are shared per application context through getInstance, and the same object also
 * starts, stops and detects DetectorService.
 */
package com.example.shuangke.emotiondetection.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.shuangke.emotiondetection.model.FaceEmoji;
import com.example.shuangke.emotiondetection.service.DetectorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FaceSendUtils {
    /**
     * One instance per application context, so every Activity or Service of the same app gets the
     * same timer, lists and listeners.
     */
    private static Map<Context, FaceSendUtils> sMap = new HashMap<>();
    private boolean isFaceCanYu = true;
    private Context context;

    public boolean isFaceCanYu() {
        return isFaceCanYu;
    }

    public void setFaceCanYu(boolean faceCanYu) {
        isFaceCanYu = faceCanYu;
    }

    public FaceSendUtils(Context context) {
        this.context = context;
    }

    public static FaceSendUtils getInstance(Context context) {
        FaceSendUtils faceSendUtils;
        // With no usable context a new, uncached instance with a null context is returned, so its
        // state is not shared with other callers.
        if (context == null || context.getApplicationContext() == null) {
            faceSendUtils = new FaceSendUtils(null);
        } else {
            Context appliactionContext = context.getApplicationContext();
            // Keying on getApplicationContext() rather than the passed context keeps short-lived
            // Activities from each creating their own instance.
            if (!sMap.containsKey(appliactionContext)) {
                sMap.put(appliactionContext, new FaceSendUtils(appliactionContext));
            }
            faceSendUtils = sMap.get(appliactionContext);
        }
        return faceSendUtils;
    }

    private Timer mTimer;
    private OnFaceSendListener onFaceSendListener;
    private OnFaceSubjectListener onFaceSubjectListener;
    private String workId;
    /**
     * sendList holds the samples of the current three-tick batch and is cleared after each batch;
     * workList and topicFaceList keep growing until clearWorkList or clearTopicList is called.
     */
    private List<FaceEmoji> sendList = new ArrayList<>();
    /**
     * These are CopyOnWriteArrayList, so callers holding the references from the getters can
     * iterate while the timer thread appends without a ConcurrentModificationException.
     */
    private List<FaceEmoji> workList = new CopyOnWriteArrayList<>();
    private List<FaceEmoji> topicFaceList = new CopyOnWriteArrayList<>();
    /**
     * Understanding values of the current five-tick window, one per tick, zero samples included.
     */
    private List<Float> underStandData = new ArrayList<>();
    /**
     * Ticks since the last batch was sent, from 0 to 3.
     */
    private int position = 0;
    /**
     * Latest reading passed to setFaceEmojiData; each tick copies it again until a new one
     * arrives, so one reading can appear in several samples.
     */
    private FaceEmoji faceEmoji;
    /**
     * Ticks since the last non-zero reading arrived through setFaceEmojiData; reaching 180
     * triggers onFaceNotFound.
     */
    private int isSendNoFace = 0;
    /**
     * Maps a workId to the non-zero samples recorded while that workId was set; read by
     * getFuzzyHomeworkList and dropped by removeFuzzyHomeworkList.
     */
    private Map<String, List<FaceEmoji>> mTopicFuzzyMaps = new ConcurrentHashMap<>();
    /**
     * Limits onFaceFound to once per presence: cleared after the first report, set again by the
     * 180-tick timeout or by stopFaceSendTimer.
     */
    private boolean isCanSendFaceFound = true;

    public boolean isStartTimer = true;

    /**
     * 每秒采集一次表情数据，并通知监听者
     */
    public void startFaceEmojiTimer() {
        try {
            // Cancelling any earlier Timer first keeps two timers from ticking on the same
            // counters and lists when this is called twice.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            // The first run comes one second after scheduling and then every second, on the
            // Timer's own background thread, so listener callbacks arrive off the main thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    position++;
                    isSendNoFace++; // 如果到180没有人脸出现的话，那么默认人不在，回到初始状态。

                    // A fresh bean per tick, so later changes to faceEmoji do not alter samples
                    // already stored.
                    FaceEmoji sendBean = new FaceEmoji();
                    if (faceEmoji != null) {
                        sendBean.setSurprise(faceEmoji.getSurprise());
                        sendBean.setJoy(faceEmoji.getJoy());
                        sendBean.setThinking(faceEmoji.getThinking());
                        sendBean.setAttention(faceEmoji.getAttention());
                        sendBean.setConfuse(faceEmoji.getConfuse());

                        sendBean.setUnderstand(faceEmoji.getUnderstand());
                        sendBean.setWorkId(workId);

                        sendList.add(sendBean);
                        workList.add(sendBean);
                        // A sample counts as a face only if at least one value is non-zero;
                        // all-zero samples still go to workList but not to topicFaceList or the
                        // fuzzy map.
                        if (sendBean.getThinking() != 0 || sendBean.getSurprise() != 0 || sendBean.getConfuse() != 0 ||
                                sendBean.getAttention() != 0 || sendBean.getJoy() != 0 || sendBean.getUnderstand() != 0) {
                            topicFaceList.add(sendBean);
                        }
                        if (sendBean.getThinking() != 0 || sendBean.getSurprise() != 0 || sendBean.getConfuse() != 0 || sendBean.getAttention() != 0 || sendBean.getJoy() != 0 || sendBean.getUnderstand() != 0) {
                            // 记录面部的模糊信息
                            FaceEmoji fuzzyBean = new FaceEmoji();
                            fuzzyBean.setSurprise(sendBean.getSurprise());
                            fuzzyBean.setJoy(sendBean.getJoy());
                            fuzzyBean.setThinking(sendBean.getThinking());
                            fuzzyBean.setAttention(sendBean.getAttention());
                            fuzzyBean.setConfuse(sendBean.getConfuse());
                            fuzzyBean.setUnderstand(sendBean.getUnderstand());
                            fuzzyBean.setWorkId("0");
                            // The map is grouped by the workId field, and a null or empty workId
                            // records nothing. The recorded copy carries "0"; the bean already
                            // added to sendList, workList and topicFaceList keeps its workId.
                            if (workId != null && !workId.equals("")) {
                                if (mTopicFuzzyMaps.containsKey(workId)) {
                                    mTopicFuzzyMaps.get(workId).add(fuzzyBean);
                                } else {
                                    List<FaceEmoji> faceEmojis = new ArrayList<FaceEmoji>();
                                    faceEmojis.add(fuzzyBean);
                                    mTopicFuzzyMaps.put(workId, faceEmojis);
                                }
                            }
                        }
                        // Recorded whether or not a face was seen, so the five-sample average
                        // includes zeros.
                        underStandData.add(sendBean.getUnderstand());
                    } else {
                        sendBean.setSurprise(0f);
                        sendBean.setJoy(0f);
                        sendBean.setThinking(0f);
                        sendBean.setAttention(0f);
                        sendBean.setConfuse(0f);
                        sendBean.setWorkId(workId);
                        sendBean.setUnderstand(0);
                        sendList.add(sendBean);
                        workList.add(sendBean);
                        underStandData.add(sendBean.getUnderstand());
                    }
                    // Padding beans set only the five emotion values, not workId or understand.
                    // The listener gets a copy, so the clear at the end of the batch does not
                    // empty what it received, and position and sendList are reset even when no
                    // listener is set.
                    if (position == 3) {
                        if (onFaceSendListener != null) {
                            int size = sendList.size();
                            if (size < 3) {
                                // 不足三个时，填充空表情去凑
                                for (int i = 0; i < 3 - size; i++) {
                                    FaceEmoji emoji = new FaceEmoji();
                                    emoji.setSurprise(0f);
                                    emoji.setJoy(0f);
                                    emoji.setThinking(0f);
                                    emoji.setAttention(0f);
                                    emoji.setConfuse(0f);
                                    sendList.add(emoji);
                                }
                            } else if (size > 3) {
                                // 获取后几个元素作为数据返回
                                sendList = sendList.subList(size - 3, size-1);
                            }
                            onFaceSendListener.onFaceSend(new ArrayList<>(sendList));
                        }
                        position = 0;
                        sendList.clear();
                    }
                    // 当有人脸出现的时候
                    if (sendBean.getThinking() != 0 || sendBean.getSurprise() != 0 || sendBean.getConfuse() != 0 || sendBean.getAttention() != 0 || sendBean.getJoy() != 0 || sendBean.getUnderstand() != 0) {
                        if (onFaceSubjectListener != null) {
                            if (isCanSendFaceFound) {
                                onFaceSubjectListener.onFaceFound();
                            }
                            isCanSendFaceFound = false; // 完成第一次的之后就不再让他提示消息
                        }
                    }
                    // Every fifth sample the window is averaged and then emptied; for example -30,
                    // -30, -30, -20, -20 sum to -130 and average -26, which is below -25 and calls
                    // onFaceNoUnderStand, while an average of exactly -25 does not.
                    if (underStandData.size() == 5) {
                        float num = 0;
                        for (int i = 0; i < underStandData.size(); i++) {
                            Float aFloat = underStandData.get(i);
                            num += aFloat;
                        }
                        if (num / 5 < -25) {
                            if (onFaceSubjectListener != null) {
                                onFaceSubjectListener.onFaceNoUnderStand();
                            }
                        }
                        underStandData.clear();
                    }
                    // 如果连续3分钟都没有检测到人脸的话，默认设置那么自动设置人脸是不在的，恢复到初始状态
                    if (isSendNoFace == 180) {
                        isSendNoFace = 0;
                        isCanSendFaceFound = true;
                        if (onFaceSubjectListener != null) {
                            onFaceSubjectListener.onFaceNotFound();
                        }
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            // Only exceptions from creating or scheduling the Timer are caught here; an exception
            // thrown inside run() ends the java.util.Timer thread instead.
            e.printStackTrace();
        }
    }

    /**
     * 判断是否开启服务
     *
     * @return
     */
    public boolean isServiceOpen() {
        // Scans at most 50 running services and matches DetectorService by its full class name,
        // logging each name checked under the tag "kk".
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(50);
        boolean isServiceRunning = false;
        for (int i = 0; i < mServiceList.size(); i++) {
            Log.d("kk", "serviceName:" + mServiceList.get(i).service.getClassName());
            if (mServiceList.get(i).service.getClassName().equals("com.example.shuangke.emotiondetection.service.DetectorService")) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

    /**
     * Returns the list itself, not a copy, so samples appended later show up in it.
     */
    public List<FaceEmoji> getWorkFaceEmoji() {
        return workList;
    }

    public List<FaceEmoji> getTopicFaceList() {
        return topicFaceList;
    }

    /**
     * Resets the batch, the idle counter, the onFaceFound gate and the latest reading, but keeps
     * workList, topicFaceList, the fuzzy map and the partly filled understanding window, so a
     * restart continues that window.
     */
    public void stopFaceSendTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        position = 0;
        isSendNoFace = 0;
        isCanSendFaceFound = true;
        faceEmoji = null;
        sendList.clear();
    }

    /**
     * 获取到表情
     *
     * @param otherTag
     */
    public void setFaceEmojiData(FaceEmoji otherTag) {
        // The reading is used from the next tick on; only a reading with some non-zero value
        // resets the idle counter, so all-zero readings still let the 180-tick timeout run.
        this.faceEmoji = otherTag;
        if (otherTag.getUnderstand() != 0 || otherTag.getJoy() != 0 || otherTag.getAttention() != 0 || otherTag.getConfuse() != 0 || otherTag.getSurprise() != 0 || otherTag.getThinking() != 0) {
            isSendNoFace = 0;
        }
    }

    public boolean isStartTimer() {
        return isStartTimer;
    }

    public void setStartTimer(boolean startTimer) {
        isStartTimer = startTimer;
    }

    public void setOnFaceSendListener(OnFaceSendListener onFaceSendListener) {
        this.onFaceSendListener = onFaceSendListener;
    }

    public void setOnFaceSubjectListener(OnFaceSubjectListener onFaceSubjectListener) {
        this.onFaceSubjectListener = onFaceSubjectListener;
    }

    public void startFaceSendService(Activity context) {
        try {
            // A null or destroyed Activity is skipped, and any exception from startService is
            // swallowed, so the caller gets no signal of failure.
            if (context != null && !context.isDestroyed()) {
                Intent mIntent = new Intent(context, DetectorService.class);
                context.startService(mIntent);
            }
        } catch (Exception e) {
        }
    }

    public void stopFaceSendService(Activity context) {
        try {
            // Same guards and silent exception handling as startFaceSendService.
            if (context != null && !context.isDestroyed()) {
                Intent mIntent = new Intent(context, DetectorService.class);
                context.stopService(mIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies from the next tick on; samples already stored keep the workId they were stamped
     * with.
     */
    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public List<FaceEmoji> getFuzzyHomeworkList(String workId) {
        // Null is the only empty result, returned for a null or empty id, a missing key or an
        // empty list; otherwise the stored list itself comes back and keeps growing while the
        // timer runs with this workId.
        if (workId == null || workId.equals("")) {
            return null;
        }
        return mTopicFuzzyMaps.containsKey(workId) ? (mTopicFuzzyMaps.get(workId) != null && mTopicFuzzyMaps.get(workId).size() != 0 ? mTopicFuzzyMaps.get(workId) : null) : null;
    }

    /**
     * 根据主题的id名称，移除掉map集合中对应的项
     *
     * @param workId
     */
    public void removeFuzzyHomeworkList(String workId) {
        // Null and empty ids are ignored; the timer never stores samples under such keys.
        if (workId != null && !workId.equals("")) {
            if (mTopicFuzzyMaps.containsKey(workId)) {
                mTopicFuzzyMaps.remove(workId);
            }
        }
    }

    /**
     * 清空一些集合
     */
    public void clearWorkList() {
        // workList is emptied only here; stopFaceSendTimer leaves it intact.
        workList.clear();
    }

    /**
     * topicFaceList is emptied only here; stopFaceSendTimer leaves it intact.
     */
    public void clearTopicList() {
        topicFaceList.clear();
    }

    /**
     * Receives a copy of three samples every third tick, on the Timer thread.
     */
    public interface OnFaceSendListener {
        void onFaceSend(List<FaceEmoji> faceEmojiList);
    }

    /**
     * Called from the Timer thread: onFaceFound once per presence, onFaceNoUnderStand for each
     * five-sample window with a low average, onFaceNotFound after 180 idle ticks.
     */
    public interface OnFaceSubjectListener {
        void onFaceFound();

        void onFaceNoUnderStand();// 提示不懂

        void onFaceNotFound(); // 状态恢复到初始状态
    }
}
