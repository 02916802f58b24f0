// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a cloud speech service with a native
// engine that can't be had here: a plain stand-in with only the members the app uses, no recognition.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No engine or cloud service to recognise with: what every started session reports here. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;
}
