/*
 * Plays one video file full screen on a loop, with a display-only progress bar and a
 * "current/total" time label. onCreateContentView sets the path and listeners; once the player is
 * prepared it hides the loading animation, starts playback and begins a once-per-second Handler
 * loop that refreshes the label and the bar. onActivityPrepared starts playback at once if the
 * video is already prepared, and otherwise shows the loading animation until onPrepared runs.
 * onDestroy leaves full screen, drops pending handler messages and unregisters the broadcast
 * listener.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.MyVideoView;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

public class TiniVideoPreViewFragment extends BaseFragment implements
		View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {
	private MyVideoView videoLayout;
	private String path;
	private LinearLayout ll_loading;
	private ImageView iv_show_loading;
	private SeekBar sb;
	private TextView tv_time;
	/**
	 * Formatted total duration, set in onPrepared and appended to each tick's label.
	 */
	private String totalTmie;
	/**
	 * Message 0 reschedules itself every second until onDestroy removes it; progress is a
	 * percentage, e.g. 30000 ms into a 120000 ms video gives 30000*100/120000 = 25.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				int currentPosition = videoLayout.getCurrentPosition();
				int duration = videoLayout.getDuration();
				String curr = DateUtil.formatTime(currentPosition);
				Log.d("kk", "handleMessage: " + curr);
				tv_time.setText(curr + "/" + totalTmie);
				sb.setProgress(currentPosition * 100 / duration);
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	public TiniVideoPreViewFragment(String path) {
		this.path = path;

	}

	@Override
	public String getTitle(Context context) {
		return "播放小视频";
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(
				R.layout.small_video_preview_fragment_layout, container, false);
		videoLayout = (MyVideoView) view.findViewById(R.id.videoLayout);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		iv_show_loading = (ImageView) view.findViewById(R.id.iv_show_loading);
		addOnBroadcastRecieverListener(this);
		sb = (SeekBar) view.findViewById(R.id.pldroidplayer_sb);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		videoLayout.setVideoPath(path);
		// Consuming every touch makes the seek bar display-only, so the user cannot scrub.
		sb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				hidePlayLoading();
				// Looping and start are also set in onActivityPrepared, since either path may be
				// the one that begins playback.
				videoLayout.setLooping(true);
				videoLayout.start();
				int duration = videoLayout.getDuration();
				totalTmie = DateUtil.formatTime(duration);
				tv_time.setText(totalTmie);
				// The first tick comes one second after playback starts.
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		});
		videoLayout.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On a playback error the loading animation is hidden and a toast tells the user
				// playback failed.
				hidePlayLoading();
				EXToastUtils.getInstance(getActivity()).show("播放出错");
				return false;
			}
		});
		return view;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		requestFullScreen();
		// If the video prepared before the activity was ready, playback starts here; otherwise
		// onPrepared starts it once loading finishes.
		if (videoLayout.isPrepared()) {
			videoLayout.setLooping(true);
			videoLayout.start();
			sb.setMax(100);
		} else {
			showPlayLoading();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestCancelFullScreen();
		// Removing all messages stops the tick loop before the handler reference is dropped.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		removeOnBroadcastRecieverListener(this);
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onReceive(JsonProtocol data) {
	}

	/**
	 * 显示loading动画
	 */
	public void showPlayLoading() {
		ll_loading.setVisibility(View.VISIBLE);
		iv_show_loading
				.setBackgroundResource(com.pili.pldroid.playerdemo.R.drawable.pldroidplayer_media_play_loading_pl);
		// Keeps the animation so hidePlayLoading can stop the same instance.
		anim = (AnimationDrawable) iv_show_loading.getBackground();
		anim.start();
	}

	private AnimationDrawable anim;

	/**
	 * 隐藏loading
	 */
	public void hidePlayLoading() {
		ll_loading.setVisibility(View.GONE);
		iv_show_loading
				.setBackgroundResource(com.pili.pldroid.playerdemo.R.drawable.pldroidplayer_media_play_loading_pl);
		// If showPlayLoading never ran, anim is taken from the freshly set background before
		// stopping, so hiding works even when loading was never shown.
		if (anim == null) {
			anim = (AnimationDrawable) iv_show_loading.getBackground();
			anim.stop();
		} else {
			anim.stop();
		}
	}
}
