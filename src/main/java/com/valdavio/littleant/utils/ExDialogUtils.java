/*
 * Builds and shows one AlertDialog in two shapes: a message dialog with an optional image and one
 * or two buttons, or an input dialog with an EditText. The setters keep the title, button labels
 * and input text in fields. They also push that text into whichever views the last show call
 * inflated, so they work before or after showing. Each show method inflates a fresh layout, wires
 * both buttons to onClick, calls show() and then adjusts the window. onClick routes presses to the
 * registered OnDiaLogClickListener and picks the callback by whether an input field was ever
 * built.
 */
package com.valdavio.littleant.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.keyboard.utils.Utils;

public class ExDialogUtils implements View.OnClickListener{
    private TextView title;
    private TextView sure;
    private TextView cancel;
    private ImageView image;
    /**
     * Created once in the constructor and reused by every show method, so each call replaces its
     * content rather than opening a second dialog.
     */
    private AlertDialog dialog;
    private Context context;
    private String titleMessage;
    /**
     * Button labels default to the app's OK and Cancel strings, read once when the object is
     * constructed; setLeft and setRight overwrite them.
     */
    private String leftMessage = App.getContext().getResources().getString(R.string.button_ok);
    private String rightMessage = App.getContext().getResources().getString(R.string.button_cancel);
    /**
     * Stays null unless setOnDiaLogClickListener was called; onClick then only dismisses.
     */
    private OnDiaLogClickListener listener;
    /**
     * Text placed into the input field by the next edit dialog, kept so setEditText can be called
     * before the field exists.
     */
    private String editText;
    /**
     * Null until an edit dialog is built and not cleared afterwards, so from then on onClick
     * treats this object as an input dialog.
     */
    private EditText editMessage;
    /**
     * Image resource id; 0 leaves the layout's own image as it is.
     */
    private int res;
    /**
     * Whether the confirm button closes the dialog; only the setEditDialogAndShow overload with a
     * boolean changes it.
     */
    private boolean isDismissDialog = true;
    /**
     * Bound to the looper of the thread that constructs this object; it runs the delayed keyboard
     * opening.
     */
    private Handler handler = new Handler();
    public ExDialogUtils(Context context) {
        // A null context falls back to the application context, for both the field and the dialog
        // builder.
        if (null == context){
            this.context = App.getContext();
            dialog = new AlertDialog.Builder(App.getContext()).create();
        }else {
            this.context = context;
            dialog = new AlertDialog.Builder(context).create();
        }
    }

