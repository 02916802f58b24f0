/*
 * Bridges a WebView page to native Android screens. A page either calls the individual
 * @JavascriptInterface methods directly, or passes callHandler a JSON object holding method,
 * callbackId and errorbackId; onJsHandler then dispatches on that method name. Replies go back to
 * the page as "javascript:Bridge.cb.<id>('...')" URLs loaded into the host fragment. Most handlers
 * open fragments, dialogs or activities from the single host fragment, and UI work is handed to
 * mBaseFragment.post. State shared across calls is the last stored callback, two reused dialogs
 * and a password flag.
 */
package com.valdavio.littleant.javascript.inf;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.AdminRoleGroupFragment;
import com.valdavio.littleant.App;
import com.valdavio.littleant.AudioBroseFragment;
import com.valdavio.littleant.CheckShareCloudFragment;
import com.valdavio.littleant.CloudMoveFragment;
import com.valdavio.littleant.FileChooseActivity;
import com.valdavio.littleant.KnowledgeCheckMaterialFragment;
import com.valdavio.littleant.KnowledgeRecourseMoveFragment;
import com.valdavio.littleant.LiveInfoPlayerMultiFragment;
import com.valdavio.littleant.MDPlayerFragment;
import com.valdavio.littleant.MySelfSpaceFragment;
import com.valdavio.littleant.NewMessageSendFragment;
import com.valdavio.littleant.NoActionWebViewFragment;
import com.valdavio.littleant.NotesPhotoFragment;
import com.valdavio.littleant.PDFViewFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RecordPlayFragment;
import com.valdavio.littleant.SchoolFrameworkFragment;
import com.valdavio.littleant.SelectContactsFragment;
import com.valdavio.littleant.StudentChangePasswordFragment;
import com.valdavio.littleant.StudentSelfSpaceFragment;
import com.valdavio.littleant.TaskListFragment;
import com.valdavio.littleant.TeacherChangePassWordFragment;
import com.valdavio.littleant.TeacherElearningReviewFragment;
import com.valdavio.littleant.TeacherFoundPassWordFragment;
import com.valdavio.littleant.TopicSendFragment;
import com.valdavio.littleant.TopicVagueDoHomeWorkFragment;
import com.valdavio.littleant.UserChatFragment;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.RecordGuiJiFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.MaterialAttachment;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.qrcodesacn.CaptureActivity;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class JSInterface {
	// JS回调函数缓存
	private JsHandlerCallback jsCallback;
	/**
	 * Host for every navigation, dialog and loading indicator. Several methods only act when it is
	 * a WebViewFragment. callHandler's replies cast it to WebViewFragment without checking, so
	 * that path needs a WebViewFragment host.
	 */
	private BaseFragment mBaseFragment;
	/**
	 * Picture/file chooser dialog. It is created once in showPopupWindow and reused on later
	 * calls, but it gets a fresh content view each time.
	 */
	private AlertDialog dialog;
	/**
	 * Written by playVideoJSON before posting and read inside the posted Runnable. A second
	 * playVideoJSON call that lands before the first Runnable runs changes what the first one
	 * sees.
	 */
	private boolean isHasPassWord;
	/**
	 * Bound to the Looper of the thread that constructs this object. It carries the callHandler
	 * reply hop and the delayed task-list launch in downLoad.
	 */
	private Handler mHadler = new Handler();
	/**
	 * Share-target dialog, created lazily and reused by showShareDialog like dialog above.
	 */
	private AlertDialog shareCloudFileDialog;

	public JSInterface(BaseFragment fragment) {
		this.mBaseFragment = fragment;
	}

	/**
	 * Posting lets a page on the bridge thread raise the host's loading dialog.
	 */
	@JavascriptInterface
	public void showLoading() {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				mBaseFragment.showLoadingDialog();
			}
		});
	}

	/**
	 * Only the exact string "false" selects showLoadingDialog(false). Any other value, such as
	 * "true" or "", uses the default overload. A null argument throws inside the Runnable.
	 */
	@JavascriptInterface
	public void showLoading(final String cancelAble) {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				if (cancelAble.equals("false")) {
					mBaseFragment.showLoadingDialog(false);
				} else {
					mBaseFragment.showLoadingDialog();
				}
			}
		});

	}

	@JavascriptInterface
	public void dismissLoading() {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				mBaseFragment.dismissLoadingDialog();
			}
		});

	}

	/**
	 * Shows the toast directly from the calling thread, without posting.
	 */
	@JavascriptInterface
	public void showMessage(final String message) {
		ToastUtils.getInstance(mBaseFragment.getActivity()).show(message);
	}

	/**
	 * Caches audio by the URL's last path segment in the audio folder. For example,
	 * ".../a/b/voice.amr" maps to voice.amr, so two URLs ending in the same file name share one
	 * cached file.
	 */
	@JavascriptInterface
	public void playAudio(final String url) {
		final File file = new File(App.getSaveAudiosFolder(), new File(url).getName());
		// A cached copy is played straight away with no network request. Only the file's existence
		// is checked, not its length.
		if (file.exists()) {
			startAudio(url);
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// The same derived file is both the download target and the file startAudio later
			// reopens by name.
			httpUtils.download(url, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
				@Override
				public void onStart() {
					super.onStart();
					showLoading();
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					dismissLoading();
					startAudio(url);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// The target file is deleted on failure so the exists() check above does not
					// later treat a partial download as cached.
					dismissLoading();
					file.delete();
				}
			});
		}

	}

	/**
	 * Expects a Material JSON. The first attachment's path alone decides the player type; an empty
	 * attachment list opens nothing.
	 */
	@JavascriptInterface
	public void playVideoM(String jsonObject) {
		final Material material = JSON.parseObject(jsonObject, Material.class);

		List<MaterialAttachment> attachements = material.getAttachements();
		if (attachements.size() > 0) {

			String path = attachements.get(0).getPath();
			// This is a substring test, so "clip.mp4?token=x" still counts as video.
			if (path.contains(".mp4") || path.contains(".flv") || path.contains(".m3u8")) {
				// Collects every attachment path with a video extension, skipping null paths and
				// other formats. The multi-player receives them in attachment order.
				final List<String> paths = new ArrayList<>();
				for (MaterialAttachment attachement : attachements) {
					String attachementPath = attachement.getPath();
					if (attachementPath != null && (attachementPath.contains(".mp4") || attachementPath.contains(".flv")
							|| attachementPath.contains(".m3u8")))
						paths.add(attachementPath);
				}
				mBaseFragment.post(new Runnable() {
					@Override
					public void run() {
						mBaseFragment.startFragment(new LiveInfoPlayerMultiFragment(paths, material.getName()));
					}
				});
			} else {
				// Used when the first attachment is not a recognised video, for example a ".mp3"
				// path. The whole Material goes to the player.
				mBaseFragment.post(new Runnable() {
					@Override
					public void run() {
						mBaseFragment.startFragment(new RecordPlayFragment(material));
					}
				});
			}
		}

	}

	/**
	 * 老师，学生播放直播互动，执行播放视频命令
	 * 
	 * @param jsonObject
	 *            服务返回的live_info
	 */
	@JavascriptInterface
	public void playVideoJSON(String jsonObject) {
		// A null or empty password counts as no password; any other string means a password is
		// required.
		final LiveInfo liveInfo = JSON.parseObject(jsonObject, LiveInfo.class);
		if (liveInfo.getPassword() == null || "".equals(liveInfo.getPassword())) {
			isHasPassWord = false;
		} else {
			isHasPassWord = true;
		}
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				// Compares the live owner's id with the logged-in user's id. A match skips the
				// password check entirely, so the owner always enters directly.
				if (liveInfo.getUser().getColUid() == App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid()) {
					mBaseFragment.startFragment(new TeacherElearningReviewFragment(liveInfo.getVid(), liveInfo.getTitle()));
				} else {
					// Non-owners of a protected live get showEditDialog. They only reach the
					// player after typing the exact password there.
					if (isHasPassWord == true) {
						// 有密码弹出对话框
						showEditDialog(liveInfo);
					} else {
						mBaseFragment.startFragment(new TeacherElearningReviewFragment(liveInfo.getVid(), liveInfo.getTitle()));
					}
				}

			}
		});

	}

	/**
	 * Builds a numeric password prompt for a live. It starts TeacherElearningReviewFragment only
	 * when the trimmed input equals liveInfo.getPassword(). It must run where dialogs can be
	 * shown; playVideoJSON calls it from its posted Runnable.
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void showEditDialog(final LiveInfo liveInfo) {
		AlertDialog.Builder build = new AlertDialog.Builder(mBaseFragment.getActivity());
		final AlertDialog dialog = build.create();

		View dialogView = LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.edit_dialog_layout, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		title.setText(ResUtils.getString(R.string.please_enter_the_password_for_this_live));
		dialog.setView(dialogView);

		final EditText dialog_edit = (EditText) dialogView.findViewById(R.id.edit_message);
		// TYPE_CLASS_NUMBER shows a numeric keyboard, so passwords containing letters cannot be
		// typed here.
		dialog_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		View edit_cancel = dialogView.findViewById(R.id.edit_cancel);
		edit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Caps the input at 6 characters. Whenever the text grows past 6, the character just
		// before the cursor is removed.
		TextWatcher mTextWatcher = new TextWatcher() {
			private CharSequence temp;// 当前文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = dialog_edit.getSelectionStart();
				editEnd = dialog_edit.getSelectionEnd();
				// temp is set in onTextChanged, which Android calls before afterTextChanged, so it
				// holds the text after the edit.
				if (temp.length() > 6) {
					ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.you_entered_the_limit));
					// Example: with 6 characters entered and a 7th typed at the end, the cursor is
					// at 7. delete(6, 7) removes that character, and the cursor is restored to 6.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart - 1;
					// setText re-enters this watcher, but the text is now 6 long, so the length
					// check fails and there is no recursion.
					dialog_edit.setText(s);
					dialog_edit.setSelection(tempSelection);
				}
			}
		};
		dialog_edit.addTextChangedListener(mTextWatcher);

		View sure = dialogView.findViewById(R.id.edit_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed before comparing, so surrounding spaces do not count
				// against the password.
				String fenshu = dialog_edit.getText().toString().trim();
				if (!fenshu.equals("")) {

					if (fenshu.equals(liveInfo.getPassword())) {
						dialog.dismiss();
						mBaseFragment.startFragment(new TeacherElearningReviewFragment(liveInfo.getVid(), liveInfo.getTitle()));
					} else {
						// A wrong password clears the field and keeps the dialog open for another
						// attempt.
						dialog_edit.setText("");
						ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.password_error_please_re_enter));
					}
				} else {
					ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.enter_the_live_password));
				}

			}
		});

		dialog.show();
	}

	/**
	 * Opens a full-screen, action-bar-free image viewer as a content fragment. A tap anywhere on
	 * the image closes it.
	 */
	@JavascriptInterface
	public void showImage(final String url) {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				mBaseFragment.addContentFragment(new BaseFragment() {

					private PhotoView photoView;

					@Override
					public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
						ViewGroup root = (ViewGroup) inflater.inflate(R.layout.image_show_layout, container, false);
						photoView = (PhotoView) root.findViewById(R.id.photo_view);
						return root;
					}

					@Override
					protected void onActivityPrepared(Bundle savedInstanceState) {
						// photoView was assigned in onCreateContentView, which has to run before
						// this point. The finish() called inside the listener is the anonymous
						// fragment's own method, not JSInterface.finish.
						photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
							@Override
							public void onViewTap(View arg0, float arg1, float arg2) {
								finish();
							}
						});
						App.getInstance(getActivity()).getBitmapUtils().display(photoView, url);
					}

					@Override
					protected boolean hasActionBar() {
						return false;
					}
				});
			}
		});

	}

	/**
	 * url is a '#'-joined list. For example, "a.jpg#b.jpg" with currentUrl "b.jpg" opens
	 * NotesPhotoFragment over [a.jpg, b.jpg], presumably starting at b.jpg.
	 */
	@JavascriptInterface
	public void showImage(final String url, final String currentUrl) {
		String[] split = url.split("#");
		final ArrayList<String> urlStrings = new ArrayList<>();
		for (int i = 0; i < split.length; i++) {
			urlStrings.add(split[i]);
		}
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				mBaseFragment.addContentFragment(new NotesPhotoFragment(urlStrings, currentUrl));
			}
		});

	}

	/**
	 * Despite the name, URLs ending exactly in ".mp4" or ".flv" go to the video player. Everything
	 * else is downloaded and shown as a PDF.
	 */
	@JavascriptInterface
	public void showPdf(final String pdfUrl) {
		// Uses endsWith, unlike the contains test in playVideoM, so "x.mp4?t=1" is treated as a
		// PDF here.
		if (pdfUrl.endsWith(".mp4") || pdfUrl.endsWith(".flv")) {
			playVideo(pdfUrl);
		} else {
			mBaseFragment.post(new Runnable() {
				@Override
				public void run() {
					downloadAndOpenPdf(pdfUrl);
				}
			});
		}

	}

	/**
	 * Starts the player directly from the calling thread, without mBaseFragment.post.
	 */
	@JavascriptInterface
	public void playVideo(String videoPath) {
		mBaseFragment.startFragment(new MDPlayerFragment(videoPath, "播放视频"));
	}

	@JavascriptInterface
	public void finish() {
		Log.d("xgw2", "finish");
		mBaseFragment.finish();
	}

	/**
	 * Both finishForRefresh and finishForExecute do nothing when the host is not a
	 * WebViewFragment.
	 */
	@JavascriptInterface
	public void finishForRefresh() {
		if (mBaseFragment instanceof WebViewFragment) {
			((WebViewFragment) mBaseFragment).finishForRefresh();
		}
	}

	@JavascriptInterface
	public void finishForExecute(String cmd) {
		if (mBaseFragment instanceof WebViewFragment) {
			((WebViewFragment) mBaseFragment).finishForExecute(cmd);
		}
	}

	/**
	 * Replaces the current page. A NoActionWebViewFragment host is replaced by another
	 * NoActionWebViewFragment; any other host is replaced by a WebViewFragment. Nothing happens if
	 * the fragment is detached and getActivity() is null.
	 */
	@JavascriptInterface
	public void finishForNewPage(String url) {
		Log.d("xgw2", "finishForNewPage");
		BaseActivity activity = (BaseActivity) mBaseFragment.getActivity();
		if (activity != null) {
			// The activity reference is captured before finish(), so the new page can still be
			// started after the host is gone.
			if (mBaseFragment instanceof NoActionWebViewFragment) {
				mBaseFragment.finish();
				activity.startFragment(new NoActionWebViewFragment(url));
			} else {
				mBaseFragment.finish();
				activity.startFragment(new WebViewFragment(url));
			}
		}
	}

	/**
	 * Only the exact string "true" enables sharing; any other value disables it. Hosts other than
	 * WebViewFragment ignore the call.
	 */
	@JavascriptInterface
	public void setShareAble(final String shareAble) {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				if (shareAble.equals("true")) {
					if (mBaseFragment instanceof WebViewFragment) {
						((WebViewFragment) mBaseFragment).setShareAble(true);
					}
				} else {

					if (mBaseFragment instanceof WebViewFragment) {
						((WebViewFragment) mBaseFragment).setShareAble(false);
					}

				}

			}
		});

	}

	/**
	 * Closes the page and then broadcasts action "badgeBroadCast" with the given vid under
	 * "open_class". Whatever receiver handles it does the joining.
	 */
	@JavascriptInterface
	public void teacherJoinClass(String vid) {
		Intent intent = new Intent("badgeBroadCast");
		intent.putExtra("open_class", vid);
		mBaseFragment.finish();
		App.getInstance(App.getContext()).sendBroadcast(intent);
	}

	/**
	 * Same rule as setShareAble: only "true" enables refresh, any other value disables it, and
	 * only a WebViewFragment host is affected.
	 */
	@JavascriptInterface
	public void setRefreshAble(final String refreshAble) {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				if (refreshAble.equals("true")) {
					if (mBaseFragment instanceof WebViewFragment) {
						((WebViewFragment) mBaseFragment).setRefreshAble(true);
					}

				} else {
					if (mBaseFragment instanceof WebViewFragment) {
						((WebViewFragment) mBaseFragment).setRefreshAble(false);
					}
				}
			}
		});

	}

	/**
	 * The screen only opens when the host is a WebViewFragment; otherwise the call is silently
	 * dropped.
	 */
	@JavascriptInterface
	public void showSubjectWeikeMaterials(final String subjectId) {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				if (mBaseFragment instanceof WebViewFragment) {
					mBaseFragment.startFragment(new KnowledgeCheckMaterialFragment(subjectId));
				}
			}
		});
	}

	/**
	 * Same host check as showSubjectWeikeMaterials, but it opens RecordGuiJiFragment for the
	 * subject.
	 */
	@JavascriptInterface
	public void addSubjectWeikeMaterialInput(final String subjectId) {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				if (mBaseFragment instanceof WebViewFragment) {
					mBaseFragment.startFragment(RecordGuiJiFragment.newInstance(subjectId));
				}
			}
		});
	}

	/**
	 * Caches PDFs in the save folder under the URL's last path segment. It opens the cached copy
	 * if that copy is non-empty; otherwise it downloads first and opens the file only after
	 * checking the result.
	 */
	private void downloadAndOpenPdf(String pdfPath) {
		final HttpUtils http = new HttpUtils();
		File savePath = App.getSaveFolder();
		if (!savePath.exists()) {
			savePath.mkdirs();
		}
		final File pdfFile = new File(savePath, new File(pdfPath).getName());
		// A zero-length file counts as missing and is downloaded again rather than opened.
		if (pdfFile.exists() && pdfFile.length() > 0) {
			PDFViewFragment fg = new PDFViewFragment(pdfFile.getAbsolutePath()) {
				@Override
				protected boolean hasActionBar() {
					return true;
				}

				@Override
				public String getTitle(Context context) {
					return ResUtils.getString(R.string.content_view);
				}
			};
			mBaseFragment.startFragment(fg);
		} else {
			// Overwrites the existing target path, so a leftover empty file from the check above
			// is replaced.
			http.download(pdfPath, pdfFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {
				@Override
				public void onStart() {
					showLoading();
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					dismissLoading();
					// Even a "successful" response is rejected if it has no file, or a missing or
					// empty one. The target is then deleted so a later call retries.
					if (responseInfo == null || responseInfo.result == null || !responseInfo.result.exists() || responseInfo.result.length() <= 0) {
						pdfFile.delete();
						ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.sorry_failed_to_load));
					} else {
						mBaseFragment.startFragment(new PDFViewFragment(responseInfo.result.getAbsolutePath()) {
							@Override
							protected boolean hasActionBar() {
								return true;
							}

							@Override
							public String getTitle(Context context) {
								return context.getString(R.string.content_view);
							}
						});
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dismissLoading();
					pdfFile.delete();
					ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.sorry_failed_to_load));
				}
			});
		}
	}

	/**
	 * Rebuilds the cache path from the URL the same way playAudio does, then plays it through the
	 * shared AudioPlayer singleton. Only an error surfaces to the user, as a toast.
	 */
	private void startAudio(final String url) {
		mBaseFragment.post(new Runnable() {
			@Override
			public void run() {
				AudioPlayer.getInstance().startPlay(new File(App.getSaveAudiosFolder(), new File(url).getName()).getAbsolutePath(),
						new AudioPlayer.AudioPlayListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onError() {
								ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.failed_to_get_the_source_file));
							}

							@Override
							public void onComplete() {

							}
						});
			}
		});

	}

	/**
	 * Routes password recovery and change by action ("find" or "change") and user type ("STUD" or
	 * "TEAC"). The current page is finished first in every case. Any other action or type leaves
	 * the user with no new page.
	 */
	@JavascriptInterface
	public void findOrChangePass(String account, String machine, String uType, String action) {
		BaseActivity baseActivity = mBaseFragment.getBaseActivity();
		if (baseActivity != null) {
			mBaseFragment.finish();
			// "find" passes the account through; "change" for students passes an empty account,
			// since the user is already known.
			if ("find".equals(action)) {
				if (uType.equals("STUD")) {
					baseActivity.startFragment(new StudentChangePasswordFragment(true, account));
				} else if (uType.equals("TEAC")) {
					baseActivity.startFragment(new TeacherFoundPassWordFragment(account));
				}
			} else if ("change".equals(action)) {
				if (uType.equals("STUD")) {
					baseActivity.startFragment(new StudentChangePasswordFragment(false, ""));
				} else if (uType.equals("TEAC")) {
					baseActivity.startFragment(new TeacherChangePassWordFragment());
				}
			}
		}

	}

	/**
	 * Entry point for named calls. data must be a JSON object with "method", plus optional
	 * "callbackId" and "errorbackId", and any arguments at the top level. The same object is
	 * handed whole to onJsHandler.
	 */
	@JavascriptInterface
	public void callHandler(String data) {
		JSONObject object = JSON.parseObject(data);
		final String method = object.getString("method");
		final String callbackId = object.getString("callbackId");
		final String errorbackId = object.getString("errorbackId");
		// Any exception from dispatch is reported through errorbackId, including an unknown method
		// or a bad argument such as a non-numeric shareId. When errorbackId is null it is
		// swallowed.
		try {
			onJsHandler(method, object, new JsHandlerCallback() {
				@Override
				public void onResponse(final String response) {
					Log.d("kk", "to-----Response: " + response);
					// Without a callbackId the reply is dropped. The callback only fires when
					// responseCallBack is invoked later.
					if (callbackId != null) {
						// The reply hops through mHadler before mBaseFragment.post, so it is
						// delivered on the handler's Looper even when onResponse is called from
						// another thread.
						mHadler.post(new Runnable() {

							@Override
							public void run() {
								mBaseFragment.post(new Runnable() {
									@Override
									public void run() {
										((WebViewFragment) mBaseFragment).loadUrl("javascript:Bridge.cb." + callbackId + "('" + escapeJs(response) + "');");
									}
								});
							}
						});

					}
				}
			});
		} catch (final Exception e) {
			// The exception message goes through escapeJs; a null message becomes the JS literal
			// null, not the string "null".
			if (errorbackId != null) {
				mBaseFragment.post(new Runnable() {
					@Override
					public void run() {
						((WebViewFragment) mBaseFragment).loadUrl("javascript:Bridge.cb." + errorbackId + "('" + escapeJs(e.getMessage()) + "');");
					}
				});
			}
		}
	}

	/**
	 * 转义文本，使其可安全放入JS单引号字符串中
	 */
	private static String escapeJs(String text) {
		// Returning the bare token "null" inside the surrounding quotes yields the string 'null'
		// on the JS side.
		if (text == null) {
			return "null";
		}
		// Escapes text so it can sit between single quotes in a javascript: URL without ending the
		// literal or the line.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Backslashes are doubled first, so "a\b" stays a\b in JS instead of starting an
			// escape.
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 按方法名分发JS调用
	 * 
	 * @param method
	 *            方法
	 * @param data
	 *            参数
	 * @param jsCallback
	 *            js回调函数
	 * @throws Exception
	 *             没有对应的处理逻辑时抛出
	 */
	protected void onJsHandler(String method, JSONObject data, JsHandlerCallback jsCallback) throws Exception {
		// Dispatches on exact, case-sensitive method names. An unmatched name throws, and
		// callHandler turns that into an errorback.
		Log.d("xgw2", "method:" + method);
		// Stored before dispatch, so every call, even a failing one, replaces the previously saved
		// callback. Only the latest caller can receive a responseCallBack.
		saveCallBack(jsCallback);
		if ("showCloudFileShare".equals(method)) {
			Object obj = data.get("shareId");
			// shareId may arrive as a number or a string. Going through String.valueOf accepts
			// both; for example, 12 or "12" gives 12. A missing id becomes "null" and throws
			// NumberFormatException.
			Long id = Long.valueOf(String.valueOf(obj));
			getCloudFileShareInfo(id);
		} else if ("operateStructure".equals(method)) {
			startStructureFragment();
		} else if ("operateStructureRole".equals(method)) {
			mBaseFragment.startFragment(new AdminRoleGroupFragment());
		} else if ("openNewPage".equals(method)) {
			openNewPager(data);
		} else if ("selectPictures".equals(method)) {
			showSelectPicturesOrFileDialog();
		} else if ("setRefreshAble".equals(method)) {
			String refreshAble = data.getString("refreshAble");
			setRefreshAble(refreshAble);
		} else if ("playAudio".equals(method)) {
			String url = data.getString("url");
			playAudio(url);
		} else if ("showImage".equals(method)) {
			String url = data.getString("url");
			String currentUrl = data.getString("currentUrl");
			showImage(url, currentUrl);
		} else if ("playVideo".equals(method)) {
			String videoPath = data.getString("videoPath");
			playVideo(videoPath);
		} else if ("showPdf".equals(method)) {
			String pdfUrl = data.getString("pdfUrl");
			showPdf(pdfUrl);
		} else if ("setShareAble".equals(method)) {
			String shareAble = data.getString("shareAble");
			setShareAble(shareAble);
		} else if ("selectUser".equals(method)) {
			String user = data.getString("user");
			enterUserInfo(user);
		} else if ("selectGroup".equals(method)) {
			String chatGroup = data.getString("group");
			enterChatGroup(chatGroup);
		} else if ("closeSearch".equals(method)) {
			closeSearch();
		} else if ("finishForRefresh".equals(method)) {
			finishForRefresh();
		} else if ("finishForExecute".equals(method)) {
			String cmd = data.getString("cmd");
			finishForExecute(cmd);
		} else if ("finish".equals(method)) {
			finish();
		} else if ("isLocationServiceOpened".equals(method)) {
			locationService();
		} else if ("setBackAsk".equals(method)) {
			Boolean ask = data.getBoolean("ask");
			String askInfo = data.getString("askInfo");
			setBackAsk(ask, askInfo);
		} else if ("singleChoice".equals(method)) {
			startSingleChoice(data);
		} else if ("shortAnswer".equals(method)) {
			startShortAnswer(data);
		} else if ("trueOrFalse".equals(method)) {
			startJudgeSubject(data);
		} else if ("multipleChoice".equals(method)) {
			startMultipleChoice(data);
		} else if ("useQuestion".equals(method)) {
			String subjectIds = data.getString("subjectIds");
			mBaseFragment.startFragment(new KnowledgeRecourseMoveFragment(null, subjectIds, "", "", 1));
		} else if ("singleChoiceInCloud".equals(method)) {
			startSingleChoiceCloud(data);
		} else if ("shortAnswerInCloud".equals(method)) {
			startShortAnswerCloud(data);
		} else if ("trueOrFalseInCloud".equals(method)) {
			startJudgeSubjectCloud(data);
		} else if ("multipleChoiceInCloud".equals(method)) {
			startMultipleChoiceCloud(data);
		} else if ("goBackWeb".equals(method)) {
			goBackWeb(data);
		} else if ("arrangementWork".equals(method)) {
			arrangementWork(data);
		} else if ("callBackSubjectsId".equals(method)) {
			callBackSubjectsId();
		} else if ("pushSubjects".equals(method)) {
			pushSubject(data);
		} else if ("saveFile".equals(method)) {
			saveCloudFile(data);
		} else if ("downLoadFile".equals(method)) {
			downLoadCloudFile(data);
		} else if ("playMP3".equals(method)) {
			playMP3(data);
		} else if ("ringBinding".equals(method)) {
			saoBindingErWeiMa();
		} else if ("viewGroupInformation".equals(method)) {
			checkGroupInfo(data);
		} else if ("updateChatGroupName".equals(method)) {
			updateChatGroupName(data);
		} else if ("delChatGroupMember".equals(method)) {
			delChatGroupMember(data);
		} else if ("delGroupPerson".equals(method)) {
			delGroupPerson(data);
		} else if ("addGroupPerson".equals(method)) {
			addGroupPerson(data);
		} else if ("changeOwener".equals(method)) {
			changeOwener(data);
		} else if ("toGroupChat".equals(method)) {
			createChatGroup(data);
		} else if ("uploadClassDemeanor".equals(method)) {
			textUploadPic();
		} else if ("shareCloudFile".equals(method)) {
			showShareDialog(data);
		} else if ("getAbCode".equals(method)) {
			getAbCode(data);
		} else if ("gotoNFCbyKK".equals(method)) {
			gotoNFC(data);
		} else if ("waterDetailMethod".equals(method)) {
			waterDetailMethod(data);
		} else if ("uploadVideo".equals(method)) {
			uploadVideo();
		} else if ("uploadAttechment".equals(method)) {
			uploadAttechment();
		} else {
			// The message contains the method name and is what errorbackId receives.
			throw new Exception("没有找到" + method + "处理逻辑！");
		}
	}

	/**
	 * Opens the file chooser limited to office document types. The result returns to the host's
	 * onActivityResult with request code 1, the same code as uploadVideo and the file option in
	 * showPopupWindow.
	 */
	private void uploadAttechment() {
		Intent intent = new Intent(mBaseFragment.getActivity(), FileChooseActivity.class);
		intent.putExtra("key_publish", 200);
		intent.putExtra("chooseFileName", "上传");
		intent.putExtra("isHasPhoto", false);
		intent.putExtra("file_filter", "pdf,doc,docx,ppt,pptx,xls,xlsx");
		mBaseFragment.startActivityForResult(intent, 1);
	}

	/**
	 * Same chooser setup as uploadAttechment, with only the video extensions mp4, f4v and 3gp
	 * allowed.
	 */
	private void uploadVideo() {
		Intent intent = new Intent(mBaseFragment.getActivity(), FileChooseActivity.class);
		intent.putExtra("key_publish", 200);
		intent.putExtra("chooseFileName", "上传");
		intent.putExtra("isHasPhoto", false);
		intent.putExtra("file_filter", "mp4,f4v,3gp");
		mBaseFragment.startActivityForResult(intent, 1);
	}

	/**
	 * Reads "id" and "tId" from the call data and opens TopicVagueDoHomeWorkFragment with them.
	 */
	private void waterDetailMethod(JSONObject data) {
		String id = data.getString("id");
		String tid = data.getString("tId");
		mBaseFragment.startFragment(new TopicVagueDoHomeWorkFragment(id, tid));
	}

	public void getAbCode(JSONObject data) {

	}

	public void gotoNFC(JSONObject data) {

	}

	/**
	 * Creates a share on the server for the comma-joined "ids", then builds a share link. The link
	 * is sent either to chosen contacts or to a topic post, depending on isShareToTopic.
	 */
	private void shareCloudFile(final boolean isShareToTopic, JSONObject jsonObject) {
		String ids = jsonObject.getString("ids");
		final String name = jsonObject.getString("name");
		WebService.getInsance(mBaseFragment.getActivity()).share(new ObjectRequest<Integer, QXResponse<Integer>>() {

			@Override
			public void onRequestStart() {
				super.onRequestStart();
				mBaseFragment.showLoadingDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mBaseFragment.dismissLoadingDialog();
				ToastUtils.getInstance(mBaseFragment.getActivity()).show(error.getMessage());
			}

			@Override
			public void onResponse(QXResponse<Integer> response) {
				super.onResponse(response);
				mBaseFragment.dismissLoadingDialog();
				// Example: a share result of 42 and a login uid of 7 give MOBILE_SHARE_URL +
				// "?shareId=42&userId=7".
				final String url = App.MOBILE_SHARE_URL + "?shareId=" + String.valueOf(response.getResult()) + "&userId="
						+ App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid();
				if (!isShareToTopic) {
					// After the user picks contacts, the picker's own startFragment opens the
					// message composer with the link and the selected users.
					SelectContactsFragment selectUsersFragment = new SelectContactsFragment(0) {
						@Override
						protected void finishForResult(Bundle bundle) {
							super.finishForResult(bundle);
							// Relies on the picker putting a List<ShareUser> under "shareUsers" in
							// its result bundle.
							List<ShareUser> users = (List<ShareUser>) bundle.getSerializable("shareUsers");
							startFragment(new NewMessageSendFragment(null, name, url, users));
						}
					};
					mBaseFragment.startFragment(selectUsersFragment);
				} else {
					mBaseFragment.startFragment(new TopicSendFragment(null, name, url));
				}
			}
		}, "" + App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid(), ids);
	}

	/**
	 * 分享对话框
	 * 
	 * @param data
	 *            分享参数
	 */
	private void showShareDialog(final JSONObject data) {

		// Inflates a fresh layout on each call but reuses one dialog. Both options dismiss the
		// dialog before starting the share request.
		View dialogView = LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.popup_publish_topic, null);
		if (shareCloudFileDialog == null) {
			shareCloudFileDialog = new AlertDialog.Builder(mBaseFragment.getActivity()).create();
		}

		TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
		shuoshuo.setText(mBaseFragment.getResources().getString(R.string.share_with_friends));
		shuoshuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSInterface.this.shareCloudFileDialog.dismiss();
				shareCloudFile(false, data);

			}
		});
		TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
		huati.setText(mBaseFragment.getResources().getString(R.string.share_to_the_nest));
		huati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSInterface.this.shareCloudFileDialog.dismiss();
				shareCloudFile(true, data);

			}
		});
		// Sizing and content are set after show(), so they replace the layout the dialog applies
		// when it is first shown.
		shareCloudFileDialog.show();
		Window window = shareCloudFileDialog.getWindow();
		window.setBackgroundDrawableResource(R.drawable.white_corner);
		WindowManager.LayoutParams l = window.getAttributes();
		// If the forward-navigation input flag is missing, the parameters are copied into a new
		// LayoutParams with the flag added, and that copy is what gets applied.
		if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
			WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
			nl.copyFrom(l);
			nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
			l = nl;
		}
		// Phones get 10/13 of the host view's width; for example, 1300 px becomes 1000 px. Tablets
		// get a fixed 800 px.
		if (!App.isTablet(InnerAPI.context)) {
			l.width = (mBaseFragment.getView().getWidth() * 10) / 13;
		} else {
			l.width = 800;
		}
		l.height = WindowManager.LayoutParams.WRAP_CONTENT;
		l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
		window.setAttributes(l);
		shareCloudFileDialog.setContentView(dialogView);
	}

	public void changeOwener(JSONObject data) {

	}

	public void addGroupPerson(JSONObject data) {

	}

	public void delGroupPerson(JSONObject data) {

	}

	public void delChatGroupMember(JSONObject data) {

	}

	public void updateChatGroupName(JSONObject data) {

	}

	public void checkGroupInfo(JSONObject data) {

	}

	/**
	 * Starts a group chat with a given user. The user picks more contacts, and a group is created
	 * from the target, the chosen people and the logged-in user's avatar.
	 */
	private void createChatGroup(JSONObject data) {
		// "toUserObj" must be a JSON string; the cast fails if the field is a nested object.
		String toUserString = (String) data.get("toUserObj");
		final Users toUser = JSON.parseObject(toUserString, Users.class);
		// An unparseable or empty user means nothing happens.
		if (toUser != null) {
			mBaseFragment.startFragment(new SelectContactsFragment(1) {
				@Override
				protected void finishForResult(Bundle bundle) {
					super.finishForResult(bundle);
					List<ShareUser> shareUsers = (List<ShareUser>) bundle.getSerializable("shareUsers");
					// avatars is a '#'-joined list that always starts with the logged-in user. ids
					// starts with the target user and never includes the logged-in user; the
					// server call passes that user separately.
					String avatars = App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getAvatar() + "#";
					String ids = "";
					if (toUser.getAvatar() != null) {
						avatars += (toUser.getAvatar() + "#");
					}
					ids += (toUser.getColUid() + ",");
					if (shareUsers != null && shareUsers.size() != 0) {
						for (int i = 0; i < shareUsers.size(); i++) {
							// Only entries with type 0 are added; other selection types are
							// ignored.
							if (shareUsers.get(i).getType() == 0) {
								// At most four avatars are kept. "a#b#" splits into 2 parts, so
								// two more are allowed before the split length reaches 4. Avatars
								// already present are skipped.
								if ((avatars.split("#").length < 4) && shareUsers.get(i).getUser().getAvatar() != null && !avatars.contains(shareUsers.get(i).getUser().getAvatar())) {
									avatars += (shareUsers.get(i).getUser().getAvatar() + "#");
								}
								// Wrapping both sides in commas makes the test match whole ids.
								// For ids "5,9,", uid 9 finds ",9," and is skipped, while uid 95
								// is not falsely matched by ",9".
								if (!(("," + ids).contains("," + shareUsers.get(i).getUser().getColUid() + ","))) {
									ids += (shareUsers.get(i).getUser().getColUid() + ",");
								}
							}
						}
						// Trailing separators are stripped before the request; for example, "5,9,"
						// becomes "5,9". No request is sent when the picker returns no users.
						if (!("".equals(ids)) && ids.endsWith(",")) {
							if (ids.endsWith(",")) {
								ids = ids.substring(0, ids.lastIndexOf(","));
							}
							if (avatars.endsWith("#")) {
								avatars = avatars.substring(0, avatars.lastIndexOf("#"));
							}
							WebService.getInsance(mBaseFragment.getActivity()).createChatGroup(new ObjectRequest<ChatGroup, QXResponse<ChatGroup>>() {

								@Override
								public void onRequestStart() {
									super.onRequestStart();
									mBaseFragment.showLoadingDialog();
								}

								@Override
								public void onResponse(final QXResponse<ChatGroup> response) {
									super.onResponse(response);
									mBaseFragment.dismissLoadingDialog();
									// On success the chat opens and the host is finished with
									// isFinish=true. A null result leaves the loading dialog
									// dismissed and nothing else changes.
									if (response.getResult() != null) {
										mBaseFragment.post(new Runnable() {

											@Override
											public void run() {
												mBaseFragment.startFragment(new UserChatFragment(response.getResult()));
											}
										});
										Bundle bundle1 = new Bundle();
										bundle1.putBoolean("isFinish", true);
										mBaseFragment.finishBundle(bundle1);
									}
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									super.onErrorResponse(error);
									mBaseFragment.dismissLoadingDialog();
									ToastUtils.getInstance(getActivity()).show(error.getMessage());
								}
							}, "群聊", avatars, "" + App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid(), ids);
						}
					}
				}
			});
		}
	}

	/**
	 * Opens the QR scanner; its result comes back to the host with request code 55.
	 */
	private void saoBindingErWeiMa() {
		Intent intent = new Intent(mBaseFragment.getActivity(), CaptureActivity.class);
		mBaseFragment.startActivityForResult(intent, 55);
	}

	private void showSelectPicturesOrFileDialog() {
		showPopupWindow();
	}

	private void showPopupWindow() {
		View dialogView = LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.popup_publish_topic, null);
		// The dialog is created once and reused, so repeated calls show the same window with a new
		// content view.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(mBaseFragment.getActivity()).create();
		}

		// Phone width comes from the whole display here, not from the host view as in
		// showShareDialog. For example, 1080 px gives 830 px.
		WindowManager wm = mBaseFragment.getActivity().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();

		TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
		View voice_homework_view = dialogView.findViewById(R.id.voice_homework_view);
		TextView publish_voice_homework = (TextView) dialogView.findViewById(R.id.publish_voice_homework);
		// Reuses the topic-publish layout with its voice rows hidden, relabelled as a picture
		// option and a file option.
		voice_homework_view.setVisibility(View.GONE);
		publish_voice_homework.setVisibility(View.GONE);
		shuoshuo.setText("图片");
		shuoshuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				textUploadPic();

			}
		});
		TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
		huati.setText("文件");
		huati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mBaseFragment.getActivity(), FileChooseActivity.class);
				intent.putExtra("key_publish", 200);
				intent.putExtra("chooseFileName", "上传");
				intent.putExtra("isHasPhoto", false);
				// Same chooser as uploadAttechment, but the filter also allows txt.
				intent.putExtra("file_filter", "pdf,doc,docx,ppt,pptx,xls,xlsx,txt");
				mBaseFragment.startActivityForResult(intent, 1);
			}
		});
		// As in showShareDialog, the window is sized after show().
		dialog.show();

		Window window = dialog.getWindow();

		window.setBackgroundDrawableResource(R.drawable.white_corner);
		WindowManager.LayoutParams l = window.getAttributes();
		if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
			WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
			nl.copyFrom(l);
			nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
			l = nl;
		}
		if (!App.isTablet(mBaseFragment.getActivity())) {
			l.width = (width * 10) / 13;
		} else {
			l.width = 800;
		}
		l.height = WindowManager.LayoutParams.WRAP_CONTENT;
		l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
		window.setAttributes(l);
		dialog.setContentView(dialogView);
	}

	/**
	 * Passes the "url" argument straight to AudioBroseFragment; unlike playAudio, it does no local
	 * caching.
	 */
	private void playMP3(JSONObject data) {
		String url = data.getString("url");
		mBaseFragment.startFragment(new AudioBroseFragment(url, "播放音频"));
	}

	/**
	 * 下载
	 * 
	 * @param data
	 */
	private void downLoadCloudFile(JSONObject data) {
		// "cloudFile" must be a JSON string describing one CloudFile.
		String cloudFile = data.getString("cloudFile");
		CloudFile cloudFiles = JSONObject.parseObject(cloudFile, CloudFile.class);
		downLoad(cloudFiles);
	}

	/**
	 * Turns one cloud file into a single download task and opens the task list with it. The
	 * download itself is left to TaskListFragment.
	 */
	private void downLoad(CloudFile value) {
		final List<TransferFile> transferFiles = new ArrayList<>();
		DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
		// Keeps only the last path segment of the name; for example, "docs/a.pdf" becomes "a.pdf"
		// inside the save folder.
		String fileName = value.getName() == null ? null : new File(value.getName()).getName();
		downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + fileName));
		downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/" + fileName, fileName));
		downloadTransferFile.setUrl(value.getPath());
		downloadTransferFile.setHostId(App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid());
		// A random UUID gives each task a distinct id, even when the same file is downloaded
		// twice.
		downloadTransferFile.setTaskId("" + UUID.randomUUID());
		downloadTransferFile.setCloudFileId("" + value.getId());
		// Creation time is recorded in local time as "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(new Date());
		downloadTransferFile.setCreateTime(time);
		downloadTransferFile.setLength(value.getLength());
		transferFiles.add(downloadTransferFile);
		if (transferFiles.size() != 0) {

			// The list always holds exactly one entry here. The task list opens after a 200 ms
			// delay through mHadler.
			mHadler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBaseFragment.startFragment(new TaskListFragment(transferFiles, false) {
						@Override
						protected boolean hasActionBar() {
							return true;
						}

						@Override
						public String getTitle(Context context) {
							return "任务列表";
						}
					});
				}
			}, 200);
		}
	}

	/**
	 * Opens CloudMoveFragment in save mode, so the user can copy the shared file "id" from share
	 * "shareId" into their own storage.
	 */
	private void saveCloudFile(JSONObject data) {
		String cloudFileId = data.getString("id");
		String shareId = data.getString("shareId");
		mBaseFragment.startFragment(new CloudMoveFragment(null, shareId, cloudFileId, CloudMoveFragment.TYPE_SAVE, null));
	}

	/**
	 * Opens "url" in a child WebViewFragment that reports back to this host. finish() inside it
	 * closes the child itself, not the host.
	 */
	protected void openNewPager(JSONObject data) {
		String url = data.getString("url");
		// Read once, before the page is created, so a subclass override decides the child's action
		// bar.
		final boolean newPageHasActionbar = isNewPageHasActionbar();
		mBaseFragment.startFragment(new WebViewFragment(url) {
			@Override
			protected boolean hasActionBar() {
				return newPageHasActionbar;
			}

			// Closes the child, then auto-refreshes the host page when the host is a
			// WebViewFragment.
			@Override
			public void finishForRefresh() {
				finish();
				if (mBaseFragment instanceof WebViewFragment) {
					((WebViewFragment) mBaseFragment).autoRefresh();
				}
			}

			// Mirrors the host's refresh setting; the child is refreshable by default when the
			// host is not a WebViewFragment.
			@Override
			public boolean refreshable() {
				return (mBaseFragment instanceof WebViewFragment ? ((WebViewFragment) mBaseFragment).refreshable() : true);
			}

			// Closes the child and runs cmd as script in the host page. For example, cmd
			// "reload()" becomes "javascript:reload()".
			@Override
			public void finishForExecute(String cmd) {
				finish();
				if (mBaseFragment instanceof WebViewFragment) {
					((WebViewFragment) mBaseFragment).loadUrl("javascript:" + cmd);
				}
			}
		});
	}

	/**
	 * Always true here; openNewPager uses it to decide whether new pages show an action bar.
	 */
	public boolean isNewPageHasActionbar() {
		return true;
	}

	protected void pushSubject(JSONObject data) {

	}

	protected void callBackSubjectsId() {
	}

	protected void arrangementWork(JSONObject data) {
	}

	protected void goBackWeb(JSONObject data) {
	}

	protected void startMultipleChoice(JSONObject data) {

	}

	protected void startJudgeSubject(JSONObject data) {
	}

	protected void startShortAnswer(JSONObject data) {
	}

	protected void startSingleChoice(JSONObject data) {
	}

	protected void startSingleChoiceCloud(JSONObject data) {
	}

	protected void startMultipleChoiceCloud(JSONObject data) {

	}

	protected void startJudgeSubjectCloud(JSONObject data) {
	}

	protected void startShortAnswerCloud(JSONObject data) {
	}

	/**
	 * Only a WebViewFragment host receives the back-confirmation setting; other hosts ignore it.
	 */
	private void setBackAsk(Boolean ask, String askInfo) {
		if (mBaseFragment instanceof WebViewFragment) {
			((WebViewFragment) mBaseFragment).setBackAskWeb(ask, askInfo);
		}
	}

	/**
	 * Delegates the location-service check to a WebViewFragment host; otherwise nothing happens
	 * and no reply is sent.
	 */
	private void locationService() {
		if (mBaseFragment instanceof WebViewFragment) {
			((WebViewFragment) mBaseFragment).locationForWeb();
		}

	}

	/**
	 * Same effect as finish(), reached through the "closeSearch" method name.
	 */
	private void closeSearch() {
		mBaseFragment.finish();
	}

	/**
	 * Fetches the logged-in user's organisation structure, passing "-1" as the second argument. On
	 * a non-null result it opens SchoolFrameworkFragment, using the same structure for its first
	 * two arguments.
	 */
	private void startStructureFragment() {
		WebService.getInsance(App.getContext()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				ToastUtils.getInstance(App.getContext()).show(error.getMessage());
			}

			@Override
			public void onResponse(QXResponse<Structure> response) {
				super.onResponse(response);
				// A response with a null result is ignored silently; only network errors produce a
				// toast.
				if (response.getResult() != null) {
					mBaseFragment.startFragment(new SchoolFrameworkFragment(response.getResult(), response.getResult(), true));
				}
			}
		}, App.getInstance(App.getContext()).getLoginUsers().getColUid() + "", "-1");
	}

	/**
	 * 上传图片
	 */
	private void textUploadPic() {
		// Opens the photo selector with 9 under "key_max"; the selection returns to the host with
		// request code 31.
		Intent intent = new Intent(mBaseFragment.getActivity(), PhotoSelectorActivity.class);
		intent.putExtra("key_max", 9);
		mBaseFragment.startActivityForResult(intent, 31);
	}

	/**
	 * 获取分享详情
	 * 
	 * @param id
	 */
	private void getCloudFileShareInfo(long id) {
		// Opens the share detail page with an empty second argument and a fixed title.
		if (mBaseFragment != null) {
			mBaseFragment.startFragment(new CheckShareCloudFragment(id + "", "") {
				@Override
				public String getTitle(Context context) {
					return "文件详情";
				}
			});
		}
	}

	/**
	 * 进入用户页
	 * 
	 * @param user
	 */
	private void enterUserInfo(String user) {
		// Users whose type is "TEAC" open the teacher space. Every other type, including a missing
		// one, opens the student space.
		Users users = JSONObject.parseObject(user, Users.class);
		if (users != null) {
			String colUtype = users.getColUtype();
			if ("TEAC".equals(colUtype)) {
				mBaseFragment.startFragment(new MySelfSpaceFragment(users));
			} else {
				mBaseFragment.startFragment(new StudentSelfSpaceFragment(users));
			}
		}
	}

	/**
	 * 进入群聊
	 * 
	 * @param chatGroup
	 */
	private void enterChatGroup(String chatGroup) {
		// An unparseable group is ignored; otherwise the chat with that group opens.
		ChatGroup group = JSONObject.parseObject(chatGroup, ChatGroup.class);
		if (group != null) {
			mBaseFragment.startFragment(new UserChatFragment(group));
		}
	}

	/**
	 * 保存回调
	 * 
	 * @param jsCallback
	 *            js回调函数
	 */
	private void saveCallBack(JsHandlerCallback jsCallback) {
		// Replaces any earlier callback, so only one pending reply target exists at a time.
		this.jsCallback = jsCallback;
	}

	/**
	 * 调用回调函数
	 * 
	 * @param response
	 *            json数据
	 */
	public void responseCallBack(String response) {
		// Does nothing until some dispatch has stored a callback. Calling it twice delivers twice
		// to the same callbackId.
		if (jsCallback != null) {
			jsCallback.onResponse(response);
		}
	}

	/**
	 * Receives the reply text, which callHandler then escapes and passes to the page's
	 * Bridge.cb.<callbackId>.
	 */
	public interface JsHandlerCallback {
		public void onResponse(String response);
	}

}
