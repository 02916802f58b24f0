// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a cloud speech service with a native
// engine that can't be had here: a plain stand-in with only the members the app uses. It keeps the
// parameters it is given; it recognises nothing.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    /** "params" with a null value clears every parameter, as in the SDK. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public void cancel() {
    }

    public void destroy() {
        params.clear();
    }
}
