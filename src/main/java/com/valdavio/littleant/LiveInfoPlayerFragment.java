/*
 * Plays the recorded videos of a live session one at a time, with previous and next buttons that
 * step an index through the list of video paths. Each play puts a new player fragment into the
 * video container through the platform fragment manager, and onDestroy removes the last one. The
 * paths are gathered once, when the host activity is ready.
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
import android.widget.ImageView;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.LiveVideo;
import com.valdavio.littleant.utils.ToastUtils;
import com.pili.pldroid.playerdemo.NewPLPlayerFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LiveInfoPlayerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled once in init, in the LiveInfo's video order; current indexes into it and starts at 0.
     */
    private ArrayList<String> mPath = new ArrayList<>();
    private LiveInfo mInfo;
    private ImageView mIvPro;
    private ImageView mIvNext;
    private int current;
    /**
     * Only the most recently created player is kept; it is the one onDestroy removes.
     */
    private NewPLPlayerFragment playerFragment;

    public LiveInfoPlayerFragment() {
    }

    /**
     * The info is also stored in the arguments, so onCreate can restore it when the fragment is
     * rebuilt through the empty constructor.
     */
    public LiveInfoPlayerFragment(LiveInfo info) {
        mInfo = info;
        Bundle args = new Bundle();
        args.putSerializable("mInfo", info);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInfo = (LiveInfo) getArguments().getSerializable("mInfo");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.rtmp_player_layout_huigu, container, false);
        mIvPro = (ImageView) view.findViewById(R.id.iv_pro);
        mIvNext = (ImageView) view.findViewById(R.id.iv_next);
        mIvPro.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle bundle) {
        init();
    }

    private void init() {
        List<LiveVideo> liveVideos = mInfo.getLiveVideos();
        if (liveVideos.size() != 0) {
            for (LiveVideo video : liveVideos) {
                String path = video.getPath();
                mPath.add(path);
            }
            Log.d("kk", "index:" + current + mPath.size() + "\u4e2a");
            if (mPath.size() != 0) {
                // The arrows are made visible only for two or more videos; with one, their
                // visibility stays as the layout sets it.
                if (mPath.size() != 1) {
                    mIvPro.setVisibility(View.VISIBLE);
                    mIvNext.setVisibility(View.VISIBLE);
                }
                playRtmp(mPath.get(current));
            } else {
                ToastUtils.getInstance(App.getContext()).show(getString(R.string.the_teacher_did_not_upload_video));
            }
        } else {
            ToastUtils.getInstance(App.getContext()).show(getString(R.string.the_teacher_did_not_upload_video));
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
    public void onClick(View v) {
        if (v == mIvPro) {
            playPro();
        } else if (v == mIvNext) {
            playNext();
        }
    }

    /**
     * Plays the previous path and then decrements current. For example, current 2 plays index 1,
     * and current 0 shows a toast instead.
     */
    private void playPro() {

        if (current - 1 < 0) {
            ToastUtils.getInstance(App.getContext()).show(getString(R.string.not_the_last_one));
        } else {
            String url = mPath.get(current - 1);
            playRtmp(url);
            current--;
        }
    }

    private void playNext() {
        // With 3 paths and current 2, current + 1 equals the size, so a toast is shown and nothing
        // plays.
        if (current + 1 >= mPath.size()) {
            ToastUtils.getInstance(App.getContext()).show(getString(R.string.there_no_next_one));
        } else {
            String url = mPath.get(current + 1);
            playRtmp(url);
            current++;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void playRtmp(String path) {
        // Every call builds a fresh player with the path, zoom and progress options, replacing the
        // previous one. commitAllowingStateLoss lets the replace go through even after the
        // activity's state was saved.
        playerFragment = new NewPLPlayerFragment();
        playerFragment.setPluginContext(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", path);
        bundle.putBoolean("isZoom", true);
        bundle.putBoolean("isShowProgress", true);
        Log.d("xgw2", "isZoom");
        playerFragment.setArguments(bundle);
        getActivity().getFragmentManager().beginTransaction().replace(R.id.video_container, playerFragment).commitAllowingStateLoss();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // The player is removed only while the host activity is not dead and the player is
            // still added.
            if (!((BaseActivity) getActivity()).isDead()) {
                if (playerFragment != null && playerFragment.isAdded()) {
                    getActivity().getFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Returning false leaves context menu selections unhandled here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }
}
