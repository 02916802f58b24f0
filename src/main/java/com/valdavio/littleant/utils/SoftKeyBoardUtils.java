/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager obtained from the given
 * activity. The manager is stored in a static field that each call overwrites, and the private
 * constructor throws so the class is used only through its static methods.
 */
package com.valdavio.littleant.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyBoardUtils {

    private static InputMethodManager imm;

    private SoftKeyBoardUtils() {
        throw new UnsupportedOperationException("!!!");
    }


    /**
     * 显示或者隐藏虚拟键盘
     *
     * @param activity
     */
    public static void showOrHideKeyBoard(Activity activity) {

        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Show flags 0 and hide flags HIDE_NOT_ALWAYS; whether this call shows or hides depends on
        // the keyboard's current state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }


    /**
     * 显示虚拟键盘
     *
     * @param activity
     * @param editView 需要获取焦点的view
     */
    public static void showKeyBoard(Activity activity, View editView) {
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
    }


    /**
     * 隐藏虚拟键盘
     *
     * @param activity
     * @param editView 当前焦点所在view
     */
    public static void hideKeyBoard(Activity activity, View editView) {
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the window token of editView is used, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }
}
