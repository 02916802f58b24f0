// Stand-in for the PLDroid player fragments (com.pili.pldroid.playerdemo), a plug-in around Qiniu's
// native PLDroid video player that can't be had here: a plain stand-in with only the members the app
// uses; see PLPlayerFragment. Its previous/next/screen controls never show, so the
// OnClickVideoListener is never called.
package com.pili.pldroid.playerdemo;

public class PLClassReviewPlayerFragment extends PLPlayerFragment {

    public interface OnClickVideoListener {
        void onLeftClickVideo();

        void onRightClickVideo();

        void onScreenClickVideo(boolean isVertical);
    }

    public void setOnClickVideoListener(OnClickVideoListener listener) {
    }

    /** Leaves full screen in the SDK; the stand-in never goes full screen. */
    public void setVideoSmall() {
    }
}
