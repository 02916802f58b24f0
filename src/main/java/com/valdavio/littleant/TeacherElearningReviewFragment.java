/*
 * Shows a teacher's recorded-lesson review screen: it fetches the live info for `mVid`, collects
 * each video path, and if there is at least one it places a `PlayVideosFragment` in the video
 * frame, then places a `TeacherReviewTabFragment` in the tab frame. The visibility of
 * `tabImageLayout` acts as the full-screen flag that both the player's screen-click callback and
 * `back()` read and flip, together with the action bar and the requested orientation. Clicking
 * `imageLayout` collapses or expands the video frame and swaps the arrow icon. `onDestroy` removes
 * both child fragments and releases the orientation lock.
 */
package com.valdavio.littleant;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.LiveVideo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;

/**
 * TeacherElearningReviewFragment 说明：回看界面
 */
public class TeacherElearningReviewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent as a decimal string to `getLiveInfoByVid` and passed on to the tab fragment; `title`
     * goes to the action bar and the tab fragment.
     */
    private long mVid;
    private String title;

    public TeacherElearningReviewFragment(long vid, String title) {
        mVid = vid;
        this.title = title;
    }

    /**
     * Assigned only when the response carries a non-null result.
     */
    private LiveInfo liveInfo;
    /**
     * Created only when the response lists at least one video path; `back()` calls `setVideoSmall`
     * on it.
     */
    private PlayVideosFragment liveInfoPlayerMultiFragment;
    private FrameLayout videoFragment;
    private ImageView image;
    private TeacherReviewTabFragment teacherReviewTabFragment;
    /**
     * `tabImageLayout` doubles as the full-screen flag: GONE means the player has taken over the
     * screen.
     */
    private FrameLayout imageLayout, tabLayout, tabImageLayout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Views cached here are used later by `onActivityPrepared`, `onClick`, `back()` and
        // `onDestroy`.
        View rootView = inflater.inflate(R.layout.teacher_elearning_review_layout, container, false);
        videoFragment = (FrameLayout) rootView.findViewById(R.id.videoPlayFrameLayout);
        image = (ImageView) rootView.findViewById(R.id.image);
        imageLayout = (FrameLayout) rootView.findViewById(R.id.imageLayout);
        tabLayout = (FrameLayout) rootView.findViewById(R.id.tabLayout);
        tabImageLayout = (FrameLayout) rootView.findViewById(R.id.tabImageLayout);
        // Only `imageLayout` is registered, and `onClick` filters on it.
        imageLayout.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (hasActionBar()) {
            setTitle(title);
            getRightLogo().setVisibility(View.GONE);
        }
        // Portrait is locked on entry; the player callback may later switch to user-landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The "top" icon matches the initially visible video frame; `onClick` swaps between top
        // and bottom icons.
        if (App.isTablet(getActivity())) {
            image.setImageResource(R.drawable.icon_top_review_large);
        } else {
            image.setImageResource(R.drawable.icon_top_review);
        }
        // The id is sent as text, for example 42 becomes "42"; the loading dialog opens on start
        // and is dismissed on both success and error.
        WebService.getInsance(getActivity()).getLiveInfoByVid(new ObjectRequest<LiveInfo, QXResponse<LiveInfo>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<LiveInfo> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                LiveInfo liveInfo = response.getResult();
                // With a null result neither child fragment is added and the screen stays empty.
                if (liveInfo == null) {
                    return;
                }
                TeacherElearningReviewFragment.this.liveInfo = liveInfo;
                // Paths are collected in the order the server lists the videos.
                ArrayList<String> list = new ArrayList<>();
                for (LiveVideo video : TeacherElearningReviewFragment.this.liveInfo.getLiveVideos()) {
                    list.add(video.getPath());
                }
                // With no videos only a toast appears, but the tab fragment below is still added.
                if (list.size() == 0) {// 表示这个老师没有上传视频
                    ToastUtils.getInstance(getActivity()).show("该老师没有上传视频");
                } else {
                    liveInfoPlayerMultiFragment = new PlayVideosFragment(list);
                    // Toggles full screen: if the tab area is visible it and the action bar are
                    // hidden and orientation follows `ver` (true gives user-portrait, false gives
                    // user-landscape); otherwise both return and portrait is locked. Orientation
                    // changes only when `getActionBar()` is non-null.
                    liveInfoPlayerMultiFragment.setOnScreenClickListener(new PlayVideosFragment.OnScreenClickListener() {
                        @Override
                        public void onScreenClick(boolean ver) {
                            if (tabImageLayout.getVisibility() == View.VISIBLE) {
                                tabImageLayout.setVisibility(View.GONE);
                                if (hasActionBar()) {
                                    if (getActionBar() != null) {
                                        getActionBar().setVisibility(View.GONE);
                                        if (ver) {
                                            getActivity().setRequestedOrientation(
                                                    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                                        } else {
                                            getActivity().setRequestedOrientation(
                                                    ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                                        }
                                    }
                                }

                            } else {
                                tabImageLayout.setVisibility(View.VISIBLE);
                                if (hasActionBar()) {
                                    if (getActionBar() != null) {
                                        getActionBar().setVisibility(View.VISIBLE);
                                        getActivity().setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                }
                            }
                        }
                    });
                    // `commitAllowingStateLoss` avoids the exception a plain `commit` throws if
                    // this network callback arrives after the activity saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction()
                                 .replace(R.id.videoPlayFrameLayout, liveInfoPlayerMultiFragment)
                                 .commitAllowingStateLoss();

                }
                // Added for every non-null result, whether or not there are videos.
                teacherReviewTabFragment = new TeacherReviewTabFragment(mVid, title);
                getActivity().getSupportFragmentManager().beginTransaction()
                             .replace(R.id.tabLayout, teacherReviewTabFragment)
                             .commitAllowingStateLoss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                // `String.valueOf` turns a null message into the text "null" for the log line.
                Log.d("kk", String.valueOf(error.getMessage()));
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, mVid + "");
    }

    @Override
    public boolean back() {
        // Returns true only when it consumed the press by leaving full screen: the tab area is
        // shown, the player shrunk, and the action bar and portrait restored. Returns false when
        // not in full screen.
        if (tabImageLayout.getVisibility() == View.GONE) {
            tabImageLayout.setVisibility(View.VISIBLE);
            liveInfoPlayerMultiFragment.setVideoSmall();
            if (hasActionBar()) {
                if (getActionBar() != null) {
                    getActionBar().setVisibility(View.VISIBLE);
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean hasActionBar() {
        // Always true, so the action-bar branches elsewhere reduce to the null check on
        // `getActionBar()`.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Hiding the frame shows the bottom icon and showing it shows the top icon; if the
        // activity is null or reported dead, the small icon is used without calling
        // `App.isTablet`.
        if (v == imageLayout) {
            if (videoFragment.getVisibility() == View.VISIBLE) {
                videoFragment.setVisibility(View.GONE);
                if (getActivity() != null &&
                        !ActivityUtils.getInstance().isDead(getActivity())) {
                    if (App.isTablet(getActivity())) {
                        image.setImageResource(R.drawable.icon_bottom_review_large);
                    } else {
                        image.setImageResource(R.drawable.icon_bottom_review);
                    }
                } else {
                    image.setImageResource(R.drawable.icon_bottom_review);
                }
            } else {
                videoFragment.setVisibility(View.VISIBLE);

                if (getActivity() != null &&
                        !ActivityUtils.getInstance().isDead(getActivity())) {

                    if (App.isTablet(getActivity())) {
                        image.setImageResource(R.drawable.icon_top_review_large);
                    } else {
                        image.setImageResource(R.drawable.icon_top_review);
                    }
                } else {
                    image.setImageResource(R.drawable.icon_top_review);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment manager is used only while the activity is still alive.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            Fragment fragment;
            // Each child is removed only if this fragment set it up and its container holds an
            // attached fragment.
            if (videoFragment != null) {
                fragment = getActivity().getSupportFragmentManager()
                                        .findFragmentById(R.id.videoPlayFrameLayout);
                if (fragment != null && !fragment.isDetached()) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment)
                                 .commitAllowingStateLoss();
                }
            }
            if (teacherReviewTabFragment != null) {
                fragment = getActivity().getSupportFragmentManager()
                                        .findFragmentById(R.id.tabLayout);
                if (fragment != null && !fragment.isDetached()) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment)
                                 .commitAllowingStateLoss();
                }
            }
            // Undoes the portrait lock so the activity may rotate freely again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

    }
}
