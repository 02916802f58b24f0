/*
 * Drives the settings screen for the logged-in user: update check, account switch, password change
 * page, avatar upload, text size, note color and a message-prompt toggle. A single onClick handler
 * picks the action by comparing the clicked view with the stored view fields. The avatar path
 * chains onActivityResult to updateAvatar, an HTTP upload, a WebService update, local saves, and
 * finally a broadcast over MsgConnection. The message-prompt value is shared through App and saved
 * in SharedPreferences under the user's colUid.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.FontScaleUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.PaintColorUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.Updater;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class StudentSettingFragment extends BaseFragment implements View.OnClickListener {
	private View findNew;
	private ImageView image_messagePrompt;
	private View changePassword;
	private View changeUser;
	private View changeTextSize;
	private View changeAvatar;
	private View noteColor;
	private TextView notePaint;
	private CircleImageView avatarView;
	private TextView userName;
	private TextView version;
	private TextView sizeStyle;
	private LinearLayout messagePrompt;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		findNew = view.findViewById(R.id.tab_find_new);
		changeUser = view.findViewById(R.id.tab_change_user);
		changePassword = view.findViewById(R.id.tab_change_password);
		changeTextSize = view.findViewById(R.id.tab_change_textsize);
		noteColor = view.findViewById(R.id.tab_change_noteColor);
		notePaint = (TextView) view.findViewById(R.id.noteColor);
		
		image_messagePrompt=(ImageView) view.findViewById(R.id.image_messagePrompt);
		userName = (TextView) view.findViewById(R.id.user_name);
		version = (TextView) view.findViewById(R.id.version);
		sizeStyle = (TextView) view.findViewById(R.id.sizeStyle);
		changeAvatar = view.findViewById(R.id.tab_change_avatar);
		avatarView = (CircleImageView) view.findViewById(R.id.avatar);
		messagePrompt = (LinearLayout) view.findViewById(R.id.messagePrompt);
		findNew.setOnClickListener(this);
		changeUser.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		changeAvatar.setOnClickListener(this);
		changeTextSize.setOnClickListener(this);
		noteColor.setOnClickListener(this);
		messagePrompt.setOnClickListener(this);
		image_messagePrompt.setOnClickListener(this);
		// The green open icon shows only when the stored value is neither MESSAGE_PROMPT_OPEN nor
		// 0; any other value shows grey. onClick applies the same test, so the two must change
		// together.
		if (App.getInstance(getActivity()).getMessagePrompt() != App.MESSAGE_PROMPT_OPEN
				&& App.getInstance(getActivity()).getMessagePrompt() != 0) {
			image_messagePrompt.setImageResource(R.drawable.icon_open_green);
 		} else {
			image_messagePrompt.setImageResource(R.drawable.icon_close_huise);
 		}
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so a color or text size chosen on another screen shows when
		// the user comes back.
		notePaint.setBackgroundColor(PaintColorUtils.getInstance(getActivity()).getNoteColor());
		sizeStyle.setText(FontScaleUtils.getInstance(getActivity()).getSizeStyle());
	}

	protected void onActivityPrepared(Bundle savedInstanceState) {
		// The logged-in user is used without a null check, so a user must be set before this runs.
		Users loginUser = App.getInstance(getActivity()).getLoginUsers();
		userName.setText(loginUser.getName());
		version.setText(getVersion());
		App.getInstance(getActivity()).getBitmapUtils().display(avatarView, loginUser.getAvatar());
	}

	public String getVersion() {
		// This value is returned when the package lookup throws; otherwise the installed
		// versionName replaces it.
		String res = "v1.0";
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			res = pi.versionName;
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return "设置";
	}

	@Override
	public void onClick(View v) {
		if (v == findNew) {
			// The two branches differ only in the number passed to checkForUpdate, 14 or 2; their
			// listeners are identical.
			if(BaseActivity.isHanWangType(getActivity())){
				Updater.checkForUpdate(getActivity(), 14, new Updater.UpdaterListner() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onErrorResult(String error) {
						dismissLoading();
					}

					@Override
					public void onResult(boolean versionNewer) {
						// Loading is dismissed on both the error and the result path, and the
						// toast appears only when no newer version exists.
						dismissLoading();
						if (!versionNewer) {
							ToastUtils.getInstance(getActivity()).show("已经是最新版本");
						}
					}
				});
			}else {
				Updater.checkForUpdate(getActivity(), 2, new Updater.UpdaterListner() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onErrorResult(String error) {
						dismissLoading();
					}

					@Override
					public void onResult(boolean versionNewer) {
						dismissLoading();
						if (!versionNewer) {
							ToastUtils.getInstance(getActivity()).show("已经是最新版本");
						}
					}
				});
			}

		} else if (v == changeUser) {

			// Sequence for switching user: drop the socket connection, stop MsgService, reset the
			// user in App, finish this activity, clear notifications, then open the login screen.
			MsgConnection.getInstance(getActivity()).disconnect();
			Intent it1 = new Intent(getActivity(), MsgService.class);
			getActivity().stopService(it1);
			App.getInstance(getActivity()).changeUsers();
			this.finishActivity();
			Intent intent = null;
			try {
				// The login activity is resolved by class name at runtime, not by a class literal.
				intent = new Intent(this.getActivity(), Class.forName("com.valdavio.littleant.LoginActivity"));
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			}
			NotificationUtils.clearAllNotifications(getActivity());
			startActivity(intent);
		} else if (v == changePassword) {
			// The URL is the root plus "/pass/checkCanChangePassword/", then colUid, "/" and the
			// device UUID; colUid 42 with UUID abc ends in ".../checkCanChangePassword/42/abc".
			// The anonymous subclass forces an action bar and hides the right logo after the base
			// preparation.
			startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/pass/checkCanChangePassword/"
					+ App.getInstance(getActivity()).getLoginUsers().getColUid()
					+ "/" + MsgService.getDeviceUUID(getActivity())) {
				@Override
				protected boolean hasActionBar() {
					return true;
				};

				@SuppressWarnings("deprecation")
				@SuppressLint("WrongConstant")
				protected void onActivityPrepared(Bundle savedInstanceState) {
					super.onActivityPrepared(savedInstanceState);
					getRightLogo().setVisibility(View.GONE);
				}

			});

		} else if (v == changeAvatar) {
			Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
			// key_max 1 limits the picker to a single photo, which is why onActivityResult reads
			// only index 0. Request code 0 is not checked on return.
			intent.putExtra("key_max", 1);
			startActivityForResult(intent, 0);

		} else if (v == changeTextSize) {
			startFragment(new SettingTextSizeFragment());
		} else if (v == noteColor) {
			ColorPickerDialog mDialog = new ColorPickerDialog(getActivity(), PaintColorUtils.getInstance(getActivity())
					.getNoteColor());
			mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color) {
					// Each change updates the preview and saves the color immediately, with no
					// separate confirm step.
					notePaint.setBackgroundColor(color);
					PaintColorUtils.getInstance(getActivity()).setNoteColor(color);
				}
			});
			// With the alpha slider shown, the saved note color can include transparency.
			mDialog.setAlphaSliderVisible(true);
			mDialog.show();
		}else if (v == image_messagePrompt||v ==messagePrompt) {
				// Toggles the value: the "open" state (neither OPEN nor 0) becomes
				// MESSAGE_PROMPT_OPEN with the grey icon, and anything else becomes
				// MESSAGE_PROMPT_CLOSE with the green icon.
				if (App.getInstance(getActivity()).getMessagePrompt() != App.MESSAGE_PROMPT_OPEN
						&& App.getInstance(getActivity()).getMessagePrompt() != 0) {
					image_messagePrompt.setImageResource(R.drawable.icon_close_huise);
					App.getInstance(getActivity()).setMessagePrompt(App.MESSAGE_PROMPT_OPEN);
				} else {
					image_messagePrompt.setImageResource(R.drawable.icon_open_green);
					App.getInstance(getActivity()).setMessagePrompt(App.MESSAGE_PROMPT_CLOSE);
				}
				// Stored in the "messagePrompt" file, keyed by the user's colUid as a string; the
				// value is read back from App after the toggle, and apply() writes it
				// asynchronously.
				SharedPreferences sp=getActivity().getSharedPreferences("messagePrompt", Context.MODE_PRIVATE);
				sp.edit().putInt(App.getInstance(getActivity()).getLoginUsers().getColUid()+"", App.getInstance(App.getContext()).getMessagePrompt()).apply();
		}
	}
	
	@Override
	protected boolean hasCreateNotes() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Runs only on RESULT_OK; it expects the "photos" extra to hold at least one
			// PhotoModel and uploads the first one's original path.
			ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
			PhotoModel photo = photos.get(0);
			String avatarPath = photo.getOriginalPath();
			updateAvatar(avatarPath);
		}
	}

	private void updateAvatar(String avatarPath) {
		RequestParams params = new RequestParams();
		try {
			// The image is decoded with 200 by 200 limits, turned into a stream, and posted as
			// part "file" under the fixed name "123.jpg". The part length is taken from
			// available().
			Bitmap bitmap = ImageUtils.parseBitmap(avatarPath, 200, 200);
			InputStream inputStream = ImageUtils.bitmap2InputStream(bitmap);
			params.addBodyParameter("file", inputStream, inputStream.available(), "123.jpg");

			HttpUtils http = new HttpUtils();
			// Two stages: onStart shows the dialog, then the HTTP upload's reply string
			// (res.result) goes with the ident to upadteAvatar. Each failure or response branch
			// dismisses the dialog; a false result dismisses it with no toast.
			http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException erro, String smg) {
					dismissLoadingDialog();
					ToastUtils.getInstance(getActivity()).show("头像修改失败!");
				}

				@Override
				public void onSuccess(final ResponseInfo<String> res) {
					WebService.getInsance(getActivity()).upadteAvatar(
							new ObjectRequest<Boolean, QXResponse<Boolean>>() {

								@Override
								public void onRequestStart() {

								}

								@Override
								public void onResponse(QXResponse<Boolean> response) {
									dismissLoadingDialog();
									// Only a true result saves the new avatar in BusinessService
									// and the App user, redisplays it, and tells other users.
									if (response.getResult()) {
										ToastUtils.getInstance(getActivity())
												.show("头像修改成功!");
										BusinessService.getInstance(getActivity()).updateUserAvatar(
												App.getInstance(getActivity()).getLoginUsers().getColUid(),res.result);
										App.getInstance(getActivity()).getLoginUsers()
												.setAvatar(res.result);
										App.getInstance(getActivity())
												.getBitmapUtils()
												.display(avatarView,
														res.result);
										broadcastOtherUsersAvatarChanged(res.result);
									}
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									dismissLoadingDialog();
									ToastUtils
											.getInstance(getActivity())
											.show("头像修改失败!");
								}
							}, App.getInstance(getActivity()).getIdent(),
							res.result);
				}

				@Override
				public void onStart() {
					showLoadingDialog();
				}
			});
		} catch (Exception e) {
			// Any exception while decoding, building the stream or starting the send shows the
			// same failure toast.
			e.printStackTrace();
			ToastUtils.getInstance(getActivity()).show("头像修改失败!");
		}
	}

	private void broadcastOtherUsersAvatarChanged(String avatar) {
		// Builds a "userChangeAvatar" message that carries the new avatar string, the current user
		// as sender, the sending state, a random UUID and a user-type target of id 1. It is
		// wrapped in a MessageProtocol under "message" and sent over the shared connection.
		Message message = new Message();
		message.setCommand("userChangeAvatar");
		message.setContent(avatar);
		message.setCreateTime(new Date(System.currentTimeMillis()));
		message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
		message.setState(Message.STATE_SENDING);
		message.setUuid(UUID.randomUUID().toString());
		message.setToId(1L);
		message.setToType(Message.TO_TYPE_USER);
		MessageProtocol protocol = new MessageProtocol(message.getCommand());
		protocol.put("message", message);
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

}
