// Stand-in for the iFlytek MSC speech SDK's listening dialog (com.iflytek.cloud.ui), a cloud speech
// service with a native engine that can't be had here: a plain stand-in with only the members the app
// uses. Showing the dialog starts a session as the SDK does; with no engine here the session ends in
// an error reported to the listener (never a recognised text).
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

import java.util.Locale;

public class RecognizerDialog extends Dialog {
    private RecognizerDialogListener listener;
    private Locale uiLanguage = Locale.CHINA;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void setUILanguage(Locale locale) {
        uiLanguage = locale;
    }

    @Override
    public void show() {
        super.show();
        final RecognizerDialogListener sessionListener = listener;
        if (sessionListener != null) {
            final String description = Locale.US.equals(uiLanguage)
                    ? "Speech recognition is not available" : "语音识别服务不可用";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        sessionListener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_INIT_FAIL, description));
                    }
                }
            });
        }
    }
}
