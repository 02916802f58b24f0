package com.valdavio.littleant;

import android.net.Uri;
import android.os.Bundle;

import com.valdavio.littleant.base.BaseActivity;

public class VideoPlayerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String videoPath = getIntent().getStringExtra("video_path");
		// Without a video_path extra the activity closes at once. The path is appended to the URL
		// percent-encoded.
		if(videoPath!=null){
			String url = App.VALDAVIO_FOR_EDUCATION_ROOT+"/video_player.jsp?video_path="+Uri.encode(videoPath);
			startFragment(new WebViewFragment(url){
				@Override
				protected boolean hasActionBar() {
					return false;
				}
			});
		}else{
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back always finishes the activity.
		this.finish();
	}
}
