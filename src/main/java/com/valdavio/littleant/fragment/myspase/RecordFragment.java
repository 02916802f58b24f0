/*
 * Lets the user record an audio lesson over a PDF, draw on top of it and upload snapshots of the
 * drawing tied to points in the recording. initData shows a cached copy of the PDF or downloads it
 * first, and sets up the chronometer that drives the progress bar and the 20-minute limit. Clicks
 * on the record button move through start, pause and resume on a Record instance. Each save
 * uploads a bitmap and adds a MaterialAttachment with the recording time. Finishing packs the
 * audio path, duration and attachments into a Material for PlayRecordVideoFragment.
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
import com.valdavio.littleant.PDFViewFragment;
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

/**
 * The listeners, chronometer and upload callbacks share the fields below: recordUtil, isPause,
 * isStoring and selection decide which actions are allowed and which drawing tool is restored
 * after a save or resume.
 */
public class RecordFragment extends MBaseFragment implements View.OnClickListener {

	private FrameLayout drawContent;
	private ProgressBar progressBar;
	/**
	 * Elapsed recording time in seconds, set from the chronometer text on each tick and used as
	 * the progress bar value.
	 */
	private int progress = 0;
	private Chronometer cm_recording;
	private LinearLayout ll_record;
	private ImageView record_image;
	private TextView record_text;
	private LinearLayout ll_record_finish;
	private Record recordUtil;
	/**
	 * Arguments key under which newInstance stores the PDF location that onAttach reads back.
	 */
	private static final String PDFPATH = "pdfPath";
	private String pdfPath;
	private String path;
	private PDFViewFragment pdfViewFragment;
	private IViewHelper mHelper;
	private RadioTextGroup draw;
	private RadioTextGroup save;
	/**
	 * Set when an upload builds its request body and cleared when it succeeds or fails; while
	 * true, the record and finish buttons only show a wait message.
	 */
	private boolean isStoring;
	private ViewGroup mWriteView;
	/**
	 * Grows by one entry per successful snapshot upload and is handed whole to the Material in
	 * finishRecording.
	 */
	private List<MaterialAttachment> attachments;
	private int selectId;
	private Chronometer cm_total;
	private String totoltime;
	private boolean isPause;
	/**
	 * Current drawing tool code; 1 means no tool, which hides the drawing layer, and the type_
	 * fields below hold the tool codes.
	 */
	private int selection;
	/**
	 * Tool codes start at 2, so they never clash with 1, the code for the plain arrow.
	 */
	private int type_hands_out = 2;
	private int type_triangle = 3;
	private int type_circle = 4;
	private int type_rect = 5;
	private int type_beeline = 6;
	private int type_erase = 7;

	/**
	 * The path is kept in the arguments rather than a field, so onAttach can read it back from the
	 * Bundle.
	 */
	public static RecordFragment newInstance(String pdfPath) {
		RecordFragment fragment = new RecordFragment();
		Bundle bundle = new Bundle();
		bundle.putString(PDFPATH, pdfPath);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments is non-null here only when the fragment was built through newInstance.
		pdfPath = getArguments().getString(PDFPATH);
	}

