/*
 * Shows one HandOut as a thumbnail with its push time and, when the holder was built with
 * isShowDelete, a delete icon. Tapping that icon opens a confirmation dialog. The dialog's left
 * button calls deleteNote, which sends the item id to the web service and shows the host
 * fragment's loading dialog while the request runs. On success it shows a toast and asks the
 * fragment to refresh. The host RequestFragment supplies the activity, the view, the loading
 * dialog and the refresh.
 */
package com.valdavio.littleant.fragment.holder;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RequestFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.photoselector.util.ExImageLoader;

import java.util.Date;

public class NoteDetailHolder extends BaseHolder<HandOut> implements View.OnClickListener{

    /**
     * Appended to every image path before loading; a path ending in a.png becomes
     * a.png?size=300x300.
     */
    private final static String THUMBNAIL_PATH = "?size=300x300";

    private ImageView image;
    private ImageView image_delete;
    private TextView tv_time;
    private ImageView hasNotesImage;


    /**
     * Fixed at construction; each refresh reads it to decide whether the delete icon is shown and
     * wired.
     */
    private boolean isShowDelete;
    private boolean isHandout;

    private RequestFragment fragment;

    public NoteDetailHolder(RequestFragment fragment, boolean isShowDelete, boolean isHandout) {
        this.fragment = fragment;
        this.isShowDelete = isShowDelete;
        this.isHandout = isHandout;
    }

    @Override
    public View initView() {

        View view = UiUtils.inflate(R.layout.holder_note_detail);
        image = (ImageView) view.findViewById(R.id.image);
        image_delete = (ImageView) view.findViewById(R.id.image_delete);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        return view;
    }

    @Override
    public void refreshView() {

        // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not delete is
        // offered.
        if(isShowDelete){
            image_delete.setVisibility(View.VISIBLE);
            // In this code only the delete icon gets this holder as its listener, so onClick is
            // reached from that icon.
            image_delete.setOnClickListener(this);
        }else{
            image_delete.setVisibility(View.INVISIBLE);
        }
        HandOut data = getData();
        // When there is no push time, the time text is cleared.
        if(data.getPushTime() != null){
            // toLocaleString formats the time with the device's default locale.
            tv_time.setText(new Date(data.getPushTime().getTime()).toLocaleString());
        }else{
            tv_time.setText("");
        }
        String path = data.getPath();

        path += THUMBNAIL_PATH;
        ExImageLoader.getInstance().displayImage(path, image);
    }

    @Override
    public void onClick(View v) {

        // A new dialog is built on each click, with its message taken from resources, and shown
        // over the fragment's view.
        ExDialogUtils dialogUtils = new ExDialogUtils(fragment.getActivity());
        dialogUtils.setMessage(ResUtils.getString(R.string.make_sure_to_delete_selected_notes));
        dialogUtils.setDialogAndShow(true,fragment.getView());
        // Only the plain left-button callback acts, by deleting the note; the right-button
        // callback and both edit-text variants do nothing.
        dialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                deleteNote();
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });

    }

    private void deleteNote() {

        // onRequestStart shows the loading dialog, and either onResponse or onErrorResponse
        // dismisses it; the item id is sent as a string together with the context's ident.
        WebService.getInsance(UiUtils.getContext()).deleteNotesItem(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

            @Override
            public void onRequestStart() {
                super.onRequestStart();

                fragment.showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {

                fragment.dismissLoadingDialog();
                // A false result is handled like a network error: a failure toast and no refresh.
                if(response.getResult()){
                    ToastUtils.getInstance(UiUtils.getContext()).show(ResUtils.getString(R.string.delete_success));
                    // Only a successful delete asks the fragment to refresh its data.
                    fragment.autoRefreshData();
                }else{
                    ToastUtils.getInstance(UiUtils.getContext()).show(ResUtils.getString(R.string.delete_failed));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                fragment.dismissLoadingDialog();
                ToastUtils.getInstance(UiUtils.getContext()).show(ResUtils.getString(R.string.delete_failed));
            }
        }, UiUtils.getContext().getIdent(), "" + getData().getId());
    }
}
