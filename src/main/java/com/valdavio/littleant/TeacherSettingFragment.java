/*
 * Settings screen for the logged-in teacher. It inflates the settings layout, points each tappable
 * row at one click handler, and sends each tap to the right action: an update check, an account
 * switch, the password or wallet web page, an avatar change, the text-size screen, a colour
 * picker, the message-prompt toggle or face recognition. Note colours and text size live in the
 * PaintColorUtils and FontScaleUtils singletons and are re-read in onResume, so changes made on
 * other screens show up on return. An avatar change runs in a fixed order: picker result, file
 * upload, server registration, local update, then a broadcast over the message connection.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.valdavio.littleant.utils.ResUtils;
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

/**
 * Acts as its own click listener, so onClick tells the source apart by comparing the clicked view
 * against the fields below.
 */
public class TeacherSettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tappable rows whose identity onClick compares against; they are typed as plain View because
	 * only click handling and visibility are needed.
	 */
	private View findNew, changePassword, changeUser, changeTextSize, noteColor,
			classColor, commentColor, changeAvatar;
	private LinearLayout tab_wallet;
	private LinearLayout face, messagePrompt;
	private ImageView image_messagePrompt;
	/**
	 * Labels showing current values: the user name, the app version, the text-size style and the
	 * three colour swatches.
	 */
	private TextView userName, version, sizeStyle, notePaint, classPaint,
			commentPaint;
	private CircleImageView avatarView;

	@SuppressLint("WrongConstant")
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.setting_layout, container,
				false);
        findNew=view.findViewById(R.id.tab_find_new);
        changeUser=view.findViewById(R.id.tab_change_user);
		tab_wallet = (LinearLayout) view.findViewById(R.id.tab_wallet);
        changePassword=view.findViewById(R.id.tab_change_password);
        changeTextSize=view.findViewById(R.id.tab_change_textsize);
        noteColor=view.findViewById(R.id.tab_change_noteColor);
		face = (LinearLayout) view.findViewById(R.id.face);
        classColor=view.findViewById(R.id.tab_change_classColor);
		image_messagePrompt =(ImageView)view.findViewById(R.id.image_messagePrompt);
        commentColor=view.findViewById(R.id.tab_change_commentColor);
        notePaint = (TextView)view.findViewById(R.id.noteColor);
        classPaint = (TextView)view.findViewById(R.id.classColor);
		messagePrompt = (LinearLayout) view.findViewById(R.id.messagePrompt);
        commentPaint = (TextView)view.findViewById(R.id.commentColor);
        userName=(TextView)view.findViewById(R.id.user_name);
        version=(TextView)view.findViewById(R.id.version);
        sizeStyle=(TextView)view.findViewById(R.id.sizeStyle);
        changeAvatar = view.findViewById(R.id.tab_change_avatar);
        avatarView = (CircleImageView) view.findViewById(R.id.avatar);
		face.setOnClickListener(this);
		// The wallet row is shown only when the login user's type string equals "EADM"; otherwise
		// it is removed from the layout.
		if (App.getInstance(getActivity()).getLoginUsers().getColUtype()
				.equals("EADM")) {
			tab_wallet.setVisibility(View.VISIBLE);
		} else {
			tab_wallet.setVisibility(View.GONE);
		}
        findNew.setOnClickListener(this);
        changeUser.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        changeAvatar.setOnClickListener(this);
        changeTextSize.setOnClickListener(this);
        noteColor.setOnClickListener(this);
        classColor.setOnClickListener(this);
        commentColor.setOnClickListener(this);
		tab_wallet.setOnClickListener(this);
		image_messagePrompt.setOnClickListener(this);
		messagePrompt.setOnClickListener(this);
		// The prompt icon starts green when the stored prompt value is neither MESSAGE_PROMPT_OPEN
		// nor 0, and grey otherwise; onClick flips the same test.
		if (App.getInstance(getActivity()).getMessagePrompt() != App.MESSAGE_PROMPT_OPEN && App.getInstance(getActivity()).getMessagePrompt() != 0){
			image_messagePrompt.setImageResource(R.drawable.icon_open_green);
		} else {
			image_messagePrompt.setImageResource(R.drawable.icon_close_huise);
		}
		setViewVisbility(view);
		return view;
	}

	@SuppressLint("WrongConstant")
	private void setViewVisbility(View view) {
		classColor.setVisibility(View.VISIBLE);
		commentColor.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Refreshed on every resume rather than once at creation, so a size or colour chosen on
        // another screen is shown when the user comes back.
        sizeStyle.setText(FontScaleUtils.getInstance(getActivity()).getSizeStyle());
        notePaint.setBackgroundColor(PaintColorUtils.getInstance(getActivity()).getNoteColor());
        classPaint.setBackgroundColor(PaintColorUtils.getInstance(getActivity()).getClassColor());
        commentPaint.setBackgroundColor(PaintColorUtils.getInstance(getActivity()).getCommentColor());
	}

	public String getVersion() {
		// Any failure while reading the package info leaves this fallback as the shown version.
		String version = "v1.0";
		try{
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			version = info.versionName;
		}catch(Exception e){


		}
		return version;

	}


	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
        Users loginUser=App.getInstance(getActivity()).getLoginUsers();
        userName.setText(loginUser.getName());
        version.setText(getVersion());
		App.getInstance(getActivity()).getBitmapUtils().display(avatarView,loginUser.getAvatar());
		// The face-recognition row appears only for accounts that App.isDebugAccount accepts.
		if (App.isDebugAccount(App.getInstance(getActivity()).getLoginUsers().getColAccount())) {
			face.setVisibility(View.VISIBLE);
		} else {
			face.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return ResUtils.getString(R.string.setting);
	}


	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onClick(final View v) {
        // Branches are matched by reference against the fields, so a view not wired up in
        // onCreateContentView falls through and nothing happens.
        if(v==findNew){
			// Both branches use the same listener and differ only in the number passed to
			// checkForUpdate. The loading spinner opens on start and closes on either error or
			// result, and the toast appears only when no update exists.
			if (BaseActivity.isHanWangType(getActivity())){
				Updater.checkForUpdate(getActivity(), 13, new Updater.UpdaterListner() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onErrorResult(String message) {
						dismissLoading();
					}

					@Override
					public void onResult(boolean has) {
						dismissLoading();
						if (!has) {
							ToastUtils.getInstance(getActivity()).show("已经是最新版本");
						}
					}
				});
			} else {
				Updater.checkForUpdate(getActivity(), 3, new Updater.UpdaterListner() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onErrorResult(String message) {
						dismissLoading();
					}

					@Override
					public void onResult(boolean has) {
						dismissLoading();
						if (!has) {
							ToastUtils.getInstance(getActivity()).show("已经是最新版本");
						}
					}
				});
			}
        }else if(v==changeUser){
            // Shuts down the message socket and its service before App.changeUsers and before the
            // activity finishes, so nothing keeps running for the old user once the login screen
            // opens.
            MsgConnection.getInstance(getActivity()).disconnect();
            Intent it=new Intent(getActivity(), MsgService.class);
            getActivity().stopService(it);
            App.getInstance(getActivity()).changeUsers();
            finishActivity();
            Intent intent = null;
            try {
                // The login activity is resolved by class name at runtime, and a
                // ClassNotFoundException is only printed.
                intent = new Intent(getActivity(), Class.forName("com.valdavio.littleant.LoginActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
			NotificationUtils.clearAllNotifications(getActivity());
            startActivity(intent);
        }else if(v == changePassword){
			// The URL is PHONE_SERVICE_ROOT plus "/pass/checkCanChangePassword/", the user id, "/"
			// and the device UUID from MsgService; the anonymous subclass hides the right logo.
			startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT+"/pass/checkCanChangePassword/"+App.getInstance(getActivity()).getLoginUsers().getColUid()+"/"+ MsgService.getDeviceUUID(getActivity())){
				@Override
				protected boolean hasRightLogo() {
					return false;
				}
			});
        }else if(v == changeAvatar){
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            // A "key_max" of 1 limits the picker to one photo, which onActivityResult reads back
            // as element 0.
            intent.putExtra("key_max", 1);
            startActivityForResult(intent, 0);
        }else if (v == changeTextSize){
			startFragment(new SettingTextSizeFragment());
		}else if (v ==  noteColor|| v == classColor || v == commentColor){
			// c stays 0 only if the id matches none of the three cases; each of the three rows
			// hits its case, so the picker opens on the stored colour.
			int c = 0;
			switch (v.getId()){
				case R.id.tab_change_noteColor:
					c =PaintColorUtils.getInstance(getActivity()).getNoteColor();
					break;
				case R.id.tab_change_classColor:
					c =PaintColorUtils.getInstance(getActivity()).getClassColor();
					break;
				case R.id.tab_change_commentColor:
					c =PaintColorUtils.getInstance(getActivity()).getCommentColor();
					break;
			}
			final ColorPickerDialog mDialog = new ColorPickerDialog(getActivity(), c);
			// v is final and captured, so the listener knows which of the three settings to write.
			// Each pick is saved through PaintColorUtils and the matching swatch is repainted at
			// once, with no separate confirm step.
			mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener(){
				public void onColorChanged(int color){
					if (v == noteColor){
						PaintColorUtils.getInstance(getActivity()).setNoteColor(color);
						notePaint.setBackgroundColor(color);
					}
					if (v == classColor){
						PaintColorUtils.getInstance(getActivity()).setClassColor(color);
						classPaint.setBackgroundColor(color);
					}
					if (v == commentColor){
						PaintColorUtils.getInstance(getActivity()).setCommentColor(color);
						commentPaint.setBackgroundColor(color);
					}

				}
			});
			// The alpha slider is enabled, so the chosen colours can carry transparency.
			mDialog.setAlphaSliderVisible(true);
			mDialog.show();
		} else if (v == tab_wallet) {
			// The wallet page is opened with the user id appended to "/user/getUserWallet/".
			startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT+"/user/getUserWallet/"+App.getInstance(getActivity()).getLoginUsers().getColUid()));
		} else if(v == image_messagePrompt || v == messagePrompt) {
			// The toggle applies the same test as the initial icon. When the value is neither OPEN
			// nor 0, it is set to MESSAGE_PROMPT_OPEN and the icon turns grey; otherwise it is set
			// to MESSAGE_PROMPT_CLOSE and the icon turns green.
			if (App.getInstance(getActivity()).getMessagePrompt() != App.MESSAGE_PROMPT_OPEN && App.getInstance(getActivity()).getMessagePrompt() != 0){
				image_messagePrompt.setImageResource(R.drawable.icon_close_huise);
				App.getInstance(getActivity()).setMessagePrompt(App.MESSAGE_PROMPT_OPEN);
			} else {
				image_messagePrompt.setImageResource(R.drawable.icon_open_green);
				App.getInstance(getActivity()).setMessagePrompt(App.MESSAGE_PROMPT_CLOSE);
			}
			// The new value is stored in the "messagePrompt" preferences under the user id as a
			// string key, so each account keeps its own setting.
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("messagePrompt", Context.MODE_PRIVATE);
			sharedPreferences.edit().putInt(App.getInstance(getActivity()).getLoginUsers().getColUid()+"", App.getInstance(App.getContext()).getMessagePrompt()).apply();
		} else if (v  == face) {
			// The face screen receives false and the current user id as a string.
			startFragment(new FaceRecognitionFragment(false, App.getInstance(getActivity()).getLoginUsers().getColUid()+""));
		}
	}

	@Override
	protected boolean hasCreateNotes() {
		return false;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. On RESULT_OK this assumes the intent carries a
		// non-empty "photos" list and uses its first entry's original path.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
			PhotoModel model = photos.get(0);
			updateAvatar(model.getOriginalPath());
		}
	}

	/**
	 * Two steps: upload the image file, then register the returned path as the avatar. Exceptions
	 * thrown while decoding or before the request is sent are printed and shown as a failure toast.
	 */
	private void updateAvatar(String avatarPath) {
		RequestParams params = new RequestParams();
		try {
			// The picked file is decoded with 200 by 200 passed as limits and re-encoded as a
			// stream. That stream is sent as the "file" part under the fixed name "123.jpg", with
			// available() used as its length.
			Bitmap bitmap = ImageUtils.parseBitmap(avatarPath, 200, 200);
            InputStream in = ImageUtils.bitmap2InputStream(bitmap);
            params.addBodyParameter("file", in, in.available(), "123.jpg");
            HttpUtils http = new HttpUtils();
			// POSTs to App.UPLOAD_URL_NEW. onStart shows the loading dialog, and every outcome of
			// both requests closes it.
			http.send(HttpRequest.HttpMethod.POST,App.UPLOAD_URL_NEW,params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException erro, String smg) {
					dismissLoadingDialog();
					ToastUtils.getInstance(getActivity()).show("头像修改失败!");
				}

				@Override
				public void onSuccess(final ResponseInfo<String> res) {
                    // The upload response body, res.result, is treated as the stored image path
                    // and sent with the session ident to register it as the avatar.
                    WebService.getInsance(getActivity()).upadteAvatar(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                        @Override
                        public void onRequestStart() {

                        }

                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
							dismissLoadingDialog();
							// If the server returns false, the dialog closes with no toast and
							// nothing local changes.
							if (response.getResult()) {
								ToastUtils.getInstance(getActivity()).show("头像修改成功!");
                                // After the server confirms, the avatar path is updated in the
                                // local store, on the cached login user and in the visible avatar
                                // view, and then announced to other users.
                                BusinessService.getInstance(getActivity()).updateUserAvatar(App.getInstance(getActivity()).getLoginUsers().getColUid(), res.result);
                                App.getInstance(getActivity()).getLoginUsers().setAvatar(res.result);
                                App.getInstance(getActivity()).getBitmapUtils().display(avatarView, res.result);
                                broadcastOtherUsersAvatarChanged(res.result);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show("头像修改失败!");

                        }
                    },App.getInstance(getActivity()).getIdent(),res.result);
				}

				@Override
				public void onStart() {
					showLoadingDialog();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.getInstance(getActivity()).show("头像修改失败!");
		}
	}

	/**
	 * Announces the new avatar path as a "userChangeAvatar" message from the current user, with a
	 * fresh random UUID and state STATE_SENDING.
	 */
	private void broadcastOtherUsersAvatarChanged(String avatar) {
		Message message = new Message();
		message.setCommand("userChangeAvatar");
		message.setContent(avatar);
		message.setCreateTime(new Date(System.currentTimeMillis()));
		message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
		message.setState(Message.STATE_SENDING);
		message.setUuid(UUID.randomUUID().toString());
		// Addressed as a user-type message to id 1.
		message.setToId(1L);
		message.setToType(Message.TO_TYPE_USER);


		// 创建消息协议
		MessageProtocol protocol = new MessageProtocol(message.getCommand());
		protocol.put("message", message); // 把消息存放入协议

		// The message is wrapped in a protocol object under the key "message", named after its
		// command, and sent on the shared MsgConnection.
		MsgConnection.getInstance(getActivity()).send(protocol);
	}
}
