// Stand-in for the iFlytek MSC speech SDK's dialog (com.iflytek.cloud.ui), a cloud speech service with
// a native engine that can't be had here: a plain stand-in with only the members the app uses.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
