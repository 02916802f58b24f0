// Stand-in for the Kingsoft Cloud (KSY) streamer SDK's image filters (com.ksyun.media.streamer), a
// native GPU filter and RTMP engine that can't be had here: a plain stand-in with only the members
// the app uses.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase {

    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errno);
    }
}
