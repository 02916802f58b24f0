// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a cloud speech service with a native
// engine that can't be had here: a plain stand-in with only the members the app uses, no recognition.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
