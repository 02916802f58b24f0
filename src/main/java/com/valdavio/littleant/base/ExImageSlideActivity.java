/*
 * Extends an image slide viewer. For a teacher who is in class, shaking the device captures the
 * slide layout as a bitmap, uploads it, and sends the returned URL over the class connection as a
 * "pushHandout" command. Shake pushing is controlled by isPush, read first from the launching
 * intent and then updated by "pushBroad" messages arriving on the "ValdavioBaseBroadCast"
 * broadcast. Long-pressing an image opens a context menu whose download item saves the image and
 * adds it to MediaStore. The receiver and shake sensor set up in onCreate are released in
 * onDestroy.
 */
package com.valdavio.littleant.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.SensorManagerHelper;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.image.ImageSlideActivity;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class ExImageSlideActivity extends ImageSlideActivity implements
		ImageSlideActivity.OnImageLongClickListener {

    /**
     * Created only for a teacher who is in class, so it is null otherwise and onDestroy checks it.
     */
    private SensorManagerHelper sensorHelper;
	private FrameLayout layout_2;
	/**
	 * Gates shake pushing; PushReceiver can change it while the screen is open.
	 */
	private boolean isPush;
	private PushReceiver pushReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout_2 = (FrameLayout) findViewById(R.id.imageSlide_layout);
		Bundle extras = getIntent().getExtras();
		pushReceiver = new PushReceiver();
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushReceiver,
					new IntentFilter("ValdavioBaseBroadCast"),
					Context.RECEIVER_NOT_EXPORTED);// 注册广播接收器
		} else {
			registerReceiver(pushReceiver,
					new IntentFilter("ValdavioBaseBroadCast"));// 注册广播接收器
		}
		// The launching intent must carry extras; a missing "isPush" key reads as false.
		isPush = extras.getBoolean("isPush");
		if (App.getInstance(this).isInclass()) {
			if (App.getInstance(this).getLoginUsers().getColUtype()
					.equals("TEAC")) {
				// 老师
				sensorHelper = new SensorManagerHelper(this);
				sensorHelper
						.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                            @Override
                            public void onShake() {
                                // 摇一摇推送课件
                                if (isPush) {
                                    pushHandout(layout_2);
                                }
                            }
                        });
			}
		}
		setOnImageLongClickListener(this);
	}

	@SuppressLint("NewApi")
	private void pushHandout(View view) {
		// The view is drawn to a bitmap before the task starts. Compression happens in
		// doInBackground and the upload is started from onPostExecute with the prepared params.
		final Bitmap bitmap = createViewBitmap(view);
		new ExAsyncTask<RequestParams>() {

			@Override
			public RequestParams doInBackground() {
				InputStream in = null;
				RequestParams params = new RequestParams();
                try {
                    // Uses WEBP at quality 70 from API 14 and JPEG at quality 75 below that; the
                    // fixed upload file name's extension follows the chosen format.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						in = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 70);
						params.addBodyParameter("file", in, in.available(),
								"123.webp");
						params.addBodyParameter("fileFileName", "123.webp");
					} else {
						in = ImageUtils.bitmap2InputStream(bitmap, 75);
						params.addBodyParameter("file", in, in.available(),
								"123.jpg");
						params.addBodyParameter("fileFileName", "123.jpg");
					}
                    
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return params;
			}

			@Override
			public void onPostExecute(RequestParams params) {
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException erro, String smg) {
								ToastUtils
										.getInstance(App.getContext())
										.show(getString(R.string.failed_to_upload));
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								// The response body is used directly as the image URL; "toBoard"
								// is always sent as true.
								if (res.result != null) {
									JsonProtocol protocol = new JsonProtocol(
											"pushHandout");
									protocol.put("url", res.result);
									protocol.put("toBoard", true);
									ClazzConnection.getInstance(
											App.getContext()).send(protocol);
								}
							}

						});
			};

		}.execute();
	}

	protected View getContentView() {
		return layout_2;
	}

	@Override
	public void onImageLongClick(View view, final String uri) {
		// The context-menu listener is set fresh on each long press, and it stores the image URI
		// in the download item's intent so onContextItemSelected can read it back.
		view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenu.ContextMenuInfo menuInfo) {
                MenuInflater inflater = new MenuInflater(
                        ExImageSlideActivity.this);
                inflater.inflate(R.menu.menu_image, menu1);
                MenuItem item = menu1.findItem(R.id.menu_download);
                Intent intent = new Intent();
                intent.putExtra("url", uri);
                item.setIntent(intent);
            }
        });
		view.showContextMenu();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (sensorHelper != null)
			sensorHelper.stop();
		// Unregisters the receiver that onCreate registered, so it does not outlive the activity.
		if (pushReceiver != null)
			unregisterReceiver(pushReceiver);
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_download) {
			String url = item.getIntent().getStringExtra("url");
			HttpUtils http = new HttpUtils();
			// Each download gets a random UUID name with a .webp extension in the app's image
			// folder, whatever the source format.
			File file = new File(App.getSaveImagesFolder(), UUID.randomUUID()
					.toString()
					+ ".webp");
			http.download(url, file.getAbsolutePath(), true, true,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(
								ResponseInfo<File> responseInfo) {
							ToastUtils
									.getInstance(getApplication())
									.show(getString(R.string.save_success));
							// Inserting the file path into MediaStore makes the saved image
							// visible to gallery apps.
							ContentResolver resolver = getContentResolver();
							ContentValues values = new ContentValues(1);
							values.put(MediaStore.MediaColumns.DATA,
									responseInfo.result.getAbsolutePath());
							resolver.insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
						}

						@Override
						public void onFailure(HttpException e, String s) {
							ToastUtils
									.getInstance(getApplicationContext())
									.show(getString(R.string.save_failed));
						}
					});
		}
		// Returns true for every item, so every context selection counts as handled here.
		return true;
	}

	/**
	 * Changes isPush only for non-empty "data" that parses to a JsonProtocol whose command is
	 * "pushBroad". Malformed JSON is ignored, and a missing "isPush" extra counts as true.
	 */
	public class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 在这里处理收到的广播消息。
			String data = intent.getStringExtra("data");
			if (data != null && !"".equals(data)) {
				JsonProtocol jsonProtocol;
				try {
					jsonProtocol = JSON.parseObject(data, JsonProtocol.class);
				} catch (JSONException e) {
					return;
				}
				if (jsonProtocol != null
						&& "pushBroad".equals(jsonProtocol.getCommand())) {

					boolean isPush = intent.getBooleanExtra("isPush", true);// 接受参数isPush，判断是能推送烙印片
					ExImageSlideActivity.this.isPush = isPush;
				}
			}
		}

	}
	
    /**
     * If the bitmap is too big, there will be OOM!(This method fails if the width or height of the created bitmap > max texture size granted by the graphics hardware.)
     */
    protected Bitmap createViewBitmap(View view) {
        // The whole view tree is invalidated first. The bitmap takes the view's current size, so
        // the view must already be laid out, since a zero width or height makes createBitmap
        // throw. ARGB_4444 uses half the memory of ARGB_8888 at the cost of color depth.
        invalidateView(view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Recurses depth-first, so every descendant is invalidated, not only direct children.
     */
    protected void invalidateView(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    invalidateView(child);
                }
            }
        }
    }
}
