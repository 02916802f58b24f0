/*
 * Wraps an AlertDialog built from one Activity in one of two shapes: an OK/Cancel message dialog
 * inflated from a layout, or a list of strings with no dividers. One of the two builder methods
 * must run first, because show, dismiss and setCancelable act on the dialog it creates, and
 * setMessage acts on the text view that only the message form creates. OK clicks go to the
 * registered OnDiaLogClickListener, and the dialog stays open unless that listener closes it; with
 * no listener, OK just dismisses. Cancel always dismisses, and a list click calls the per-call
 * item listener and then closes the dialog.
 */
package com.valdavio.littleant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.adapter.DialogUtilAdatper;

import java.util.Arrays;

/**
 * 一个显示对话框的工具类
 *
 */
public class DialogUtil implements View.OnClickListener {
    private Activity context;
    private AlertDialog dialog;
    /**
     * One builder serves every builder call; each call sets a new view on it and overwrites the
     * dialog field with a freshly created dialog.
     */
    private AlertDialog.Builder builder;


    private OnDiaLogClickListener listener;
    /**
     * Only assigned by builderOkCancel, so setMessage depends on that call having run.
     */
    private TextView tv_messge;

    public DialogUtil(Activity context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public void builderOkCancel(boolean isBothButton) {
        View inflate = View.inflate(context, R.layout.dialog_ok_cancel, null);
        tv_messge = (TextView) inflate.findViewById(R.id.tv_messge);
        View tv_ok = inflate.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        View tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        // INVISIBLE hides the cancel button but keeps the space it takes in the layout.
        if (!isBothButton) {
            tv_cancel.setVisibility(View.INVISIBLE);
        }
        builder.setView(inflate);
        dialog = builder.create();
    }

    public void builderItems(String[] strings, final OnDiaLogItemClickListener listener) {
        ListView listView = new ListView(UiUtils.getContext());
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(new DialogUtilAdatper(Arrays.asList(strings)));
        builder.setView(listView);
        // The dialog exists before the item listener is attached, and the listener reads the
        // dialog field only when an item is clicked.
        dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a null item listener a click does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onItemClick(dialog, position);
                    dialog.dismiss();
                }
            }
        });
    }

    public void setMessage(String message) {
        tv_messge.setText(message);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setCancelable(boolean b) {
        // One flag controls both back-key cancelling and closing on a touch outside the dialog.
        dialog.setCancelable(b);
        dialog.setCanceledOnTouchOutside(b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                if (listener != null)
                    listener.onOkClick(dialog);
                else
                    dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel closes the dialog without calling any listener.
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnDiaLogClickListener(OnDiaLogClickListener listener) {
        this.listener = listener;
    }

    /**
     * 定义一个是对话框item的接口
     */
    public static interface OnDiaLogItemClickListener {
        void onItemClick(AlertDialog dialogInterface, int position);
    }

    /**
     * 定义一个对话框的接口
     */
    public static interface OnDiaLogClickListener {
        void onOkClick(AlertDialog alertDialog);
    }
}
