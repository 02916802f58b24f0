// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a cloud speech service with a native
// engine that can't be had here: a plain stand-in with only the members the app uses, no recognition.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
