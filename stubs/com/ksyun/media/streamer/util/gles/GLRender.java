// Stand-in for the Kingsoft Cloud (KSY) streamer SDK's OpenGL renderer (com.ksyun.media.streamer), a
// native GPU engine that can't be had here: a plain stand-in, only the type the app passes on.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
