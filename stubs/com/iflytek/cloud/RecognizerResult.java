// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a cloud speech service with a native
// engine that can't be had here: a plain stand-in with only the members the app uses. The stand-in
// never produces a result itself; this is only the carrier type of the listeners.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
