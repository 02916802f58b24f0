/*
 * Shows the images shared on the public screen as a grid and, for an in-class teacher, uploads a
 * snapshot of an opened image when the device is shaken. The list given to the constructor is
 * loaded into an ImageMessageAdapter once the activity is prepared. Tapping a cell collects every
 * attachment address and opens a NotesPhotoFragment at the tapped one. That fragment's shake
 * listener calls pushHandout only while this grid is not hidden and isPush is true, and a received
 * pushBroad command can change isPush. pushHandout compresses a bitmap of the view in the
 * background, posts it to the upload URL, and sends the returned URL as a pushHandout command over
 * the class connection.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.SensorManagerHelper;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于公屏上显示的图片信息
 * 
 */

public class ImageGongPingFragment extends BaseFragment implements BaseFragment.OnBroadcastRecieverListener {

	private GridView mGridView;
	private ImageMessageAdapter mAdapter;
	/**
	 * Read only in onActivityPrepared; after that, the grid and the click handler use the
	 * adapter's own list.
	 */
	private List<Message> datas;
	/**
	 * Gates shake uploads; starts true and is changed only through setPush.
	 */
	private boolean isPush = true;
	public ImageGongPingFragment(List<Message> datas) {
		// The list is stored as given and only added to the adapter in onActivityPrepared.
		this.datas = datas;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.image_gongping_layout, container, false);
		mGridView = (GridView) rootView.findViewById(R.id.grid_view);
		return rootView;
	}
	
	public boolean getIsPush(){
		return isPush;
	}
	public void setPush(boolean isPush){
		this.isPush = isPush;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		mAdapter = new ImageMessageAdapter();
		mGridView.setAdapter(mAdapter);
		// Routes received JsonProtocol broadcasts to onReceive, which can switch isPush.
		addOnBroadcastRecieverListener(this);
		mAdapter.addAll(datas);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> images = new ArrayList<String>();
				List<Message> datas = mAdapter.getDatas();
				// The address list follows adapter order, so it holds the tapped address too;
				// every item needs a non-null attachment here, or getAddress() is called on null
				// and throws.
				for (int i = 0; i < datas.size(); i++) {
					images.add(datas.get(i).getAttachment().getAddress());
				}
				addContentFragment(new NotesPhotoFragment(images, mAdapter.getItem(position).getAttachment().getAddress()) {
					@Override
					public void onDestroy() {
						super.onDestroy();
						// sensorHelper is created only for an in-class teacher, so it may be null;
						// stopping it ends shake detection with the photo view.
						if (sensorHelper != null) {
							sensorHelper.stop();
						}
					}

					SensorManagerHelper sensorHelper;

					@Override
					protected void onActivityPrepared(Bundle savedInstanceState) {
						super.onActivityPrepared(savedInstanceState);
						// 在课堂中老师添加摇一摇推送讲义
						if (App.getInstance(getActivity()).isInclass() && App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
							sensorHelper = new SensorManagerHelper(getActivity());
							sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
								public void onShake() {
									// Both conditions are checked when the shake happens, not when
									// the listener is set. A hidden grid or an isPush of false
									// drops the shake.
									if (!ImageGongPingFragment.this.isHidden() && getIsPush())
										pushHandout(rootView);
								}
							});
						}
					}
				});
			}
		});

	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	/**
	 * 用于公屏上显示的图片信息Adapter
	 *
	 */
	private class ImageMessageAdapter extends EXBaseAdapter<Message> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views and their holder are built only when no recycled view is given; reused views
			// carry their holder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_gongping_image, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
				holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
				ViewUtils.inject(holder, convertView);
				holder.date.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Message message = getItem(position);
			App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, message.getFromUser().getAvatar());
			holder.avatar_name.setText(message.getFromUser().getName());
			if (message.getAttachment() != null && message.getAttachment().getAddress() != null)
				App.getInstance(getActivity()).getBitmapUtils().display(holder.image, message.getAttachment().getAddress());
			// Only the time of day is shown: a message created at 14:05:09 on any day reads
			// 14:05:09.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String date = sdf.format(message.getCreateTime());
			holder.date.setText(date);
			return convertView;
		}

		private class ViewHolder {
			private ImageView image;
			private TextView date;
			private ImageView avatar_teacher;
			private TextView avatar_name;
		}
	}

	@Override
	public void onReceive(JsonProtocol data) {
		// Only pushBroad is handled; its isPush value is unboxed to boolean, so it must be
		// present.
		if (data.getCommand().equals("pushBroad")) {
			boolean isPush = (boolean) data.get("isPush");
			setPush(isPush);
		}
	}

	/**
	 * 当接受到私聊或者答疑消息 讨论消息则
	 */
	private void onChatOrQuizAnswerMessage(Message message) {
		// An echo of the user's own message is matched by uuid; the match is marked sent, takes
		// the server time and ends the method without adding.
		if (message.getFromUser().getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
			List<Message> datas = mAdapter.getDatas();
			for (Message msg : datas) {
				if (msg.getUuid().equals(message.getUuid())) {
					msg.setState(Message.STATE_SEND_OK);
					msg.setCreateTime(message.getCreateTime());
					mAdapter.notifyDataSetChanged();
					return;
				}
			}
		} else {
			// Another user's message already listed under the same uuid is ignored, so it is not
			// added twice.
			List<Message> datas = mAdapter.getDatas();
			for (Message msg : datas) {
				if (msg.getUuid().equals(message.getUuid()))
					return;
			}
		}
		// New messages are appended only when their attachment type is 1.
		if (message.getAttachment() != null &&message.getAttachment().getType() ==1)
			mAdapter.add(message);
	}

	// 摇一摇广播
	@SuppressLint("NewApi")
	private void pushHandout(View view) {
		// The bitmap is drawn on the calling thread before the task starts; only compression runs
		// in doInBackground.
		final Bitmap bitmap = createViewBitmap(view);
		new ExAsyncTask<RequestParams>() {
			@Override
			public RequestParams doInBackground() {
				RequestParams params = new RequestParams();
				try {
					InputStream input;
					// ICE_CREAM_SANDWICH and newer send WebP at quality 70, older devices JPEG at
					// quality 75, and fileFileName repeats the part's file name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						input = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 70);
						params.addBodyParameter("file", input, input.available(), "123.webp");
						params.addBodyParameter("fileFileName", "123.webp");
					} else {
						input = ImageUtils.bitmap2InputStream(bitmap, 75);
						params.addBodyParameter("file", input, input.available(), "123.jpg");
						params.addBodyParameter("fileFileName", "123.jpg");
					}
				} catch (Exception e) {
					// A compression error is only printed; the params, possibly without a file
					// part, are still returned and posted.
					e.printStackTrace();
				}
				return params;
			}

			public void onPostExecute(RequestParams params) {
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException erro, String smg) {
						ToastUtils.getInstance(getActivity()).show("上传图片失败!");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						// The response body is taken as the image URL and sent with toBoard true;
						// a null body sends nothing.
						if (result.result != null) {
							// 推送摇一摇消息
							JsonProtocol data = new JsonProtocol("pushHandout");
							data.put("url", result.result);
							data.put("toBoard", true);
							ClazzConnection.getInstance(getActivity()).send(data);
						}

					}
				});

			}
		}.execute();
	}
}
