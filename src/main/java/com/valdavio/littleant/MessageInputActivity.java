/*
 * Opens a transparent, title-less ChatFragment subclass that serves only as an input panel.
 * Whatever the user produces (typed text, a GIF emoticon, a recorded audio path or picked photos)
 * goes back to the calling screen through setResult, with its own result code and extra, and the
 * activity closes. No messages are loaded into the chat list, and releasing a touch on the list
 * closes the panel. Each finish happens without a transition and broadcasts "layoutChanged". A
 * configuration change also closes the panel and broadcasts a showTabWidget protocol.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.keyboard.bean.EmoticonBean;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class MessageInputActivity extends BaseActivity {
    /**
     * The result code tells the caller which extra to read: "photos" for RESULT_PHOTOS, "audio"
     * for RESULT_AUDIO, "text" for RESULT_TEXT and "bean" for RESULT_EMOJI.
     */
    public static final int RESULT_PHOTOS = 10;
    public static final int RESULT_AUDIO = 11;
    public static final int RESULT_TEXT = 20;
    public static final int RESULT_EMOJI = 30;


    private boolean isElearning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller's isElearning flag only tints the status bar.
        isElearning = getIntent().getBooleanExtra("isElearning", false);
        if (isElearning) {
            StatusBarCompat.compat(this, Color.parseColor("#333333"));
        }
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MessageInputFragment())
                .commitAllowingStateLoss();

    }

    @SuppressLint("ValidFragment")
    public static class MessageInputFragment extends ChatFragment {

        @Override
        protected MessageToType onCreateMessageToType() {
            // No chat target and an empty requestData mean the fragment never loads messages, so
            // the empty view and the header are removed below.
            return null;
        }

        @Override
        protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> request, Pagination pager) {

        }

        @Override
        protected void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            dismissEmptyView();
            // Teachers in a video class get the record control hidden; this assumes a user is
            // logged in.
            if (App.getInstance(getActivity()).isInVideoClass() && App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
                mToolbar.setRecordHide();
            }
            if (headView != null) {
                mList.removeHeaderView(headView);
            }
            // Releasing a touch anywhere on the list closes the panel, and returning true consumes
            // every event so the list does not react itself.
            mList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            getActivity().finish();
                            break;
                    }
                    return true;
                }
            });
            // Unregisters this fragment from the message connection, so incoming socket messages
            // are not delivered to this panel.
            MsgConnection.getInstance(getActivity()).removeWSListener(this);
        }

        @Override
        protected boolean isShowExpressionButton() {
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a RESULT_OK return is handled. Its "photos" list is passed on under
            // RESULT_PHOTOS, and the intent is assumed to carry that list.
            if (resultCode == RESULT_OK) {
                ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
                Intent intent = new Intent();
                intent.putExtra("photos", photos);
                getActivity().setResult(RESULT_PHOTOS, intent);
                getActivity().finish();
            }
        }

        @Override
        public void onSendGifClick(EmoticonBean bean) {
            Intent intent = new Intent();
            intent.putExtra("bean", bean);
            getActivity().setResult(RESULT_EMOJI, intent);
            getActivity().finish();
        }

        @Override
        public void OnKeyBoardStateChange(int state, int height) {
            super.OnKeyBoardStateChange(state, height);

        }

        @Override
        public void OnSendBtnClick(String text) {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            getActivity().setResult(RESULT_TEXT, intent);
            getActivity().finish();
        }

        @Override
        public void OnTextChanged(String text) {

        }

        @Override
        protected void onFinishedRecord(String audioPath) {
            Intent intent = new Intent();
            intent.putExtra("audio", audioPath);
            getActivity().setResult(RESULT_AUDIO, intent);
            getActivity().finish();
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }

        @Override
        public String getTitle(Context context) {
            return "";
        }

        @Override
        protected boolean isTransparent() {
            return true;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes without a transition, and every finish sends the
        // broadcast.
        overridePendingTransition(0, 0);
        Intent intent = new Intent("layoutChanged");
        sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes close the panel instead of laying it out again, and then ask for
        // the tab widget to be shown.
        finish();
        JsonProtocol protocol = new JsonProtocol("showTabWidget");
        sendBroadcast(protocol);
    }
}
