/*
 * Plays a list of video paths one at a time in playVideoLayout, starting at index 0. Each switch
 * builds a new player fragment that replaces the previous one. The player's left and right clicks
 * step to the previous or next path. Screen clicks are passed, with the orientation flag, to an
 * optional listener. onDestroy removes whatever fragment is then in playVideoLayout.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.pili.pldroid.playerdemo.NewPLClassReviewPlayerFragment;
import com.pili.pldroid.playerdemo.PLClassReviewPlayerFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlayVideosFragment extends BaseFragment {

	private List<String> mPath = new ArrayList<>();
	/**
	 * Index into mPath of the playing video; it starts at 0 and changes only after playRtmp has
	 * been called for the new index.
	 */
	private int current;
	private NewPLClassReviewPlayerFragment playerFragment;
	private OnScreenClickListener onScreenClickListener;

	public PlayVideosFragment(List<String> path) {
		mPath = path;
	}

	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.play_videos_layout, container, false);
	}

	protected void onActivityPrepared(Bundle savedInstanceState) {
		init();
	}

	private void init() {
		// An empty list only shows a toast; otherwise the video at current is played.
		if (mPath.size() == 0) {
			ToastUtils.getInstance(App.getContext()).show("该老师没有上传视频");
		} else if (mPath.size() != 0) {
			playRtmp(mPath.get(current));
		} else {
			ToastUtils.getInstance(App.getContext()).show("该老师没有上传视频");
		}
	}

	private void playPro() {
		// At index 0 this shows a toast and nothing changes; at index 2 it plays index 1 and sets
		// current to 1.
		if (current - 1 < 0) {
			ToastUtils.getInstance(App.getContext()).show("没有上一个了");
		} else {
			playRtmp(mPath.get(current - 1));
			current = current - 1;
		}
	}

	private void playNext() {
		// With three paths at index 2, 2 + 1 >= 3 shows a toast; at index 0 it plays index 1.
		if (current + 1 >= mPath.size()) {
			ToastUtils.getInstance(App.getContext()).show("没有下一个了");
		} else {
			playRtmp(mPath.get(current + 1));
			current = current + 1;
		}
	}

	@SuppressLint("NewApi")
	private void playRtmp(String path) {
		// A fresh player is created for each path, and its click callbacks route left and right to
		// playPro and playNext.
		playerFragment = new NewPLClassReviewPlayerFragment();
		playerFragment.setOnClickVideoListener(new PLClassReviewPlayerFragment.OnClickVideoListener() {
			@Override
			public void onLeftClickVideo() {
				playPro();
			}

			@Override
			public void onRightClickVideo() {
				playNext();
			}

			@Override
			public void onScreenClickVideo(boolean isVertical) {
				if (onScreenClickListener != null) {
					onScreenClickListener.onScreenClick(isVertical);
				}
			}
		});
		playerFragment.setPluginContext(getActivity());
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", path);
		// isHaveMore is true only when there is more than one path.
		bundle.putBoolean("isHaveMore", mPath.size() > 1);
		playerFragment.setArguments(bundle);
		// The player goes into the activity's fragment manager, replacing the one already in
		// playVideoLayout.
		getActivity().getFragmentManager().beginTransaction().replace(R.id.playVideoLayout, playerFragment).commitAllowingStateLoss();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removal happens only if the activity still exists, ActivityUtils does not report it
		// dead, and a player was ever created.
		if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity()) && playerFragment != null) {
			Fragment fragment = getActivity().getFragmentManager().findFragmentById(R.id.playVideoLayout);
			if (fragment != null && !fragment.isDetached()) {
				getActivity().getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected boolean isTransparent() {
		return true;
	}

	@Override
	protected boolean isConsumeTouchEvent() {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * With no listener set, screen clicks from the player are ignored.
	 */
	public void setOnScreenClickListener(OnScreenClickListener onScreenClickListener) {
		this.onScreenClickListener = onScreenClickListener;
	}

	interface OnScreenClickListener {
		void onScreenClick(boolean isVertical);
	}

	/**
	 * Forwards to the current player; before the first playRtmp call this does nothing.
	 */
	public void setVideoSmall() {
		if (playerFragment != null) {
			playerFragment.setVideoSmall();
		}
	}
}
