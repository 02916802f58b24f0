/*
 * Lets a student either change their password while logged in or recover it by account, depending
 * on isFoundPassword. Both modes first require a verification photo. catchPicture sends the camera
 * to a file at pathFile. onActivityResult decodes and, on phones, rotates that image.
 * savePictureToHandout compresses and uploads it, and stores the server's reply in path.
 * Submitting then validates the fields in a fixed order and sends account, new password, path and
 * device UUID to requestChangePassword. A true result ends the fragment.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * In recovery mode the oldPassword field holds the account rather than a password.
 * add_fengmian_layout stays visible until an upload succeeds, so its visibility doubles as the
 * "photo done" flag checked on submit.
 */
public class StudentChangePasswordFragment extends BaseFragment implements View.OnClickListener {
	private boolean isFoundPassword;
	private EditText oldPassword;//原密码
	private EditText newPassword;//新密码
	private EditText repeatPassword;//重复密码
	private TextView submit;//提交
	private RelativeLayout select_layout;
	private ImageView select_image;//设置密码封面图片
	private LinearLayout add_fengmian_layout;//添加封面
	private LinearLayout camera_layout;
	private String path;
	private ImageView image_old_password;
	private String account;
	private String pathFile;
	/**
	 * 拍照
	 */
	private static final int REQUEST_CAMERA = 1;

	/**
	 * The mode and account live only in fields, not in the fragment arguments.
	 */
	public StudentChangePasswordFragment(boolean isFoundPassword,String account) {
		super();
		this.isFoundPassword = isFoundPassword;
		this.account = account;
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	@Override
	public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.student_change_password_layout, viewGroup, false);
		oldPassword = (EditText) view.findViewById(R.id.old_password);
		newPassword = (EditText) view.findViewById(R.id.new_password);
		image_old_password = (ImageView) view.findViewById(R.id.image_old_password);
		add_fengmian_layout = (LinearLayout) view.findViewById(R.id.add_fengmian_layout);
		camera_layout = (LinearLayout) view.findViewById(R.id.camera_layout);
		select_image = (ImageView) view.findViewById(R.id.select_image);
		repeatPassword = (EditText) view.findViewById(R.id.repeat_password);
		submit = (TextView) view.findViewById(R.id.submit);
		select_layout = (RelativeLayout)view.findViewById(R.id.select_layout);
		submit.setOnClickListener(this);
		add_fengmian_layout.setOnClickListener(this);
		camera_layout.setOnClickListener(this);

