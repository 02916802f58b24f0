// Stand-in for the Kingsoft Cloud (KSY) streamer SDK's filter manager (com.ksyun.media.streamer), a
// native GPU filter engine that can't be had here: a plain stand-in with only the members the app
// uses. No filter runs, so no filter error is ever reported.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {

    public ImgTexFilterMgt() {
    }

    public void setOnErrorListener(ImgTexFilterBase.OnErrorListener listener) {
    }

    public void setFilter(GLRender glRender, int type) {
    }
}
