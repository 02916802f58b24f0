package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 能监听返回键的输入框：键盘弹出时按返回键，先交给 OnBackListener。
 */
public class BackEditText extends EditText {
    private OnBackListener mOnBackListener;

    public interface OnBackListener {
        void onBack();
    }

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.mOnBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key reaches this view before the input method, so the listener sees it even
        // while the soft keyboard is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnBackListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mOnBackListener.onBack();
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
