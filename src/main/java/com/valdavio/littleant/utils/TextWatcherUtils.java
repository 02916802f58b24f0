package com.valdavio.littleant.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 数字输入框的小数位限制。
 */
public class TextWatcherUtils implements TextWatcher {

    private int decimalDigits;
    private EditText editText;

    private TextWatcherUtils(int decimalDigits, EditText editText) {
        this.decimalDigits = decimalDigits;
        this.editText = editText;
    }

    /**
     * A watcher that keeps at most decimalDigits digits after the decimal point and puts a 0 in
     * front of a leading point: with 2, "3.145" becomes "3.14" and ".5" becomes "0.5".
     */
    public static TextWatcherUtils newInstance(int decimalDigits, EditText editText) {
        return new TextWatcherUtils(decimalDigits, editText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int point = text.indexOf('.');
        if (point == 0) {
            s.insert(0, "0");
            return;
        }
        if (point > 0 && text.length() - point - 1 > decimalDigits) {
            s.delete(point + decimalDigits + 1, text.length());
            editText.setSelection(s.length());
        }
    }
}
