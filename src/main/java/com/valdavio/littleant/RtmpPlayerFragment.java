package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ToastUtils;
import com.pili.pldroid.playerdemo.PLPlayerFragment;

@SuppressLint("ValidFragment")
public class RtmpPlayerFragment extends BaseFragment {

    private String mRtmpPath;
    private PLPlayerFragment pdffragment;
    private boolean showZoomBar;

    public RtmpPlayerFragment() {
    }

    public RtmpPlayerFragment(String rtmpPath) {
        mRtmpPath = rtmpPath;
        saveArgs();
    }

    public RtmpPlayerFragment(String rtmpPath, boolean showZoomBar) {
        mRtmpPath = rtmpPath;
        this.showZoomBar = showZoomBar;
        saveArgs();
    }

    private void saveArgs() {
        // Any existing arguments Bundle is reused, so both constructors add their keys to it.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString("rtmpPlayerPath", mRtmpPath);
        args.putBoolean("rtmpPlayerShowZoomBar", showZoomBar);
        setArguments(args);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.rtmp_player_layout, container,false);

        return root;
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

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The fields are overwritten only when the path key is present, so arguments without it
        // leave the constructor values in place.
        if (args != null && args.containsKey("rtmpPlayerPath")) {
            mRtmpPath = args.getString("rtmpPlayerPath");
            showZoomBar = args.getBoolean("rtmpPlayerShowZoomBar");
        }
        if (mRtmpPath == null) {
            ToastUtils.getInstance(getActivity()).show("文件路径不能为空!");
            finish();

        } else if (!mRtmpPath.startsWith("rtmp://")) {
            ToastUtils.getInstance(getActivity()).show("文件格式错误!");
            finish();
        } else {
            checkAndShowPdf(mRtmpPath);
        }

    }

    private void checkAndShowPdf(String path) {

        playRtmp(path);


    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void playRtmp(String path) {

        pdffragment = new com.pili.pldroid.playerdemo.PLPlayerFragment();
        pdffragment.setPluginContext(getActivity());

        if (pdffragment == null) {
            ToastUtils.getInstance(getActivity()).show("直播播放器正在初始化中，请稍后再试...");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", path);
            // The player reads the path from "videoPath" and the zoom setting from "isZoom", which
            // simply mirrors showZoomBar.
            if (showZoomBar) {
                bundle.putBoolean("isZoom", true);
            } else {
                bundle.putBoolean("isZoom", false);
            }

            pdffragment.setArguments(bundle);
            // The player goes through getFragmentManager(), the framework manager, so onDestroy
            // must remove it through that same manager.
            getActivity().getFragmentManager().beginTransaction().replace(R.id.video_container, pdffragment).commitAllowingStateLoss();
        }


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The removal runs only while the activity is alive and the player is still added;
        // commitAllowingStateLoss lets it go through even after state has been saved.
        if(getActivity() != null && !((BaseActivity) getActivity()).isDead() && pdffragment != null && pdffragment.isAdded()){
            getActivity().getFragmentManager().beginTransaction().remove(pdffragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;


    }


}