    /**
     * @Description: 基础dialog
     * @param @param isCalcelShow cancel按钮是否显示
     * @param @param getView 参照View
     * @return void
     */
    @SuppressLint("WrongConstant")
    public void setDialogAndShow(boolean isCalcelShow, View getView) {
        // Does nothing when the reference view is null, because its width sizes the dialog.
        if (getView != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.class_yichang_stop_dialog, null);
            title = (TextView) view.findViewById(R.id.title);
            sure = (TextView) view.findViewById(R.id.continue_class);
            cancel = (TextView) view.findViewById(R.id.cancel_class);
            image = (ImageView) view.findViewById(R.id.image);
            // Applied only when setRes gave a nonzero id.
            if(getRes()!=0){
                image.setImageResource(getRes());
            }
            cancel.setOnClickListener(this);
            sure.setOnClickListener(this);
            if (!isCalcelShow) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
            }
            sure.setText(leftMessage);
            cancel.setText(rightMessage);
            title.setText(titleMessage);
            // The window is configured after show(), and the inflated view is set last, replacing
            // the alert's default content.
            dialog.show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.white_corner);
            WindowManager.LayoutParams l = window.getAttributes();
            // If bit 0x100 of softInputMode is not set, a copy of the attributes is made and the
            // bit set on it; otherwise the window's own attributes object is edited in place. In
            // both cases setAttributes applies the result.
            if ((l.softInputMode & 0x100) == 0) {
                WindowManager.LayoutParams nl = new WindowManager.LayoutParams();

                nl.copyFrom(l);
                nl.softInputMode |= 0x100;
                l = nl;
            }
            if (!App.isTablet(context)) {

                // Integer arithmetic on the reference view's current width: 1080 px gives 10800 /
                // 13 = 830.
                l.width = getView.getWidth() * 10 / 13;
            } else {
                // Tablets get a fixed 800 px, whatever the reference view's width.
                l.width = 800;

            }
            l.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Sets the bit again; OR-ing a bit that is already set changes nothing.
            l.softInputMode |= 0x100;
            window.setAttributes(l);
            dialog.setContentView(view);
        }
    }
    /**
     * @param:@param text
     * @return:void
     * @Description: 设置输入框文字
     */
    public void setEditText(String text) {
        // Kept for the next edit dialog, and applied at once if a field already exists.
        editText = text;
        if(editMessage!=null) {
            editMessage.setText(text);
        }
    }

    /**
     * @ResId:@return
     * @return:int
     * @Description: 获取图片资源ID
     */
    public int getRes() {
        return res;
    }

    /**
     * @param:@param res
     * @return:void
     * @Description: 设置图片资源ID
     */
    public void setRes(int res) {
        // Read only by the two setDialogAndShow overloads; the edit dialogs show no image.
        this.res = res;
    }

    /**
     * @Description: 基础dialog
     * @param @param isCalcelShow cancel按钮是否显示
     * @return void
     */
    public void setDialogAndShow(boolean isCalcelShow,int width) {
        // Same steps as the View overload, but the phone width comes from the given pixel count:
        // 650 gives 6500 / 13 = 500.
        View view = LayoutInflater.from(context).inflate(R.layout.class_yichang_stop_dialog, null);
        title = (TextView) view.findViewById(R.id.title);
        sure = (TextView) view.findViewById(R.id.continue_class);
        cancel = (TextView) view.findViewById(R.id.cancel_class);
        image = (ImageView) view.findViewById(R.id.image);
        cancel.setOnClickListener(this);
        if(getRes()!=0){
            image.setImageResource(getRes());
        }
        sure.setOnClickListener(this);
        if (!isCalcelShow) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        if ((l.softInputMode & 0x100) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();

            nl.copyFrom(l);
            nl.softInputMode |= 0x100;
            l = nl;
        }
        if (!App.isTablet(context)) {

            l.width = width * 10 / 13;
        } else {
            l.width = 800;

        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= 0x100;
        window.setAttributes(l);
        dialog.setContentView(view);
    }

    /**
     * Input dialog that keeps the current isDismissDialog, which is true unless an earlier call
     * set it false; inputType goes straight to EditText.setInputType.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void setEditDialogAndShow(boolean isCalcelShow,int inputType) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog_layout, null);
        title = (TextView) view.findViewById(R.id.title);
        sure = (TextView) view.findViewById(R.id.edit_sure);
        cancel = (TextView) view.findViewById(R.id.edit_cancel);
        editMessage = (EditText) view.findViewById(R.id.edit_message);
        editMessage.setInputType(inputType);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        // The view goes to setView before show(). After show() it is passed to setContentView only
        // if it has no parent, since a view can be attached to one parent only.
        dialog.setView(view);
        if (!isCalcelShow) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        // A null editText leaves the field empty.
        editMessage.setText(editText);
        dialog.show();
        if (view.getParent() == null) {
            dialog.setContentView(view);
        }
        // The keyboard opens 100 ms later through the handler, after the dialog window has been
        // shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(editMessage);
            }
        },100);

    }

    /**
     * @Description: 基础editDialog
     * @param @param isCalcelShow cancel按钮是否显示
     * @param @param isDismissDialog 确定按钮点击时dialog是否消失
     * @return void
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void setEditDialogAndShow(boolean isCalcelShow,int inputType,boolean isDismissDialog) {
        // Stored before building so onClick reads it: false keeps both the dialog and the keyboard
        // open after a valid confirm.
        this.isDismissDialog = isDismissDialog;
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog_layout, null);
        title = (TextView) view.findViewById(R.id.title);
        sure = (TextView) view.findViewById(R.id.edit_sure);
        cancel = (TextView) view.findViewById(R.id.edit_cancel);
        editMessage = (EditText) view.findViewById(R.id.edit_message);
        editMessage.setInputType(inputType);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        dialog.setView(view);
        if (!isCalcelShow) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        editMessage.setText(editText);
        dialog.show();
        if (view.getParent() == null) {
            dialog.setContentView(view);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(editMessage);
            }
        },100);
    }

    /**
     * @Description: 基础editDialog
     * @param @param isCalcelShow 取消按钮是否显示
     * @param @param editNum 最大输入字数
     * @return void
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void setEditDialogAndShow(boolean isCalcelShow, int inputType, final int editNum) {
        // Input dialog with a length cap. The watcher is added before the initial text is set, so
        // an over-long editText is trimmed as well.
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog_layout, null);
        title = (TextView) view.findViewById(R.id.title);
        sure = (TextView) view.findViewById(R.id.edit_sure);
        cancel = (TextView) view.findViewById(R.id.edit_cancel);
        editMessage = (EditText) view.findViewById(R.id.edit_message);
        editMessage.setInputType(inputType);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        final TextWatcher mTextWatcher = new TextWatcher() {
            private CharSequence temp;

            private int editStart;

            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the whole new text so afterTextChanged can compare its length with the
                // cap.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = editMessage.getSelectionStart();
                editEnd = editMessage.getSelectionEnd();
                // Over the cap, a toast is shown and the excess characters before the cursor, together
                // with any selection, are cut (or the tail when the cursor is too near the start).
                // editNum counts UTF-16 chars.
                if (temp.length() > editNum) {
                    ToastUtils.getInstance(context).show(ResUtils.getString(R.string.you_entered_the_limit));
                    // With editNum 10, 12 chars and the cursor at 12: excess is 2, from is 10,
                    // delete(10, 12) runs and the cursor goes to 10. With the cursor at 1, 1 < 2,
                    // so the tail from 10 to the end is deleted instead.
                    int excess = temp.length() - editNum;
                    int from = editStart >= excess ? editStart - excess : editNum;
                    s.delete(from, editStart >= excess ? editEnd : s.length());
                    int tempSelection = from;
                    // setText runs this watcher again, but the text now fits, so the branch is
                    // skipped; setSelection then puts the cursor at the cut point.
                    editMessage.setText(s);
                    editMessage.setSelection(tempSelection);

                }
            }
        };
        editMessage.addTextChangedListener(mTextWatcher);
        dialog.setView(view);
        if (!isCalcelShow) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        sure.setText(leftMessage);
        cancel.setText(rightMessage);
        title.setText(titleMessage);
        editMessage.setText(editText);
        dialog.show();
        if (view.getParent() == null) {
            dialog.setContentView(view);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(editMessage);
            }
        },100);
    }


    public void show() {

    }

    /**
     * Returns the single dialog that every show method reuses.
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    public void setMessage(String msg) {
        // Stores the title and updates the view if one is already inflated; otherwise the next
        // show call applies it.
        titleMessage = msg;
        if(title!=null) {
            title.setText(msg);
        }
    }
    /**
     * Same pattern as setMessage, for the confirm label.
     */
    public void setLeft(String msg) {
        leftMessage = msg;
        if(sure!=null) {
            sure.setText(msg);
        }
    }
    /**
     * Same pattern as setMessage, for the cancel label.
     */
    public void setRight(String msg) {
        rightMessage = msg;
        if(cancel!=null) {
            cancel.setText(msg);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Turns back-key cancelling and cancelling on a touch outside the window on or off together.
     */
    public void setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * onClick calls the one-argument left callback for message dialogs and the two-argument one,
     * with the field's text, for input dialogs; for cancel it calls only the one-argument right
     * callback.
     */
    public interface OnDiaLogClickListener {
        void onLeftButtonClick(AlertDialog dialog);

        void onRightButtonClick(AlertDialog dialog);

        void onLeftButtonClick(AlertDialog dialog, String message);

        void onRightButtonClick(AlertDialog dialog, String message);
    }


    @Override
    public void onClick(View v) {
        if (v == sure) {// 点击确定按钮
            // Empty input blocks confirm with a toast: nothing is dismissed and no callback fires.
            // Whitespace counts as input.
            if (editMessage!=null&&"".equals(editMessage.getText().toString())) {
                ToastUtils.getInstance(context).show(App.getContext().getResources().getString(R.string.Please_enter_correctly));
            } else {
                if (isDismissDialog) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    if (editMessage == null) {
                        listener.onLeftButtonClick(dialog);
                    } else {
                        // The keyboard is closed only when the dialog is also closing.
                        if (isDismissDialog)
                            Utils.closeSoftKeyboard(editMessage);
                        listener.onLeftButtonClick(dialog, editMessage.getText().toString());
                    }
                } else {
                    // 没有设置监听时
                    if (isDismissDialog) {
                        dismiss();
                    }
                }
            }
        } else if (v == cancel) {
            // Cancel always dismisses and closes any keyboard, whatever isDismissDialog holds.
            dialog.dismiss();
            if (editMessage != null)
                Utils.closeSoftKeyboard(editMessage);
            if (listener != null) {
                listener.onRightButtonClick(dialog);
            } else {
                dismiss();
            }
        }
    }

    public void setOnDiaLogClickListener(OnDiaLogClickListener listener) {
        this.listener = listener;
    }
}
