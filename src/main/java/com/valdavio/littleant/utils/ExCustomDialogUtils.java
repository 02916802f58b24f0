/*
 * Builds one AlertDialog per instance and fills it with one of several layouts: a title with one
 * or two buttons, or a title with an edit field and buttons. The title and button labels live in
 * fields, so setMessage, setLeft and setRight can run before a show method, which stores the text,
 * or after it, which also updates the current views. Most show methods show the dialog, then give
 * its window a rounded background, a width of 10/13 of a given width on phones or 800 px on
 * tablets, wrap-content height and adjust-resize for the soft keyboard, and set the layout as
 * content. onClick sends button taps to OnDiaLogClickListener and, in edit mode, refuses an empty
 * field.
 */
package com.valdavio.littleant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;

/**
 * 一个自定义对话框的工具类
 *
 */
public class ExCustomDialogUtils implements View.OnClickListener {
    /**
     * Used to inflate layouts, for the tablet check and for the toast on empty input.
     */
    private Activity context;
    /**
     * One dialog is reused by every show call; each call replaces its content view.
     */
    private AlertDialog dialog;
    private OnDiaLogClickListener listener;
    private TextView title;
    private TextView sure;
    private TextView cancel;
    /**
     * When non-null it marks edit mode for onClick; the text-dialog methods reset it to null.
     */
    private EditText editMessage;
    /**
     * Default labels, used until setLeft or setRight replaces them.
     */
    private String leftMessage = "确定";
    private String rightMessage = "取消";
    private String titleMessage;


    /**
     * 对话框构造器
     *
     * @param context
     */
    public ExCustomDialogUtils(Activity context) {
        this.context = context;
        // Created but not shown; the show methods display it.
        dialog = new AlertDialog.Builder(context).create();
    }

