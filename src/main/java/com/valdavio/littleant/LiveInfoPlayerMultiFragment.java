/*
 * Plays a list of video paths one at a time inside this fragment's container by swapping in a
 * fresh player fragment for each path. The path list and title come either from the two-argument
 * constructor or, after re-creation through the empty constructor, from the arguments Bundle read
 * back in onActivityPrepared. init starts playback at index current. The player's left and right
 * video clicks call playPro and playNext, which move current by one within the list bounds, and
 * its back click closes the host. onDestroy removes the last player fragment from the activity's
 * fragment manager.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ToastUtils;
import com.pili.pldroid.playerdemo.NewPLClassReviewPlayerFragment;
import com.pili.pldroid.playerdemo.PLClassReviewPlayerFragment;
import com.pili.pldroid.playerdemo.PLPlayerFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LiveInfoPlayerMultiFragment extends BaseFragment {
	private NewPLClassReviewPlayerFragment playerFragment;
	/**
	 * Starts empty so that onActivityPrepared can tell the constructor list was not supplied and
	 * fall back to the saved arguments.
	 */
	private List<String> mPath=new ArrayList<String>();
	/**
	 * Index into mPath of the video now playing; it starts at 0, and playPro and playNext check
	 * the bounds before moving it.
	 */
	private int current;
	private String name;
	
	public LiveInfoPlayerMultiFragment() {
	}

	public LiveInfoPlayerMultiFragment(List<String>  path,String name) {
		mPath=path;
		this.name=name;
		Bundle args = new Bundle();
		// Copies the list into an ArrayList because a Bundle stores string lists only as
		// ArrayList<String>; these arguments are what the framework hands back when it re-creates
		// the fragment through the empty constructor.
		args.putStringArrayList("path", path != null ? new ArrayList<String>(path) : null);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.player_multi_layout, container, false);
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
	protected void onActivityPrepared(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Reads the arguments only when the field list is empty, so a list passed to the
		// constructor takes precedence over the Bundle copy.
		if (args != null && mPath != null && mPath.isEmpty() && args.getStringArrayList("path") != null) {
			mPath = args.getStringArrayList("path");
			name = args.getString("name");
		}
		init();
	}

	private void init() {
		// With no paths, a toast is shown and no player is created.
		if (mPath.size() == 0) {
			ToastUtils.getInstance(App.getContext()).show("该老师没有上传视频");
			return;
		} else {
			Log.d("kk", "index:" + current + ""
					+ mPath.size() + "个");
		}
		if (mPath.size() != 0) {
			playRtmp(mPath.get(current));
		} else {
			ToastUtils.getInstance(App.getContext()).show("该老师没有上传视频");
			return;
		}
	}
	private void playPro() {
		// At index 0 there is no earlier video, so a toast is shown and current stays unchanged.
		if(current-1<0){
			ToastUtils.getInstance(App.getContext()).show("没有上一个了");
			return ;
		};
		// Plays first and decrements afterwards; for example, with current 2, path 1 starts and
		// current becomes 1.
		playRtmp(mPath.get(current - 1));
		current--;
	}
	private void playNext() {
		// With 3 paths and current 2, the check 3 >= 3 is true, so the toast is shown instead of
		// playing.
		if (current + 1 >= mPath.size()) {
			ToastUtils.getInstance(App.getContext()).show("没有下一个了");
			return;
		}
		playRtmp(mPath.get(current + 1));
		current++;
	}

	@SuppressLint("NewApi")
	private void playRtmp(String path) {
		// A new player is built for each path and replaces the previous one in R.id.fl_video, so
		// playerFragment holds only the most recent instance.
		playerFragment = new NewPLClassReviewPlayerFragment();
		playerFragment.setOnClickBackListener(new PLPlayerFragment.OnClickBackListener() {
			@Override
			public void onClickBack() {
				finish();
			}
		});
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
			public void onScreenClickVideo(boolean isScreen) {

			}
		});
		playerFragment.setPluginContext(getActivity());
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", path);// 影像视频
		// Tells the player whether more than one video exists; a single path gives false.
		bundle.putBoolean("isHaveMore", mPath.size()>1);
		bundle.putBoolean("isShowScale", false);
		bundle.putBoolean("isShowProgress", true);
		bundle.putString("name", name);
		playerFragment.setArguments(bundle);
		// Uses the activity's fragment manager rather than a child manager, and
		// commitAllowingStateLoss so the swap is not rejected after state has been saved.
		getActivity().getFragmentManager().beginTransaction().replace(R.id.fl_video, playerFragment)
				.commitAllowingStateLoss();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getActivity()==null){
			return;
		}
		// Skips the removal when the host reports isDead, or when no player was ever created or
		// added.
		if (!((BaseActivity)getActivity()).isDead() && playerFragment != null && playerFragment.isAdded()) {
			getActivity().getFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

}