	@Override
	protected ViewGroup onCreateActionBar(LayoutInflater inflater,
			ViewGroup container) {
		// The helper and the attachment list are created here, before the content view exists, so
		// the drawing listeners can use them.
		mHelper = ViewFactory.createHelper();
		attachments = new ArrayList<>();
		ViewGroup actionBar = (ViewGroup) inflater.inflate(
				R.layout.ex_in_class_actionbar, null);
		// Most actionbar items are hidden; logo_container stays and acts as the back button
		// handled in onClick.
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
		// 选择画图方式
		draw.setOnCheckedChangedListener(new RadioTextGroup.OnCheckedChangedListener() {

			@Override
			public boolean onRadioClicked(RadioText radio) {
				return false;
			}

			@Override
			public void onSelectedChanged(RadioText radio) {
				// Each radio maps to one tool code, which is stored in selection, set as the
				// radio's tag so the save listener can read it back, and applied through
				// onModeChanged.
				if (radio.getId() == R.id.hands_write) {
					selection = type_hands_out;
					selectId = R.id.hands_write;
					radio.setTag(type_hands_out);
					onModeChanged(type_hands_out);
				} else if (radio.getId() == R.id.triangle) {
					selection = type_triangle;
					selectId = R.id.triangle;
					radio.setTag(type_triangle);
					onModeChanged(type_triangle);
				} else if (radio.getId() == R.id.rect) {
					selection = type_rect;
					selectId = R.id.rect;
					radio.setTag(type_rect);
					onModeChanged(type_rect);
				} else if (radio.getId() == R.id.circle) {
					selection = type_circle;
					selectId = R.id.circle;
					radio.setTag(type_circle);
					onModeChanged(type_circle);
				} else if (radio.getId() == R.id.beeline) {
					selection = type_beeline;
					selectId = R.id.beeline;
					radio.setTag(type_beeline);
					onModeChanged(type_beeline);
				} else if (radio.getId() == R.id.erase) {
					selection = type_erase;
					selectId = R.id.erase;
					radio.setTag(type_erase);
					onModeChanged(type_erase);
				}
			}

			@Override
			public void onSelectedCanceled(RadioText radio) {
				// Cancelling a tool only acts while the drawing layer is showing; it switches back
				// to code 1, which clears and hides the layer.
				if (mWriteView != null && mWriteView.getVisibility() == View.VISIBLE) {
					onModeChanged(1);
					selection = 1;
					draw.clearSelected();
				}
			}
		});

		// 保存图片
		save.setOnCheckedChangedListener(new RadioTextGroup.OnCheckedChangedListener() {

			@Override
			public boolean onRadioClicked(RadioText radio) {
				return false;
			}

			@Override
			public void onSelectedChanged(RadioText radio) {
				if (radio.getId() == R.id.rt_save) {
					// Snapshots are only accepted while recordUtil reports it is recording;
					// otherwise the else branch resets both groups.
					if (recordUtil != null && recordUtil.isRecording()) {
						int save_mode = 1;
						// save_mode takes the tag of the last selected drawing radio, and stays 1
						// when none is selected.
						for (int i = 0; i < draw.getChildCount(); i++) {
							RadioText rdt = (RadioText) draw.getChildAt(i);
							if (rdt.isSelected()) {
								save_mode = (Integer) rdt.getTag();
							}
						}
						final int finalTag = save_mode;
						final Bitmap uploadBitmap;
						// With no visible drawing layer, the whole content frame is captured. While
						// the drawing layer is visible, the helper's own snapshot is uploaded instead.
						if (mWriteView == null || mWriteView.getVisibility() != View.VISIBLE) {
							uploadBitmap = createViewBitmap(drawContent);
						} else {
							uploadBitmap = mHelper.snapshot();
						}
						// The time point is read when save is pressed, not when the upload
						// finishes; for a chronometer text of "03:25" it is 205.
						final int timePoint = paseTime(cm_recording.getText().toString());
						NetWorkUtil.upload(App.UPLOAD_URL_NEW,new NetWorkUtil.SimpleUploadListener() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										draw.setClickable(true);
										ToastUtils.getInstance(getActivity()).show("保存成功");
										UiUtils.log("onSuccess responseInfo.result "+ responseInfo.result);
										MaterialAttachment attachment = new MaterialAttachment();
										// The attachment's time point is the recording clock, in
										// seconds, at the moment the snapshot was taken.
										attachment.setTimePoint(timePoint+"");
										attachment.setPath(responseInfo.result);
										attachments.add(attachment);
										save.clearSelected();
										// The net result of these steps is that the tool in
										// selection is active again; for example, with selection 3
										// and finalTag 3 only onModeChanged(3) runs, and with
										// selection 1 code 1 runs and the drawing is cleared.
										if (selection == 1)
											onModeChanged(1);
										else
											onModeChanged(finalTag);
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
										ToastUtils.getInstance(getActivity()).show("保存图片失败了,请重试");
										// The drawing is kept so it can be saved again.
										save.clearSelected();
									}
									@Override
									public void onRequestParams(
											RequestParams params) {
										// isStoring goes true only here, when the request body is
										// built, so the record and finish buttons are blocked for
										// the whole upload.
										isStoring = true;
										InputStream imageStream = ImageUtils.bitmap2InputStream(uploadBitmap,50);
										try {
											// The stream's available() value is passed as the body
											// length, so the bitmap is compressed fully into the
											// stream before this call.
											params.addBodyParameter("file",imageStream,imageStream.available(),"1.jpg");
											params.addBodyParameter("fileFileName", "1.jpg");
										} catch (IOException e) {
											// If the image cannot be attached, the groups are
											// cleared and the drawing layer is turned off, which
											// also erases the shapes.
											draw.clearSelected();
											save.clearSelected();
											onModeChanged(1);
											UiUtils.log("加载图片失败了");
										}
									}});
					} else {
						isStoring = false;
						ToastUtils.getInstance(mactivity).show("还没有开始录音");
						draw.clearSelected();
						save.clearSelected();
					}
				}
			}

			@Override
			public void onSelectedCanceled(RadioText radio) {
			}
		});
		return actionBar;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater) {
		// The record and finish layouts act as buttons; both clicks go to onClick.
		View contentView = inflater.inflate(R.layout.fragment_record, null);
		drawContent = (FrameLayout) contentView.findViewById(R.id.frameLayout);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		cm_recording = (Chronometer) contentView.findViewById(R.id.cm_recording);
		ll_record = (LinearLayout) contentView.findViewById(R.id.ll_record);
		record_image = (ImageView) contentView.findViewById(R.id.record_image);
		record_text = (TextView) contentView.findViewById(R.id.record_text);
		ll_record_finish = (LinearLayout) contentView.findViewById(R.id.ll_record_finish);
		ll_record.setOnClickListener(this);
		ll_record_finish.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void initData() {
		// The PDF is cached in the save folder under the last segment of pdfPath, and a non-empty
		// cached file is shown without downloading.
		final File file = new File(App.getSaveFolder(), new File(pdfPath).getName());
		if (file.exists() && file.length() > 0) {
			pdfViewFragment = new PDFViewFragment(file.getAbsolutePath());
			replaceFragment(R.id.frameLayout, pdfViewFragment);
		} else {
			// An empty or missing file is deleted first, and deleted again if the download fails,
			// so a broken file is never shown on a later visit.
			file.delete();
            NetWorkUtil.downLoad(this, pdfPath, file.getAbsolutePath(), new NetWorkUtil.SimpleResponseListener() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    pdfViewFragment = new PDFViewFragment(responseInfo.result.getAbsolutePath());
                    replaceFragment(R.id.frameLayout, pdfViewFragment);
                }

                @Override
                public void onFailure() {
                    file.delete();
                }

            });
		}
		// Each new Record created by startRecord writes under this audio folder path.
		final File externalAudioDir = CreateStaticField.getSaveAudiosFolder();
		path = externalAudioDir.getAbsolutePath();
		cm_recording.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// The check compares the default "MM:SS" chronometer text, so the limit fires on
				// the tick that shows exactly 20:00; it fills the bar and stops both the clock and
				// the recorder.
				if ("20:00".equals(chronometer.getText().toString())) {
					progressBar.setProgress(progressBar.getMax());
					chronometer.stop();
					recordUtil.stop();
					ToastUtils.getInstance(mactivity).show("最多只能录20分钟哦");
				} else {
					// Other ticks turn the text into seconds, for example "02:15" gives 2 * 60 +
					// 15 = 135 as the progress value.
					String[] split = chronometer.getText().toString()
							.split(":");
					int m = Integer.parseInt(split[0]);
					int s = Integer.parseInt(split[1]);
					progress = m * 60 + s;
					progressBar.setProgress(progress);
				}
			}
		});
	}

	@Override
	public boolean back() {
		boolean isBack = false;
		if (recordUtil != null && recordUtil.isRecording()) {
			isBack = true;
			ToastUtils.getInstance(getActivity()).show("正在录音");
		}
		return isBack;
	}

	@Override
	public String getTitle(Context context) {
		return "录制微课";
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// The record button cycles through states: no recorder starts one, recording pauses,
		// paused resumes, and any other state means the 20-minute limit stopped it.
		if (vId == R.id.ll_record) {
			if (isStoring) {
				ToastUtils.getInstance(getActivity()).show("正在保存图片中...请稍等");
			} else {
				if (recordUtil == null) {
					isPause = false;
					startRecord();
					record_text.setText("录音中..");
					record_image.setImageResource(R.drawable.image_record_pause);
				} else {
					if (recordUtil.isRecording()) {
						recordUtil.pause();
						isPause = true;
						cm_recording.stop();
						record_text.setText("继续录音");
						record_image
								.setImageResource(R.drawable.image_record_play);
					} else if (isPause) {
						recordUtil.resume();
						isPause = false;
						// Resuming rebuilds the base from the shown text so the clock carries on
						// from where it paused; "01:30" gives 90000 ms, and the base becomes now
						// minus 90000.
						Double m = Double.parseDouble(cm_recording.getText()
								.toString().split(":")[0]);
						Double s = Double.parseDouble(cm_recording.getText()
								.toString().split(":")[1]);
						Double temp = (m * 60 + s) * 1000;
						cm_recording
								.setBase((long) (SystemClock.elapsedRealtime() - temp));
						cm_recording.start();
						record_text.setText("录音中..");
						record_image
								.setImageResource(R.drawable.image_record_pause);
					} else {
						ToastUtils.getInstance(mactivity).show("最多只能录20分钟哦");
					}
				}
			}
		} else if (vId == R.id.ll_record_finish) { // 结束录制
			if (isStoring) {
				ToastUtils.getInstance(getActivity()).show("正在保存图片中...请稍等");
			} else {
				finishRecording();
			}
		} else if (vId == R.id.logo_container) {
			if (mWriteView != null) {
				if (mWriteView.getVisibility() == View.VISIBLE) {
					onModeChanged(1);
					selection = 1;
					draw.clearSelected();
				} else {
					if (recordUtil != null) {
						if (recordUtil.isRecording()) {
							ToastUtils.getInstance(getActivity()).show("正在录音");
						} else{
							finish();
						}
					}else{
						finish();
					}
				}
			} else {
				if (recordUtil != null) {
					if (recordUtil.isRecording()) {
						ToastUtils.getInstance(getActivity()).show("正在录音");
					} else{
						finish();
					}
				}else{
					finish();
				}
			}
		}
	}

	/**
	 * Each start makes a new Record and resets the bar and the chronometer base to the current
	 * time, so timing begins at 00:00.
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
	 * Stops the recorder if it is recording or paused, reads the duration in seconds from the
	 * chronometer text, and opens the playback fragment. When that fragment is destroyed it
	 * finishes this one too.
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
			startFragment(new PlayRecordVideoFragment(material) {
				@Override
				public void onDestroy() {
					super.onDestroy();
					RecordFragment.this.finish();
				}
			});
		}
	}

	/**
	 * Stops the recorder, resets the bar and clock, and drops recordUtil, so the next record click
	 * starts a new recording through startRecord.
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

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	/**
	 * Code 1 turns drawing off; each tool code turns the layer on with that command. Any other
	 * value changes nothing.
	 */
	private void onModeChanged(int index) {
		if (index == 1) {// 正常箭头
			changeCutMode(true);
			changeHandsWriteMode(false, 0);
		} else if (index == type_hands_out) { // 画笔
			changeCutMode(false);
			changeHandsWriteMode(true, type_hands_out);
		} else if (index == type_rect) { // 画矩形
			changeCutMode(false);
			changeHandsWriteMode(true, type_rect);
		} else if (index == type_circle) { // 画圆
			changeCutMode(false);
			changeHandsWriteMode(true, type_circle);
		} else if (index == type_triangle) { // 画三角形
			changeCutMode(false);
			changeHandsWriteMode(true, type_triangle);
		} else if (index == type_beeline) { // 画直线
			changeCutMode(false);
			changeHandsWriteMode(true, type_beeline);
		} else if (index == type_erase) { // 橡皮擦
			changeCutMode(false);
			changeHandsWriteMode(true, type_erase);
		}
	}

	private void changeCutMode(boolean isMoveMode) {
	}

	/**
	 * On the first activation the overlay FrameLayout is added on top of the PDF and the helper
	 * builds its surface in it; later activations show it again and bring it to the front.
	 */
	private void changeHandsWriteMode(boolean isCurleMode, int index) {
		if (isCurleMode) {
			if (mWriteView == null) {
				mWriteView = new FrameLayout(getActivity());
				drawContent.addView(mWriteView);
				mHelper.createSurfaceView(getActivity(), mWriteView,new Bundle());
			} else {
				mWriteView.setVisibility(View.VISIBLE);
				mWriteView.bringToFront();
			}
			if (index == type_hands_out) {
				mHelper.setCommand("splines");// 画曲线
			} else if (index == type_beeline) {
				mHelper.setCommand("line");// 画直线
			} else if (index == type_rect) {
				mHelper.setCommand("rect");// 画矩形
			}  else if (index == type_triangle) {
				mHelper.setCommand("triangle");// 画三角形
			} else if (index == type_circle) {
				mHelper.setCommand("ellipse");// 画圆形
			} else if (index == type_erase) {
				mHelper.setCommand("erase");
			}
			// Zoom is turned off and the line color is set again on every activation.
			mHelper.setZoomEnabled(false);// 设置不允许缩放
			mHelper.setLineColor(PaintColorUtils.getInstance(getActivity()).getClassColor());// 设置颜色
		} else if (mHelper != null) {
			mHelper.clearShapes();
			mHelper.eraseView();
			if (mWriteView != null)
				mWriteView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pdfViewFragment != null) {
			// commitAllowingStateLoss avoids the exception that commit throws once the activity
			// state has been saved, which can already be the case during onDestroy.
			getFragmentManager().beginTransaction().remove(pdfViewFragment)
					.commitAllowingStateLoss();
			pdfViewFragment = null;
		}
		// The helper is closed and set to null, so later null checks, such as the one in onResume,
		// skip it.
		if (mHelper != null) {
			mHelper.close();
			mHelper.onDestroy();
			mHelper = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The drawing surface is rebuilt on each resume. The command is reset to curves, then to
		// the selected tool if one is active.
		if (mHelper != null && mWriteView != null) {
			mHelper.close();
			mHelper.createSurfaceView(getActivity(), mWriteView, new Bundle());
			mHelper.setCommand("splines");// 画曲线
			mHelper.setZoomEnabled(false);// 设置不允许缩放
			mHelper.setLineColor(PaintColorUtils.getInstance(getActivity()).getClassColor());// 设置颜色
			// With selection 1 the layer keeps the plain curves command set above.
			if (selection != 1) {
				onModeChanged(selection);
			}
		}
	}

	/**
	 * Converts the chronometer's "MM:SS" text to seconds; "12:05" gives 725. Text without a colon,
	 * or with parts that are not numbers, throws.
	 */
	private int paseTime(String time) {
		String[] split = time.split(":");
		int m = Integer.parseInt(split[0]);
		int s = Integer.parseInt(split[1]);
		return m * 60 + s;
	}
}
