/*
 * Adds photo upload to the web view screen: when the photo picker returns, up to nine chosen
 * images are decoded, compressed and posted as one multipart request, and the server's reply text
 * goes back to the page through responseJSCallBack. onActivityResult stores the picked list in
 * photos, which save then reads on a background thread. The loading dialog stays up from the start
 * of save until the upload succeeds or fails.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TextWebFragment extends WebViewFragment {
	public TextWebFragment(String url) {
		super(url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// More than nine photos shows a toast and uploads nothing; an empty or missing list is
		// ignored without any message.
		if (resultCode == Activity.RESULT_OK) {
			photos = (ArrayList<PhotoModel>) data
					.getSerializableExtra("photos");
			if (photos == null || photos.size() <= 9) {
				if (photos != null && photos.size() > 0) {
					save();
				}
			} else {
				EXToastUtils.getInstance(getActivity()).show("不能超过9张");
			}
		}
	}

	/**
	 * Written by onActivityResult on the main thread and then read by the background task in save.
	 */
	private ArrayList<PhotoModel> photos;

	private void save() {
		showLoadingDialog();
		new ExAsyncTask<OrderRequestParams>() {
			@Override
			public OrderRequestParams doInBackground() {
				OrderRequestParams params = new OrderRequestParams();

				// Each photo adds two body fields numbered by its index, e.g. the third photo
				// gives file2 and fileFileName2.
				for (int i = 0; i < photos.size(); i++) {
					String selectPath = photos.get(i).getOriginalPath();
					// On API 14 and above images are decoded with an 1800 by 1800 bound and
					// encoded as WEBP at quality 10; older versions use a 600 by 600 bound and
					// bitmap2InputStream's default encoding.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Bitmap bitmap = ImageUtils.parseBitmap(selectPath,
								1800, 1800);
						InputStream in = ImageUtils.bitmap2InputStream(bitmap,
								Bitmap.CompressFormat.WEBP, 10);
						try {
							// in.available() supplies the part length; if it throws, the stack
							// trace is printed and the file part is skipped, while its name field
							// is still added below.
							params.addBodyParameter("file" + i, in,
									in.available(), "123.webp");
						} catch (IOException e) {
							e.printStackTrace();
						}
						params.addBodyParameter("fileFileName" + i,
								"123.webp");

					} else {
						Bitmap bitmap = ImageUtils.parseBitmap(selectPath,
								600, 600);
						InputStream in = ImageUtils.bitmap2InputStream(bitmap);

						try {
							params.addBodyParameter("file" + i, in,
									in.available(), "123.jpg");
						} catch (IOException e) {
							e.printStackTrace();
						}
						params.addBodyParameter("fileFileName" + i,
								"123.jpg");
					}
				}
				return params;
			}

			@Override
			public void onPostExecute(final OrderRequestParams result) {
				// Runs on the main thread with the prepared params and posts them to a fixed
				// upload endpoint.
				HttpUtils h = new HttpUtils();
				h.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8890/upload_server/file/upload",
						result, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException erro,
									String smg) {
								dismissLoadingDialog();
								ToastUtils
										.getInstance(getActivity())
										.show(ResUtils
												.getString(R.string.failed_to_upload)
												+ smg);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// The raw response body is passed to the page without parsing.
								dismissLoadingDialog();
								String paths = responseInfo.result;
								responseJSCallBack(paths);}
						});
			}
		}.execute();
	}

}
