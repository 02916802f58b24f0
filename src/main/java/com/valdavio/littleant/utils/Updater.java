/*
 * Checks a remote service for a newer build of the app and, when the server's version code is
 * higher than the installed one, shows a dialog whose only button downloads the APK and opens the
 * system installer. checkForUpdate sends the request through WebService and passes start, result
 * and error events to an optional listener. On a removed-user error it shows a message and
 * restarts the app. downloadNewApk and downloadApk both save a file under App.getSaveFolder()
 * behind a non-cancelable progress dialog, then call installApk on success. getVersionCode
 * supplies the installed version for every comparison.
 */
package com.valdavio.littleant.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.exception.UserIsRemovedException;
import com.valdavio.littleant.modle.Apk;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.UUID;

public class Updater {

	/**
	 * Overload with no listener, so the outcome only shows up as dialogs.
	 */
	public static void checkForUpdate(final Context context,int type) {
		checkForUpdate(context,type,null);
	}
	/**
	 * Caller hooks: onStart fires when the request begins, onResult reports whether a newer
	 * version exists, and onErrorResult gets the error's message text.
	 */
	public static interface UpdaterListner{
		public void onStart();
		public void onResult(boolean hasUpdate);
		public void onErrorResult(String message);
	}

	/**
	 * Sends the app's ident and the type as its decimal string, for example type 3 becomes "3".
	 */
	public static void checkForUpdate(final Context context,int type,final UpdaterListner listener) {
		WebService.getInsance(context).checkForUpdates3(
				new ObjectRequest<Apk, QXResponse<Apk>>() {
					@Override
					public void onRequestStart() {
						if (listener!=null) {
							listener.onStart();
						}
					}
					@Override
					public void onResponse(
							QXResponse<Apk> response) {
						if (listener!=null) {
							// True only when the response and its result are present and the
							// server version is strictly greater; for example server 12 against
							// installed 11 gives true, while 12 against 12 gives false.
							listener.onResult(response!=null&&response.getResult()!=null&&response.getResult().getVersion()>getVersionCode(context));
						}
						// The dialog is decided separately from the listener, so it appears
						// whether or not a listener was given.
						if (response.getResult() != null) {
							final Apk apk = response.getResult();
							if (apk.getVersion() > getVersionCode(context)) {
								showDownloadNewVersionHostApkDialog(context, apk);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener!=null) {
							listener.onErrorResult(error.getMessage());
						}
						// A removed user gets a blocking message whose click restarts the app, so
						// they can log in with another account.
						if (error instanceof UserIsRemovedException) {
							App.showMessageDialog(context, "此用户已被删除，请用其他账号登录", false , new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 删除用户，重新启动程序
									reboot(context);
								}
							});
						}
					}
				},App.getInstance(context).getIdent(),type+"");
	}

	/**
	 * 重新启动
	 * @param context
	 */
	private static void reboot(Context context) {
		// Asks App to launch this package again, then kills the current process so the relaunch
		// starts from a fresh state.
		App.getInstance(context).runApp(context.getPackageName(), true);
		android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
	}
	/**
	 * Returns 0 when the package lookup fails, so any positive server version then counts as
	 * newer.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 本方法根据WebService中checkforupdates的返回消息决定是否显示此对话框及文件下载
	 *
	 * @param context
	 * @param apk
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private static void showDownloadNewVersionHostApkDialog(final Context context,
			final Apk apk) {
		// With a null context nothing is shown and no download can start.
		if (context != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog dialog = builder.create();
			dialog.setTitle("客户端更新");
			dialog.setMessage(apk.getDescription());
			// This is the only button, and the dialog can't be cancelled by back or by touching
			// outside, so the user's only way out is to start the update.
			dialog.setButton(DialogInterface.BUTTON2,
					context.getString(R.string.update), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (context != null) {
								dialog.dismiss();
								Log.d("xgw2", "apk ::: path :" + apk.getWebPath());
								// Dismissing first leaves the download's progress dialog as the
								// only one on screen.
								downloadNewApk(context, apk.getWebPath());
							}
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@SuppressLint({ "NewApi", "SdCardPath" })
	public static void downloadNewApk(final Context context, String apkUrl) {
		HttpUtils httpUtils = new HttpUtils();
		// Fixed file name: any earlier download is deleted first, so each update reuses the same
		// path.
		final File file = new File(App.getSaveFolder(),"teacher.apk");
		if (file.exists()) {
			file.delete();
		}
		httpUtils.download(
				apkUrl,
				file.getAbsolutePath(), false, false,
				new RequestCallBack<File>() {
					// Created in onStart and reused by the later callbacks, which assume onStart
					// has already run.
					AlertDialog dialog;
					@Override
					public void onStart() {
						if (context != null) {
							dialog = new AlertDialog.Builder(context).create();
							dialog.setTitle("正在更新");
							dialog.setMessage("正在更新...");
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (context != null) {
							if (dialog.isShowing()) {
								// Integer percentage in long arithmetic; for example 512000 of
								// 2048000 bytes shows "25%".
								dialog.setMessage("已更新" + current * 100
										/ total + "%");
							}
							Log.d("xgw2", "已更新" + current * 100 / total + "%");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (context != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							// Installs from the path the download library reports, not from the
							// local file variable.
							installApk(context, responseInfo.result.getAbsolutePath());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (context != null) {
							if (dialog.isShowing()) {
								// On failure the dialog stays open and can't be cancelled, now
								// showing the failure text.
								dialog.setMessage("不知道为什么，下载失败了!");
								
							}
						}
					}
				});
	}
	@SuppressLint({ "NewApi", "SdCardPath" })
	public static void downloadApk(final Context context, String apkUrl) {
		HttpUtils httpUtils = new HttpUtils();
		// A random UUID name gives each call its own file, so earlier downloads are kept rather
		// than overwritten.
		final File file = new File(App.getSaveFolder(),UUID.randomUUID()+".apk");
		if (file.exists()) {
			file.delete();
		}
		httpUtils.download(
				apkUrl,
				file.getAbsolutePath(), false, false,
				new RequestCallBack<File>() {
					AlertDialog dialog;
					@Override
					public void onStart() {
						// Unlike downloadNewApk, these callbacks don't check for a null context.
						dialog = new AlertDialog.Builder(context).create();
						dialog.setTitle("正在下载");
						dialog.setMessage("正在下载...");
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
							if (dialog.isShowing()) {
								dialog.setMessage("已下载" + current * 100
										/ total + "%");
							}
							Log.d("xgw2", "已更新" + current * 100 / total + "%");
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							installApk(context, responseInfo.result.getAbsolutePath());
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
							if (dialog.isShowing()) {
								dialog.setMessage("不知道为什么，下载失败了!");	
							}
					}
				});
	}
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