		// Recovery mode reuses the first field for the account, with an account icon and
		// plain-text input so the text is not masked.
		if(isFoundPassword){
			oldPassword.setHint(ResUtils.getString(R.string.enter_account));
			image_old_password.setImageResource(R.drawable.icon_accent_change_password);
			oldPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		}else{
			oldPassword.setHint(ResUtils.getString(R.string.Please_enter_the_original_password));
			image_old_password.setImageResource(R.drawable.icon_lock_old_password);
		}
		return view;
	}
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		refreshLayoutParams();
		// The account is prefilled and made non-focusable, so in recovery mode it cannot be edited
		// from the keyboard.
		if(isFoundPassword){
			oldPassword.setText(account);
			oldPassword.setFocusable(false);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayoutParams();
	}
	/**
	 * Adjusts only on tablets; phones keep the layout's own margins. The casts require
	 * select_layout and submit to sit directly in a LinearLayout. When isScreenChange() is true
	 * the top margins are dp_20/dp_10; otherwise they are dp_50/dp_35_40.
	 */
	public void refreshLayoutParams(){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) select_layout.getLayoutParams();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) submit.getLayoutParams();
		if(App.isTablet(getActivity())) {
			if(isScreenChange()) {
				layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
				layoutParams1.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
				select_layout.setLayoutParams(layoutParams);
				submit.setLayoutParams(layoutParams1);
			}else{
				layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_50);
				layoutParams1.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_35_40);
				select_layout.setLayoutParams(layoutParams);
				submit.setLayoutParams(layoutParams1);
			}
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected boolean hasCreateNotes() {
		return false;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.change_password);
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		// Checks run top to bottom and stop at the first failure, showing one toast. Only when
		// every check passes is a request sent.
		if (v == submit) {
			// Still visible means no upload has succeeded yet, because onSuccess hides it.
			if (add_fengmian_layout.getVisibility() == View.VISIBLE) {
				ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Please_take_photos_for_verification));
			}else if("".equals(path)){
				ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Please_take_photos_for_verification));
			} else if(isFoundPassword){
				String zhanghaoText = oldPassword.getText().toString().trim();
				// The account must be non-empty and contain "st" in any mix of case. For example,
				// "ST1001" and "xSt9" pass, but "abc" fails.
				if("".equals(zhanghaoText) || !zhanghaoText.contains("st") && !zhanghaoText.contains("ST") &&
						!zhanghaoText.contains("St") && !zhanghaoText.contains("sT")){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.Please_enter_account));
				} else if (newPassword.getText().toString().equals("")) {
					ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
				} else if (repeatPassword.getText().toString().equals("")) {
					ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
				} else if (!repeatPassword.getText().toString().equals(newPassword.getText().toString())) {
					ToastUtils.getInstance(getActivity()).show(getString(R.string.two_passwords_are_inconsistent));
				}else if(newPassword.getText().toString().trim().length() < 8){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.password_is_too_short));
				}else if(!hasNumberAndCharacter(newPassword.getText().toString().trim())){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.passwords_should_have_both_letters_and_numbers));
				} else if(newPassword.getText().toString().trim().equals(oldPassword.getText().toString().trim())){
					ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.The_new_password_and_the_original_password));
				} else {
					WebService.getInsance(getActivity()).requestChangePassword(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
						@Override
						public void onRequestStart() {
							super.onRequestStart();
							showLoadingDialog();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							dismissLoadingDialog();
							ToastUtils.getInstance(getActivity()).show(error.getMessage());
						}

						@Override
						public void onResponse(QXResponse<Boolean> response) {
							super.onResponse(response);
							dismissLoadingDialog();
							// A false result only closes the dialog; no message is shown and the
							// screen stays open.
							if (response.getResult()) {
								ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Reset_success));
								finish();
							}
						}
					}, isFoundPassword ? oldPassword.getText().toString().trim() : App.getInstance(getActivity()).getLoginUsers().getColAccount(), newPassword.getText().toString().trim(), path,MsgService.getDeviceUUID(getActivity()));
				}
			}else {
				String oldPasswordText = oldPassword.getText().toString().trim();
				if("".equals(oldPasswordText)){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
				}else if (!oldPasswordText.equals(App.getInstance(getActivity()).getLoginUsers().getColPasswd())){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.the_original_password_is_incorrect));
				} else if (newPassword.getText().toString().equals("")) {
					ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
				} else if (repeatPassword.getText().toString().equals("")) {
					ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
				} else if (!repeatPassword.getText().toString().equals(newPassword.getText().toString())) {
					ToastUtils.getInstance(getActivity()).show(getString(R.string.two_passwords_are_inconsistent));
				}else if(newPassword.getText().toString().trim().length() < 8){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.password_is_too_short));
				}else if(!hasNumberAndCharacter(newPassword.getText().toString().trim())){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.passwords_should_have_both_letters_and_numbers));
				} else if(newPassword.getText().toString().trim().equals(oldPassword.getText().toString().trim())){
					ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.The_new_password_and_the_original_password));
				} else {
					WebService.getInsance(getActivity()).requestChangePassword(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
						@Override
						public void onRequestStart() {
							super.onRequestStart();
							showLoadingDialog();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							dismissLoadingDialog();
							ToastUtils.getInstance(getActivity()).show(error.getMessage());
						}

						@Override
						public void onResponse(QXResponse<Boolean> response) {
							super.onResponse(response);
							dismissLoadingDialog();
							if (response.getResult()) {
								ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Reset_success));
								finish();
							}
						}
					}, isFoundPassword ? oldPassword.getText().toString().trim() : App.getInstance(getActivity()).getLoginUsers().getColAccount(), newPassword.getText().toString().trim(), path,MsgService.getDeviceUUID(getActivity()));
				}
			}
		}else if (v == add_fengmian_layout) {
			// Both the first "add" area and the later camera area take a new photo, so the user
			// can retake it after a successful upload.
			catchPicture();
		}else if (v == camera_layout) {
			catchPicture();
		}
	}
	/**
	 * Returns DCIM/Camera on external storage and creates it with mkdirs if it does not yet exist.
	 */
	private File getCameraFilder(){
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		final File parent = new File(dir, "Camera");
		if(! parent.exists()){
			parent.mkdirs();
		}
		return parent;
	}
	/**
	 * 调用相机拍照
	 */
	private void catchPicture() {
		// The file name comes from the current time down to the second, using the "hh" pattern,
		// plus a .jpg extension.
		String imgName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		File imgFile = new File(getCameraFilder(),imgName);
		// Kept in a field because the camera writes to EXTRA_OUTPUT, and onActivityResult reads
		// the image back from this path.
		pathFile = imgFile.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathFile)));
		intent.putExtra("camerasensortype", 2);
		startActivityForResult(intent, REQUEST_CAMERA);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// requestCode and resultCode are not checked; the image is simply read back from pathFile.
		// If the file is absent or unreadable, decodeFile returns null.
		File file = new File(pathFile);
		String picturePath = file.getAbsolutePath();
		Bitmap bmp = BitmapFactory.decodeFile(picturePath);
		Matrix matrix = new Matrix();
		// The -90 degree rotation is set only when isScreenChange() is false.
		if(!isScreenChange()){
			matrix.setRotate(-90);
		}
		// Tablets upload the bitmap as decoded, without the matrix. On phones a null bitmap is
		// skipped before createBitmap.
		if(App.isTablet(getActivity())){
			savePictureToHandout(bmp);
		}else {
			if (bmp != null) {
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				savePictureToHandout(bmp);
			}
		}
	}

	/**
	 * Compression runs off the main thread. The upload starts in onPostExecute, and its success is
	 * what sets path and swaps the photo views. A null bitmap does nothing.
	 */
	private void savePictureToHandout(final Bitmap bitmap) {
		if (bitmap != null) {
			new ExAsyncTask<RequestParams>() {
				@Override
				public void onPreExecute() {
					showLoading();
				}

				@Override
				public RequestParams doInBackground() {
					RequestParams params = new RequestParams();
					try {
						// From API 14 the image is WebP at quality 10. Older versions use the
						// two-argument helper at quality 50. Both send fields "file" and
						// "fileFileName" under a fixed name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							InputStream stream = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
							params.addBodyParameter("file", stream, stream.available(),"123.webp");
							params.addBodyParameter("fileFileName", "123.webp");
						}else {
							InputStream stream = ImageUtils.bitmap2InputStream(bitmap, 50);
							params.addBodyParameter("file", stream, stream.available(),"123.jpg");
							params.addBodyParameter("fileFileName", "123.jpg");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return params;
				}

				@Override
				public void onPostExecute(RequestParams param) {
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, param, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException erro, String arg) {
							dismissLoading();
							ToastUtils.getInstance(getActivity()).show(arg);
						}
						@SuppressLint("WrongConstant")
						@Override
						public void onSuccess(ResponseInfo<String> res) {
							// The response body itself is stored as path and sent with the
							// password request. The same string is loaded into select_image as an
							// image address.
							path = res.result;
							dismissLoading();
							App.getInstance(getActivity()).getBitmapUtils().display(select_image, res.result);
							add_fengmian_layout.setVisibility(View.GONE);
							camera_layout.setVisibility(View.VISIBLE);
						}
					});
				}
			}.execute();
		}
	}
	/**
	 * Returns true only if at least one digit and at least one letter appear anywhere.
	 * Character.isLetter accepts letters of any script. For example, "abcd1234" returns true,
	 * while "12345678" and "abcdefgh" return false.
	 */
	private boolean hasNumberAndCharacter(String string) {
		boolean isdigit = false;
		boolean isletter = false;
		for (int i = 0; i < string.length(); i++) {
			if (Character.isDigit(string.charAt(i))) {
				isdigit = true;
			}
			if (Character.isLetter(string.charAt(i))) {
				isletter = true;
			}
		}
		if (isdigit && isletter)
			return true;
		else
			return false;
	}
}
