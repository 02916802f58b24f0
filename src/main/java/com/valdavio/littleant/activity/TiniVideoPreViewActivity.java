/*
 * Plays a recorded short video in a loop from the path passed in the intent and lets the user
 * confirm or discard it. Confirming takes a frame of the video as a cover, uploads it as a
 * multipart POST, and on a non-null response broadcasts "smallVideo" with the video path and the
 * server's response as the cover before finishing. Pressing back broadcasts "cancelSave", while
 * the delete button only finishes.
 */
package com.valdavio.littleant.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExBitmapUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.widget.MyVideoView;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;

public class TiniVideoPreViewActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {
    private ImageView image_delete;
    private ImageView image_right;
    private MyVideoView videoLayout;
    /**
     * Local video file path from the "path" intent extra; it is used for playback, the cover frame
     * and the final broadcast.
     */
    private String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_video_preview_layout);
        videoLayout = (MyVideoView)findViewById(R.id.videoLayout);
        image_delete = (ImageView)findViewById(R.id.image_delete);
        image_right = (ImageView)findViewById(R.id.image_right);
        addOnBroadcastRecieverListener(this);
        image_delete.setOnClickListener(this);
        image_right.setOnClickListener(this);
        path = getIntent().getStringExtra("path");
        videoLayout.setVideoPath(path);
        // Playback is started either here once the player is ready or right below if the view is
        // already prepared, so it loops in both cases.
        videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoLayout.setLooping(true);
		        videoLayout.start();
			}
		});
        if(videoLayout.isPrepared()){
        	videoLayout.setLooping(true);
            videoLayout.start();
        }
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	removeOnBroadcastRecieverListener(this);
    }
    
    
    @Override
    public void onClick(View v) {
        if(v == image_right){
        	startUpload(path);
        }else if(v == image_delete){
        	finish();
        }
        
    }
    
    private void sendCompressMsg(){
    	showLoadingDialog(false, "正在转码...");
    	JsonProtocol protocol = new JsonProtocol("compressVideoStart");
    	BroadCastConnection.getInstance(this).sendBroadCast(protocol);
    }
    
    @Override
    public void onBackPressed() {
    	// The cancel broadcast is sent after the activity has started finishing.
    	super.onBackPressed();
    	JsonProtocol protocol = new JsonProtocol("cancelSave");
    	BroadCastConnection.getInstance(this).sendBroadCast(protocol);
    }
    
    private void startUpload(String path){
    	// The frame comes from the field while the parameter goes on as videoPath; both hold the
    	// same value when called from onClick.
    	Bitmap bitmap = ExBitmapUtils.getLocalVideoBitmap(this.path);
    	uploadVideoCover(bitmap,path);
    }
    
    private void uploadVideoCover(final Bitmap bitmap,final String videoPath){
		new ExAsyncTask<RequestParams>() {

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(false);
			}

			@Override
			public RequestParams doInBackground() {
				RequestParams params = new RequestParams();
				try {
					// On API 14 and above the cover is encoded as WEBP at quality 10, otherwise
					// the helper's default encoding is used with a .jpg name.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						InputStream is = ImageUtils.bitmap2InputStream(bitmap,
								Bitmap.CompressFormat.WEBP, 10);
						// is.available() is passed as the part length, so it must report the full
						// size of the encoded cover.
						params.addBodyParameter("file", is, is.available(),
								"123.webp");
						params.addBodyParameter("fileFileName", "123.webp");
					}else{
						InputStream is = ImageUtils.bitmap2InputStream(bitmap);
						params.addBodyParameter("file", is, is.available(),
								"123.jpg");
						params.addBodyParameter("fileFileName", "123.jpg");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while encoding yields null, which onPostExecute reports with a
					// toast instead of uploading.
					return null;
				}
				return params;
			}

			@Override
			public void onPostExecute(RequestParams params) {
				if(params == null){
					dismissLoadingDialog();
					EXToastUtils.getInstance(TiniVideoPreViewActivity.this).show("封面生成失败");
					return;
				}
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(
									HttpException erro,
									String smg) {
								dismissLoadingDialog();
								EXToastUtils.getInstance(TiniVideoPreViewActivity.this).show(smg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								dismissLoadingDialog();
								// With a null result the dialog closes but nothing is broadcast
								// and the activity stays open.
								if(res.result != null){
									JsonProtocol protocol = new JsonProtocol("smallVideo");
									protocol.put("videoPath",videoPath);
									protocol.put("cover",res.result);
									BroadCastConnection.getInstance(TiniVideoPreViewActivity.this).sendBroadCast(protocol);
									finish();
								}
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								// The dialog is dismissed on every progress callback, so it
								// disappears once the upload starts reporting progress.
								dismissLoadingDialog();
							}
						});
			}
		}.execute();
	}
	@Override
	public void onReceive(JsonProtocol data) {
	}
}
