/*
 * Hosts a full-screen video player fragment. The constructor stores the path and a display name.
 * onActivityPrepared sets the fullscreen window flag, then either closes on a null path or builds
 * a NewPLPlayerFragment whose arguments carry the path, the name and a show-progress flag, and
 * puts it into video_container. The player's back callback closes this host, and onDestroy removes
 * the fullscreen flag and then the player fragment. setOnVideoHorizontalListener has effect only
 * if it is called before onActivityPrepared.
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
import android.view.WindowManager;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ToastUtils;
import com.pili.pldroid.playerdemo.NewPLPlayerFragment;
import com.pili.pldroid.playerdemo.PLPlayerFragment;

@SuppressLint("ValidFragment")
public class MDPlayerFragment extends BaseFragment {
    private String mRtmpPath;
    private String name;
    private PLPlayerFragment.OnVideoHorizontalListener onVideoHorizontalListener;
    private NewPLPlayerFragment pdffragment;

    /**
     * The path and name live in fields until playRtmp copies them into the player's argument
     * Bundle under "videoPath" and "name".
     */
    public MDPlayerFragment(String videoPath,String name) {
        mRtmpPath = videoPath;
        Log.d("kk", "MDPlayerFragment: "+videoPath);
        this.name=name;
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.md_player_layout,
                viewGroup, false);

        return root;
    }


    /**
     * One switch controls both steps: setting the fullscreen flag in onActivityPrepared and
     * removing it in onDestroy.
     */
    protected boolean isSetActivityFlags() {
        return true;
    }

    protected boolean isTransparent() {
        return true;
    }

    protected boolean isConsumeTouchEvent() {
        return false;
    }

    /**
     * Returning false leaves context menu selections unconsumed by this fragment.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (isSetActivityFlags()) {
            // onDestroy clears it again under the same isSetActivityFlags check.
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // With a null path no player is created; the user sees a toast and the fragment closes.
        if (mRtmpPath == null) {
            ToastUtils.getInstance(getActivity()).show("文件路径不能为空!");
            finish();

        } else {
            checkAndShowPdf(mRtmpPath);
        }
    }


    /**
     * Passes the path straight to playRtmp with no check of its own.
     */
    private void checkAndShowPdf(final String path) {

        playRtmp(path);

    }

    @SuppressLint("NewApi")
    private void playRtmp(String path) {

        pdffragment = new NewPLPlayerFragment();
        // The listener is handed over only at creation time, so one set after this point never
        // reaches the current player.
        if (onVideoHorizontalListener != null) {
            pdffragment.setOnVideoHorizontalListener(onVideoHorizontalListener);
        }
        pdffragment.setPluginContext(getActivity());

        Bundle bundle = new Bundle();
        bundle.putString("videoPath", path);
        bundle.putString("name", name);
        bundle.putBoolean("isShowProgress", true);
        pdffragment.setArguments(bundle);
        // The player is added through the activity's FragmentManager rather than a child manager,
        // so onDestroy must remove it through the same manager. commitAllowingStateLoss lets the
        // replace go ahead even after the activity has saved its state.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.video_container, pdffragment).commitAllowingStateLoss();
        // Pressing back inside the player closes this host fragment, and its onDestroy then
        // removes the player.
        pdffragment.setOnClickBackListener(new PLPlayerFragment.OnClickBackListener() {
            @Override
            public void onClickBack() {
                (MDPlayerFragment.this).finish();
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onDestroy() {
        super.onDestroy();
        if (isSetActivityFlags()) {
            // Editing the attributes lets the code clear only the fullscreen bit and keep the
            // other window flags.
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            // This clears only the fullscreen bit and keeps every other window flag.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
        // The player is removed only if an activity is attached, it reports isDead as false, and
        // the player is still added; otherwise no transaction is made.
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead())
            if (pdffragment != null && pdffragment.isAdded())
                getActivity().getFragmentManager().beginTransaction().remove(pdffragment).commitAllowingStateLoss();

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * Stores the listener so that playRtmp can forward it when it creates the player.
     */
    public void setOnVideoHorizontalListener(PLPlayerFragment.OnVideoHorizontalListener onVideoHorizontalListener) {
        this.onVideoHorizontalListener = onVideoHorizontalListener;
    }
}
