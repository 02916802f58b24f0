/*
 * Records audio for up to 20 minutes while the user draws over a canvas with a TouchVG view
 * helper, and uploads snapshots of the drawing, each tagged with the recording time in seconds.
 * The action bar's draw group picks a tool through onModeChanged, which creates or shows the
 * drawing layer via changeHandsWriteMode. The save group takes a snapshot, uploads it and appends
 * a MaterialAttachment to attachments. Record clicks cycle start, pause and resume on one Record
 * instance while the chronometer is kept in step. Finishing builds a Material from the audio file,
 * the duration and the attachments, and opens a playback fragment; when that fragment is
 * destroyed, this one finishes too.
 */
package com.valdavio.littleant.fragment.myspase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.base.MBaseFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.MaterialAttachment;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.NetWorkUtil;
import com.valdavio.littleant.utils.PaintColorUtils;
import com.valdavio.littleant.utils.Record;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.RadioText;
import com.valdavio.littleant.widget.RadioTextGroup;
import com.keyboard.utils.CreateStaticField;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rhcad.touchvg.IViewHelper;
import rhcad.touchvg.ViewFactory;

public class RecordGuiJiFragment extends MBaseFragment implements View.OnClickListener {

    private static final String PDFPATH = "pdfPath";
    private static final String SUBJECT_ID = "subjectId";
    private String pdfPath;
    private String subjecId;
    private String totoltime;
    /**
     * Uploaded snapshot records in save order. The list is created in onCreateActionBar and handed
     * to the Material in finishRecording.
     */
    private List<MaterialAttachment> attachments;
    /******************* 画笔的东西 *************/
    private RadioTextGroup draw, save;
    private FrameLayout drawContent;
    /**
     * Created in onCreateActionBar; onDestroy closes it and sets it to null.
     */
    private IViewHelper mHelper;
    // 用来设置画笔的样式(清除，划线，画笔)
    private ViewGroup mWriteView;
    private int selectId;
    /**
     * Current tool code. 1 means no tool (drawing layer hidden and shapes cleared), and 2 to 7 are
     * the type_* codes below. It stays 0 until a tool is first chosen or cancelled.
     */
    private int selection;
    /**
     * Tool codes. Each selected draw button stores its code as its tag, and the save handler reads
     * it back.
     */
    private int type_hands_out = 2;
    private int type_triangle = 3;
    private int type_circle = 4;
    private int type_rect = 5;
    private int type_beeline = 6;
    private int type_erase = 7;
    /*********************** 录音的东西 *************************/
    private LinearLayout ll_record, ll_record_finish;
    private Chronometer cm_recording, cm_total;
    private ImageView record_image;
    private TextView record_text;
    private String path;
    // 用来显示进度
    private ProgressBar progressBar;
    /**
     * Null before the first start and after deleteRecord. Its isRecording state decides whether
     * saving is allowed and whether back or the logo may leave the screen.
     */
    private Record recordUtil;
    /**
     * True only between a pause and the next resume or stop. It tells a paused recorder apart from
     * one stopped by the 20-minute limit.
     */
    private boolean isPause;
    /**
     * Elapsed whole seconds, shown on progressBar.
     */
    private int progress = 0;
    /**
     * True from building the upload request until its success or failure. Record and finish clicks
     * are refused while it is set.
     */
    private boolean isStoring;

