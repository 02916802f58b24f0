/*
 * Builds the user settings screen, where each row's click goes through one onClick dispatcher that
 * either opens another fragment or dialog, or changes a per-user preference. The message-prompt
 * toggle is kept in App and also written to the "messagePrompt" shared preferences, keyed by the
 * login user's id. Changing the avatar runs as a chain: the photo selector returns one image, the
 * image is uploaded over HTTP, the returned path is registered through WebService, and only then
 * is it stored locally and broadcast over the message connection. The note colour and text size
 * are read back in onResume, so changes made elsewhere show up when the screen resumes.
 */
package com.valdavio.littleant;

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
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.parent.R;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.FontScaleUtils;
import com.valdavio.littleant.utils.ImageUtils;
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

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Row views that act as click targets; each one is compared by reference in onClick to pick
	 * the action.
	 */
	private View wallet, changeUser, changePassword, changeAvatar,changeTextSize,noteColor;
	/**
	 * Labels filled from the login user, the package version, the stored note colour and the font
	 * size style.
	 */
	private TextView userName, version,notePaint,sizeStyle;
	private View findNew;
	private CircleImageView avatarView;
	private LinearLayout messagePrompt;
	private ImageView image_messagePrompt;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// Looks up every view and registers this fragment as the shared click listener, so these
		// fields must be set before onClick can run.
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		wallet = view.findViewById(R.id.tab_wallet);
		findNew = view.findViewById(R.id.tab_find_new);
		changeUser = view.findViewById(R.id.tab_change_user);
		// The change-user row is hidden and the wallet row is shown, regardless of the user type.
		changeUser.setVisibility(View.GONE);
		wallet.setVisibility(View.VISIBLE);
		changePassword = view.findViewById(R.id.tab_change_password);
		changeTextSize=view.findViewById(R.id.tab_change_textsize);
		noteColor=view.findViewById(R.id.tab_change_noteColor);
		notePaint=(TextView) view.findViewById(R.id.noteColor);
		image_messagePrompt=(ImageView) view.findViewById(R.id.image_messagePrompt);
		userName = (TextView) view.findViewById(R.id.user_name);
		version = (TextView) view.findViewById(R.id.version);
		sizeStyle=(TextView) view.findViewById(R.id.sizeStyle);
		changeAvatar = view.findViewById(R.id.tab_change_avatar);
		avatarView = (CircleImageView) view.findViewById(R.id.avatar);
		messagePrompt=(LinearLayout) view.findViewById(R.id.messagePrompt);
		
		findNew.setOnClickListener(this);
		changeUser.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		changeAvatar.setOnClickListener(this);
		image_messagePrompt.setOnClickListener(this);
		changeTextSize.setOnClickListener(this);
		noteColor.setOnClickListener(this);
		messagePrompt.setOnClickListener(this);
		wallet.setOnClickListener(this);
		
		
		
		// A stored prompt value of 0 is handled the same as MESSAGE_PROMPT_OPEN, so a user with no
		// saved setting gets the same icon as the open state; onClick uses the same test, so the
		// two stay in step.
		if(App.getInstance(getActivity()).getMessagePrompt()==App.MESSAGE_PROMPT_OPEN||App.getInstance(getActivity()).getMessagePrompt()==0){
			image_messagePrompt.setImageResource(R.drawable.icon_close_huise);
			
		}else{
			image_messagePrompt.setImageResource(R.drawable.icon_open_green);
			
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on each resume so that a colour or size changed in another screen is shown
		// when this fragment comes back.
		notePaint.setBackgroundColor(PaintColorUtils.getInstance(getActivity()).getNoteColor());
		sizeStyle.setText(FontScaleUtils.getInstance(getActivity()).getSizeStyle());
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Fills the header from the logged-in user; this expects getLoginUsers() to return a user
		// that has a non-null type.
		Users loginUser = App.getInstance(getActivity()).getLoginUsers();
		if (loginUser.getColUtype().equals("TEAC")) {
                }else if(loginUser.getColUtype().equals("EADM")){

		}
		userName.setText(loginUser.getName());
		version.setText(getVersion());
		// Loads the avatar asynchronously through the shared bitmap loader from the user's stored
		// avatar path.
		App.getInstance(getActivity()).getBitmapUtils().display(avatarView,loginUser.getAvatar());

	}

	/**
	 * Reads versionName from the package manager, and returns the "v1.0" fallback when the lookup
	 * throws.
	 */
	public String getVersion() {
		String version = "v1.0";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {

		}
		return version;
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
			// Shows the loading indicator while the check runs and dismisses it on either outcome;
			// a toast appears only when no update is found, and the listener itself shows nothing
			// when one is found.
			Updater.checkForUpdate(getActivity(), 9, new Updater.UpdaterListner() {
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
		} else if (v == changeUser) {

			// Closes the socket and stops MsgService before App.changeUsers runs, then finishes
			// this activity and opens the login screen.
			MsgConnection.getInstance(getActivity()).disconnect();
			Intent it = new Intent(getActivity(), MsgService.class);
			getActivity().stopService(it);

			App.getInstance(getActivity()).changeUsers();
			finishActivity();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}else if(v==changePassword){
			ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
			startFragment(changePasswordFragment);
		}else if(v==changeAvatar){
                        Intent intent=new Intent(getActivity(), PhotoSelectorActivity.class);
                        // Limits the selector to one photo, which lets onActivityResult take index
                        // 0 as the only choice.
                        intent.putExtra("key_max", 1);
                        startActivityForResult(intent, 0);
		}else if(v==changeTextSize){
			SettingTextSizeFragment settingTextSizeFragment=new SettingTextSizeFragment();
			startFragment(settingTextSizeFragment);
		}else if(v==noteColor){
			// The picker starts from the stored note colour, and every change is applied to the
			// swatch and saved at once, with no separate confirm step.
			ColorPickerDialog mDialog = new ColorPickerDialog(getActivity(), 
					PaintColorUtils.getInstance(getActivity()).getNoteColor());
	    		mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
	                 public void onColorChanged(int color) {
	                	 notePaint.setBackgroundColor(color);
	                	 PaintColorUtils.getInstance(getActivity()).setNoteColor(color);
	                 }
	    		});
	    		mDialog.setAlphaSliderVisible(true);
	    		mDialog.show();
		}else if(v==wallet){
			// Opens the wallet page in a web view, at PHONE_SERVICE_ROOT + "/user/getUserWallet/"
			// + the login user's id.
			startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/"+ App.getInstance(getActivity()).getLoginUsers().getColUid()));
		}else if(v==image_messagePrompt|| v==messagePrompt){
			// Flips the setting: a value that is neither OPEN nor 0 becomes OPEN, and otherwise it
			// becomes CLOSE; the icon changes with it.
			if(App.getInstance(getActivity()).getMessagePrompt()!=App.MESSAGE_PROMPT_OPEN&&App.getInstance(getActivity()).getMessagePrompt()!=0){
				image_messagePrompt.setImageResource(R.drawable.icon_close_huise);
				App.getInstance(getActivity()).setMessagePrompt(App.MESSAGE_PROMPT_OPEN);
			}else{
				image_messagePrompt.setImageResource(R.drawable.icon_open_green);
				App.getInstance(getActivity()).setMessagePrompt(App.MESSAGE_PROMPT_CLOSE);
			}
			SharedPreferences sharedPreferences=getActivity().getSharedPreferences("messagePrompt", Activity.MODE_PRIVATE);
			// The new value is read back from App after setting it and saved under the user's id
			// as the key, so each account keeps its own toggle.
			sharedPreferences.edit().putInt(App.getInstance(getActivity()).getLoginUsers().getColUid()+"", App.getInstance(App.getContext()).getMessagePrompt()).apply();	
		}
	}

	@Override
	protected boolean hasCreateNotes() {
		return false;
	}
	
	@Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == Activity.RESULT_OK) {
		// Reads the "photos" list from the selector result and uploads the first entry's original
		// path.
		ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
		PhotoModel photoModel = photos.get(0);
                 updateAvatar(photoModel.getOriginalPath());
	    }
        }
	
	/**
	 * On a failure, whether in decoding, the upload or the avatar update call, the loading dialog
	 * is dismissed and the same failure toast is shown.
	 */
	private void updateAvatar(String avatarPath){
		RequestParams params = new RequestParams();
		try {
		    // Decodes the chosen file through ImageUtils with 200 by 200 arguments before it is
		    // turned into a stream for upload.
		    Bitmap testBitmap = ImageUtils.parseBitmap(avatarPath, 200, 200);
		    InputStream in = ImageUtils.bitmap2InputStream(testBitmap);
		    // Sends the stream as the multipart "file" part, using the stream's available() count
		    // as its length and a fixed file name.
		    params.addBodyParameter("file", in, in.available(), "123.jpg");
		    HttpUtils http = new HttpUtils();
		    http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException erro, String smg) {
			    dismissLoadingDialog();
			    ToastUtils.getInstance(getActivity()).show("头像修改失败!");
				}
				@Override
				public void onSuccess(ResponseInfo<String> res) {
			    // The upload's response body, res.result, is the avatar path; it is registered
			    // with the server together with the session ident.
			    WebService.getInsance(getActivity()).upadteAvatar(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
					    dismissLoadingDialog();
					    // When the server answers false, the dialog is closed but no toast appears
					    // and no local state changes.
					    if (response.getResult()) {
                                                ToastUtils.getInstance(getActivity()).show("头像修改成功!");
                                                // Updates the stored user record, the in-memory
                                                // login user and the view, then tells other clients,
                                                // all with the same uploaded path.
                                                BusinessService.getInstance(getActivity()).updateUserAvatar(App.getInstance(getActivity()).getLoginUsers().getColUid(),res.result);
                                                App.getInstance(getActivity()).getLoginUsers().setAvatar(res.result);
                                                App.getInstance(getActivity()).getBitmapUtils().display(avatarView,res.result);
                                                broadcastOtherUsersAvatarChanged(res.result);
                                            }
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					    dismissLoadingDialog();
					    ToastUtils.getInstance(getActivity()).show("头像修改失败!");
					}
				}, App.getInstance(getActivity()).getIdent(), res.result);
					
				}
				@Override
				public void onStart() {
					showLoadingDialog();
				}
	})
			    ;

		} catch (Exception e) {
		    e.printStackTrace();
		    ToastUtils.getInstance(getActivity()).show("头像修改失败!");
		}
		
	}
	    
    /**
     * Wraps the new avatar path in a "userChangeAvatar" message with a fresh UUID, STATE_SENDING,
     * a user target with id 1 and the login user as sender, and sends it over the shared
     * MsgConnection.
     */
    private void broadcastOtherUsersAvatarChanged(String avatar){
	Message message = new Message();
	message.setCommand("userChangeAvatar");
	message.setContent(avatar);
	message.setCreateTime(new Date(System.currentTimeMillis()));
	message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
	message.setState(Message.STATE_SENDING);
	message.setUuid(UUID.randomUUID().toString());
	message.setToId(1l);
	message.setToType(Message.TO_TYPE_USER);
	MessageProtocol protocol = new MessageProtocol(message.getCommand());
	protocol.put("message", message);
	MsgConnection.getInstance(getActivity()).send(protocol);

    }

}