    /**
     * 设置文本对话框
     *
     * @param isBothButton
     * @param width
     */
    public void setDialogAndShow(boolean isBothButton, View width) {
        // Clears any earlier edit field so onClick treats this as a text dialog.
        editMessage = null;
        View dialog_view = View.inflate(context, R.layout.class_yichang_stop_dialog, null);
        title = (TextView) dialog_view.findViewById(R.id.title);
        sure = (TextView) dialog_view.findViewById(R.id.continue_class);
        cancel = (TextView) dialog_view.findViewById(R.id.cancel_class);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        if (!isBothButton) {
            // GONE removes the cancel button from the layout, so the confirm button can take its
            // space.
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        // Shown before the window is adjusted; setContentView at the end replaces the layout
        // AlertDialog installs when it is first shown.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Makes sure the window resizes when the soft keyboard opens, copying the attributes into
        // a new object when the flag is missing.
        if ((lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == 0) {
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(lp);
            attributes.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            lp = attributes;
        }
        if (!App.isTablet(context)) {
            // Multiplying before dividing keeps integer precision: a view 1040 px wide gives 800
            // px. The view must already be laid out, or getWidth returns 0.
            int width1 = width.getWidth() * 10 / 13;
            lp.width = width1;
        } else {
            // Tablets get a fixed 800 px regardless of the width argument.
            lp.width = 800;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialog_view);
    }
    /**
     * 设置文本对话框
     *
     * @param isBothButton
     * @param width
     */
    public void setDialogAndShow(boolean isBothButton, int width) {
        // Same as the View variant, but the reference width is given directly in pixels.
        editMessage = null;
        View dialog_view = View.inflate(context, R.layout.class_yichang_stop_dialog, null);
        title = (TextView) dialog_view.findViewById(R.id.title);
        sure = (TextView) dialog_view.findViewById(R.id.continue_class);
        cancel = (TextView) dialog_view.findViewById(R.id.cancel_class);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        if (!isBothButton) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if ((lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == 0) {
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(lp);
            attributes.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            lp = attributes;
        }
        if (!App.isTablet(context)) {
            // Example: width 1300 gives 1300 * 10 / 13 = 1000 px.
            int width1 = width * 10 / 13;
            lp.width = width1;
        } else {
            lp.width = 800;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialog_view);
    }

    /**
     * 创建一个对话框
     *
     * @param view
     */
    public void setEditDialogAndShow(boolean isBothButton, int inputType, View view) {
        // Uses setView before show and leaves the window size and background at their defaults.
        // setView only takes effect on the first show, so a later call sets the content instead.
        View dialog_view = View.inflate(context, R.layout.edit_dialog_layout, null);
        title = (TextView) dialog_view.findViewById(R.id.title);
        sure = (TextView) dialog_view.findViewById(R.id.edit_sure);
        cancel = (TextView) dialog_view.findViewById(R.id.edit_cancel);
        editMessage = (EditText) dialog_view.findViewById(R.id.edit_message);
        // Accepts any input type flags, such as those in android.text.InputType.
        editMessage.setInputType(inputType);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        if (!isBothButton) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        dialog.setView(dialog_view);
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        dialog.show();
        if (dialog_view.getParent() == null) {
            dialog.setContentView(dialog_view);
        }
    }

    public void setEditDialogAndShow(boolean isBothButton, int inputType, int width) {
        // Uses the edit variant of the text-dialog layout and sizes its window the same way the
        // text dialogs do.
        View dialog_view = View.inflate(context, R.layout.class_yichang_stop_dialog_edit, null);
        title = (TextView) dialog_view.findViewById(R.id.title);
        sure = (TextView) dialog_view.findViewById(R.id.continue_class);
        cancel = (TextView) dialog_view.findViewById(R.id.cancel_class);
        editMessage = (EditText) dialog_view.findViewById(R.id.edit_message);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        editMessage.setInputType(inputType);
        if (!isBothButton) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if ((lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == 0) {
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(lp);
            attributes.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            lp = attributes;
        }
        if (!App.isTablet(context)) {
            int width1 = width * 10 / 13;
            lp.width = width1;
        } else {
            lp.width = 800;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialog_view);
    }

    /**
     * 获取到对话框对象
     *
     * @return
     */
    public AlertDialog getDialog() {
        // Gives callers the same dialog instance the show methods use.
        return dialog;
    }

    /**
     * 设置文本信息
     *
     * @param message
     */
    public void setMessage(String message) {
        // Stored for the next show call, and applied at once if a layout has already been built.
        this.titleMessage = message;
        if (title != null)
            title.setText(message);
    }

    /**
     * 设置左按钮的信息
     *
     * @param message
     */
    public void setLeft(String message) {
        // The left label goes on the confirm view.
        this.leftMessage = message;
        if (sure != null)
            sure.setText(message);
    }

    /**
     * 设置右边按钮的信息
     *
     * @param message
     */
    public void setRight(String message) {
        this.rightMessage = message;
        if (cancel != null)
            cancel.setText(message);
    }

    /**
     * 销毁AlertDialog
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 设置是否可点击取消，点击空白处是否可关闭
     *
     * @param b
     */
    public void setCancelable(boolean b) {
        dialog.setCancelable(b);
        dialog.setCanceledOnTouchOutside(b);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the views of the most recently built layout.
        if (v == sure) {
            // In edit mode an empty field keeps the dialog open and shows a toast, while
            // whitespace alone counts as input. Text dialogs clear editMessage, so only edit
            // dialogs take this path.
            if (editMessage != null && "".equals(editMessage.getText().toString())) {
                // Only an exactly empty field is refused; a field holding only spaces passes.
                ToastUtils.getInstance(context).show("请正确输入!");
            } else {
                // The dialog is dismissed before the listener runs, so the listener receives an
                // already-closed dialog.
                dialog.dismiss();
                if (listener != null) {
                    // Text dialogs get the one-argument callback, edit dialogs the two-argument
                    // one with the typed text.
                    if (editMessage == null)
                        listener.onLeftButtonClick(dialog);
                    else
                        listener.onLeftButtonClick(dialog, editMessage.getText().toString());
                } else
                    dismiss();
            }
        } else if (v == cancel) {
            // Cancel always closes the dialog first and then calls the one-argument
            // onRightButtonClick.
            dialog.dismiss();
            if (listener != null)
                listener.onRightButtonClick(dialog);
            else
                dismiss();
        }

    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnDiaLogClickListener(OnDiaLogClickListener listener) {
        this.listener = listener;
    }

    /**
     * 定义一个对话框点击的接口
     */
    public static interface OnDiaLogClickListener {
        /**
         * 左边按钮被点击
         *
         * @param alertDialog
         */
        void onLeftButtonClick(AlertDialog alertDialog);

        /**
         * 右边按钮被点击
         *
         * @param alertDialog
         */
        void onRightButtonClick(AlertDialog alertDialog);

        /**
         * 左边按钮被点击
         *
         * @param dialog
         * @param message
         */
        void onLeftButtonClick(AlertDialog dialog, String message);

        /**
         * 右边按钮被点击
         *
         * @param dialog
         * @param message
         */
        void onRightButtonClick(AlertDialog dialog, String message);
    }
}