    /**
     * Only the subject id goes into the arguments; onAttach reads it back into subjecId.
     */
    public static RecordGuiJiFragment newInstance(String subjectId) {
        RecordGuiJiFragment recordGuiJiFragment = new RecordGuiJiFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SUBJECT_ID, subjectId);
        recordGuiJiFragment.setArguments(bundle);
        return recordGuiJiFragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        this.pdfPath = bundle.getString(PDFPATH);
        this.subjecId = bundle.getString(SUBJECT_ID);

    }

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        // The helper and the attachment list are created here, so they exist before any tool or
        // save click can use them.
        mHelper = ViewFactory.createHelper();
        attachments = new ArrayList<>();
        ViewGroup actionBar = (ViewGroup) inflater.inflate(
                R.layout.ex_in_class_actionbar, null);
        actionBar.findViewById(R.id.jingsai).setVisibility(View.GONE);
        actionBar.findViewById(R.id.left_layout).setVisibility(View.GONE);
        actionBar.findViewById(R.id.title_layout).setVisibility(View.GONE);
        actionBar.findViewById(R.id.screen_lock_layout).setVisibility(View.GONE);
        actionBar.findViewById(R.id.img_scan).setVisibility(View.GONE);
        actionBar.findViewById(R.id.push_group).setVisibility(View.GONE);
        actionBar.findViewById(R.id.to_group).setVisibility(View.GONE);
        actionBar.findViewById(R.id.logo_container).setOnClickListener(this);
        actionBar.findViewById(R.id.rt_save).setVisibility(View.VISIBLE);
        draw = (RadioTextGroup) actionBar.findViewById(R.id.draw_radio);
        save = (RadioTextGroup) actionBar.findViewById(R.id.save);
        save.setVisibility(View.VISIBLE);
        draw.setOnCheckedChangedListener(new RadioTextGroup.OnCheckedChangedListener() {
            @Override
            public void onSelectedChanged(RadioText radioText) {
                // Each branch stores the tool code in selection and tags the button with it for
                // the save handler, then switches the canvas mode.
                int viewId = radioText.getId();
                if (viewId == R.id.hands_write) {
                    selection = type_hands_out;
                    selectId = R.id.hands_write;
                    radioText.setTag(selection);
                    onModeChanged(type_hands_out);
                } else if (viewId == R.id.triangle) {
                    selection = type_triangle;
                    selectId = R.id.triangle;
                    radioText.setTag(selection);
                    onModeChanged(type_triangle);
                } else if (viewId == R.id.rect) {
                    selection = type_rect;
                    selectId = R.id.rect;
                    radioText.setTag(selection);
                    onModeChanged(type_rect);
                } else if (viewId == R.id.circle) {
                    selection = type_circle;
                    selectId = R.id.circle;
                    radioText.setTag(selection);
                    onModeChanged(type_circle);
                } else if (viewId == R.id.beeline) {
                    selection = type_beeline;
                    selectId = R.id.beeline;
                    radioText.setTag(selection);
                    onModeChanged(type_beeline);
                } else if (viewId == R.id.erase) {
                    selection = type_erase;
                    selectId = R.id.erase;
                    radioText.setTag(selection);
                    onModeChanged(type_erase);
                }
            }

            @Override
            public void onSelectedCanceled(RadioText radioText) {
                // Cancelling only acts while the drawing layer is visible. It returns to code 1,
                // which clears all shapes and hides the layer.
                if (mWriteView != null && mWriteView.getVisibility() == View.VISIBLE) {
                    // 取消画笔的选项的时候切换到滑动模式,画笔消失
                    onModeChanged(1);
                    selection = 1;
                    draw.clearSelected();
                }
            }

            @Override
            public boolean onRadioClicked(RadioText radioText) {
                return false;
            }

        });

        // 用来处理保存的设置
        save.setOnCheckedChangedListener(new RadioTextGroup.OnCheckedChangedListener() {

            @Override
            public void onSelectedChanged(RadioText radioText) {
                int viewId = radioText.getId();
                if (viewId == R.id.rt_save) {
                    // 只有在录音中才能保存图片
                    if (recordUtil != null && recordUtil.isRecording()) {
                        // Default tag 1 means no tool. The loop keeps the code of the selected
                        // draw button, or the last one if several report selected.
                        int tag = 1;
                        for (int i = 0; i < draw.getChildCount(); i++) {
                            RadioText rdt = (RadioText) draw.getChildAt(i);
                            if (rdt.isSelected()) {
                                tag = (Integer) (rdt.getTag());
                            }
                        }
                        final int finalTag = tag;
                        Bitmap bitmap;
                        // Before any tool has been picked there is no drawing layer, so the plain
                        // content view is rendered to a bitmap instead of taking a helper
                        // snapshot.
                        if (mWriteView == null) {
                            bitmap = createViewBitmap(drawContent);
                        } else {
                            bitmap = mHelper.snapshot();
                        }
                        final Bitmap finalBitmap = bitmap;
                        // Read here rather than in the callbacks, so the time belongs to the
                        // snapshot and not to the moment the upload finishes.
                        final int timePoint = paseTime(cm_recording.getText().toString());
                        NetWorkUtil.upload(App.UPLOAD_URL_NEW, new NetWorkUtil.SimpleUploadListener() {
                            @Override
                            public void onRequestParams(RequestParams requestParams) {
                                // Set while the request is built and cleared in onSuccess or
                                // onFailure.
                                isStoring = true;
                                InputStream input = ImageUtils.bitmap2InputStream(
                                        finalBitmap, 50);
                                try {
                                    // available() on the JPEG stream is passed as the body length
                                    // of the multipart file part.
                                    requestParams.addBodyParameter("file",
                                            input, input.available(), "1.jpg");
                                    requestParams.addBodyParameter("fileFileName",
                                            "1.jpg");
                                } catch (IOException e) {
                                    // If the stream length cannot be read, the tool and save
                                    // selections are cleared and the canvas goes to code 1, which
                                    // erases the shapes.
                                    draw.clearSelected();
                                    save.clearSelected();
                                    onModeChanged(1);
                                    UiUtils.log("加载图片失败了");
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                draw.setClickable(true);
                                ToastUtils.getInstance(getActivity())
                                        .show("保存成功");
                                UiUtils.log("onSuccess responseInfo.result " + responseInfo.result);
                                MaterialAttachment libMaterialAttachment = new MaterialAttachment();
                                // Time point in whole seconds from the chronometer text at snapshot
                                // time, e.g. "03:25" gives 205.
                                libMaterialAttachment.setTimePoint(timePoint + "");
                                // The server's response text is stored as the attachment path.
                                libMaterialAttachment.setPath(responseInfo.result);
                                attachments.add(libMaterialAttachment);
                                save.clearSelected();
                                // Restores the canvas mode. With selection 1 the canvas stays
                                // cleared. Otherwise the tool active at save time is applied
                                // again, and if the user has since picked another tool, that one
                                // is applied last. For example, finalTag 5 (rect) and selection 2
                                // set rect, then freehand.
                                if (selection == 1) {
                                    onModeChanged(1);
                                } else {
                                    onModeChanged(finalTag);
                                }
                                // finalTag 1 means no tool was selected when saving began, so the
                                // draw group is deselected as well.
                                if (finalTag == 1) {
                                    draw.clearSelected();
                                }
                                if (selection != finalTag) {
                                    onModeChanged(selection);
                                }
                                isStoring = false;

                            }

                            @Override
                            public void onFailure() {
                                isStoring = false;
                                ToastUtils.getInstance(
                                        getActivity()).show("保存图片失败了,请重试");
                                // After a failed upload the drawing is kept so it can be saved
                                // again.
                                save.clearSelected();
                            }
                        });
                    } else {
                        // Without an active recording nothing is uploaded, and both groups are
                        // reset.
                        isStoring = false;
                        ToastUtils.getInstance(mactivity)
                                .show("还没有开始录音");
                        draw.clearSelected();
                        save.clearSelected();
                    }
                }

            }

            @Override
            public void onSelectedCanceled(RadioText radioText) {

            }

            @Override
            public boolean onRadioClicked(RadioText radioText) {
                return false;
            }
        });

        return actionBar;
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(
                R.layout.fragment_record, null);
        drawContent = (FrameLayout) contentView.findViewById(R.id.frameLayout);// 画笔
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);// 进度
        cm_recording = (Chronometer) contentView.findViewById(R.id.cm_recording);// 当前时间
        ll_record = (LinearLayout) contentView.findViewById(R.id.ll_record);
        record_image = (ImageView) contentView.findViewById(R.id.record_image);
        record_text = (TextView) contentView.findViewById(R.id.record_text);
        ll_record_finish = (LinearLayout) contentView
                .findViewById(R.id.ll_record_finish);
        // Both record controls are handled in onClick.
        ll_record.setOnClickListener(this);
        ll_record_finish.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void initData() {
        // Each new Record started in startRecord writes into this folder.
        File file = CreateStaticField.getSaveAudiosFolder();
        path = file.getAbsolutePath();
        cm_recording.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // The text is "MM:SS". At exactly 20:00 the bar is filled and both the clock and
                // the recorder stop. This leaves recordUtil non-null, not recording and not
                // paused.
                if ("20:00".equals(chronometer.getText().toString())) {// 设置默认录制上限20分钟
                    progressBar.setProgress(progressBar.getMax());
                    chronometer.stop();
                    recordUtil.stop();
                    ToastUtils.getInstance(mactivity).show("最多只能录20分钟哦");
                } else {
                    // Otherwise progress is whole seconds, e.g. "12:05" gives 12*60+5 = 725.
                    String[] strings = chronometer.getText().toString().split(":");
                    int m = Integer.parseInt(strings[0]);
                    int ms = Integer.parseInt(strings[1]);
                    progress = m * 60 + ms;
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public boolean back() {
        // Returns true, which blocks leaving, only while the recorder reports recording.
        boolean flag = false;
        if (recordUtil != null && recordUtil.isRecording()) {
            ToastUtils.getInstance(getActivity()).show("正在录音");
            flag = true;
        }
        return flag;
    }

    @Override
    public String getTitle(Context context) {
        return "录制微课";
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_record) {// 开始录音
            // The record button has four cases: a new recording when none exists, pause while
            // recording, resume while paused, and the limit message once the 20-minute tick has
            // stopped the recorder.
            if (isStoring) {
                ToastUtils.getInstance(getActivity()).show("正在保存图片中...请稍等");
            } else {
                if (recordUtil == null) {
                    // 录音
                    isPause = false;
                    startRecord();
                    record_text.setText("录音中..");
                    record_image.setImageResource(R.drawable.image_record_pause);
                } else if (recordUtil.isRecording()) {// 正在录音的时候暂停录音
                    recordUtil.pause();
                    isPause = true;
                    cm_recording.stop();
                    record_text.setText("继续录音");
                    record_image.setImageResource(R.drawable.image_record_play);
                } else if (isPause) {// 暂停的时候继续录音
                    recordUtil.resume();
                    isPause = false;
                    // Resuming rebuilds the chronometer base from its frozen text, so counting
                    // continues from the paused time. For example, "02:10" gives (2*60+10)*1000 =
                    // 130000, and the base is set to now minus 130000 ms.
                    Double m = Double.parseDouble(cm_recording.getText().toString().split(":")[0]);
                    Double s = Double.parseDouble(cm_recording.getText().toString().split(":")[1]);
                    Double temp = (m * 60 + s) * 1000;
                    cm_recording.setBase((long) (SystemClock.elapsedRealtime() - temp));
                    cm_recording.start();
                    record_text.setText("录音中..");
                    record_image.setImageResource(R.drawable.image_record_pause);
                } else {
                    ToastUtils.getInstance(mactivity).show("最多只能录20分钟哦");
                }
            }
        } else if (viewId == R.id.ll_record_finish) {
            if (isStoring) {
                ToastUtils.getInstance(getActivity()).show("正在保存图片中...请稍等");
            } else {
                finishRecording();
            }
        } else if (viewId == R.id.logo_container) {
            // The logo first hides a visible drawing layer. Only when no layer is shown does it
            // leave the screen, and never while recording.
            if (mWriteView != null) {
                if (mWriteView.getVisibility() == View.VISIBLE) {
                    // 取消画笔的选项
                    onModeChanged(1);
                    selection = 1;
                    draw.clearSelected();
                } else {
                    if (recordUtil != null) {
                        if (recordUtil.isRecording()) {
                            ToastUtils.getInstance(getActivity()).show("正在录音");
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else {
                if (recordUtil != null) {
                    if (recordUtil.isRecording()) {
                        ToastUtils.getInstance(getActivity()).show("正在录音");
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }


    /**
     * Each start creates a new Record on the audio folder and resets the bar and the clock to
     * zero.
     */
    public void startRecord() {
        recordUtil = new Record(path);
        recordUtil.start();
        progress = 0;
        progressBar.setProgress(progress);
        cm_recording.setBase(SystemClock.elapsedRealtime());
        cm_recording.start();
    }

    /**
     * Stops and drops the recorder and zeroes the clock, so the next record click starts a new
     * recording. Attachments are not cleared here.
     */
    public void deleteRecord() {
        if (recordUtil == null) {
            ToastUtils.getInstance(mactivity).show("请先录制");
        } else {
            recordUtil.stop();
            progress = 0;
            progressBar.setProgress(progress);
            cm_recording.stop();
            cm_recording.setBase(SystemClock.elapsedRealtime());
            recordUtil = null;
        }
    }

    /**
     * Stops a recording or paused recorder. It then passes the audio path, the clock's seconds as
     * duration and the uploaded attachments to the playback fragment.
     */
    public void finishRecording() {
        if (recordUtil == null) {
            ToastUtils.getInstance(mactivity).show("请先录制");
        } else {
            if (recordUtil.isRecording() || isPause) {
                recordUtil.stop();
                isPause = false;
            }
            cm_recording.stop();
            Material material = new Material();
            material.setPath(recordUtil.getAudioFilePath());
            material.setDuration(paseTime(cm_recording.getText().toString()));
            material.setAttachements(attachments);
            startFragment(new PlayRecordVideoJiangPingFragment(material, subjecId) {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    RecordGuiJiFragment.this.finish();
                }
            });
        }
    }


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * 根据当前的画笔的模式来去初始化当前画笔
     */

    private void onModeChanged(int index) {
        // Code 1 hides the layer and clears the shapes. Codes 2 to 7 show the layer with the
        // matching command. Any other value, such as the initial 0, only calls
        // changeCutMode(false).
        boolean isCut = false;
        if (index == 1) {
            isCut = true;
        }

        if (isCut) {// 剪切功能
            changeCutMode(true);
            changeHandsWriteMode(false, 0);
        } else {
            changeCutMode(false);
            if (index == type_hands_out) {
                changeHandsWriteMode(true, type_hands_out);
            } else if (index == type_rect) { // 长方形
                changeHandsWriteMode(true, type_rect);

            } else if (index == type_circle) { // 圆形

                changeHandsWriteMode(true, type_circle);
            } else if (index == type_triangle) { // 三角形
                changeHandsWriteMode(true, type_triangle);
            } else if (index == type_beeline) { // 直线
                changeHandsWriteMode(true, type_beeline);
            } else if (index == type_erase) {// 橡皮擦
                changeHandsWriteMode(true, type_erase);
            }
        }
    }

    private void changeCutMode(boolean isCut) {
    }


    /**
     * The layer is created on first use and reused afterwards, each time brought to the front of
     * drawContent. Turning drawing off erases all shapes as well as hiding the layer.
     */
    private void changeHandsWriteMode(boolean isHandWrite, int type) {
        if (isHandWrite) {
            if (mWriteView == null) {
                mWriteView = new FrameLayout(getActivity());
                drawContent.addView(mWriteView);
                mHelper.createSurfaceView(getActivity(), mWriteView, new Bundle());

            } else {
                mWriteView.setVisibility(View.VISIBLE);
                mWriteView.bringToFront();
            }
            // 设置画笔的样式
            if (type == type_hands_out) {
                mHelper.setCommand("splines");
            } else if (type == type_beeline) {
                mHelper.setCommand("line");
            } else if (type == type_rect) {
                mHelper.setCommand("rect");
            } else if (type == type_triangle) {
                mHelper.setCommand("triangle");
            } else if (type == type_circle) {
                mHelper.setCommand("ellipse");
            } else if (type == type_erase) {
                mHelper.setCommand("erase");
            }
            mHelper.setZoomEnabled(false);
            // The line color is read again on every mode change.
            mHelper.setLineColor(PaintColorUtils.getInstance(getActivity()).getClassColor());
        } else {
            if (mHelper != null) {
                mHelper.clearShapes();
                mHelper.eraseView();
                if (mWriteView != null) {
                    mWriteView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a live or paused recorder when the screen is destroyed, then releases the helper.
        // Setting mHelper to null makes onResume skip the rebuild.
        if (recordUtil != null && (recordUtil.isRecording() || isPause)) {
            recordUtil.stop();
            isPause = false;
        }
        if (mHelper != null) {
            mHelper.close();
            mHelper.onDestroy();
            mHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The surface is rebuilt in the existing layer after resume. The command is set to
        // freehand here, then to the selected tool if one is active.
        if (mHelper != null && mWriteView != null) {
            mHelper.close();
            mHelper.createSurfaceView(getActivity(), mWriteView, new Bundle());
            mHelper.setCommand("splines");
            mHelper.setZoomEnabled(false);
            mHelper.setLineColor(PaintColorUtils.getInstance(getActivity()).getClassColor());
            if (selection != 1) {
                onModeChanged(selection);
            }

        }
    }

    /**
     * Parses "M:SS" text into seconds by splitting on the colon, e.g. "05:07" gives 5*60+7 = 307.
     */
    private int paseTime(String time) {
        String ss[] = time.split(":");
        int m = Integer.parseInt(ss[0]);
        int s = Integer.parseInt(ss[1]);
        return m * 60 + s;
    }
}
