/*
 * Public-screen chat fragment that posts to and shows messages for one online class, whose id mVid
 * is kept across re-creation through the saved state. A floating publish button starts input in
 * one of two ways: by default it opens MessageInputActivity for a result and hides the tab bar by
 * broadcast, and when isShowGongPingSendDialog is true it shows a bottom PopupWindow with a text
 * box and an image picker. Returned results, the popup's send button and the notes broadcast feed
 * builders that fill a Message (sender, random UUID, STATE_SENDING, target from
 * onCreateMessageToType, competition when active) and hand it to the inherited senders. Image and
 * audio messages are also appended to mAdapter at once, and incoming "competitionMessage" commands
 * are appended as well. Subclasses change the behaviour through isShowGongPingSendDialog,
 * isStopService and isElearning.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.CompetitionUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SoftKeyBoardListener;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.BackEditText;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.Utils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class GongpingFragment extends ChatFragment implements View.OnClickListener {

    /**
     * Publish button from gongping_layout. It is hidden while MessageInputActivity is open and
     * shown again by onActivityResult.
     */
    private View mPublish;
    private Pagination mPager = new Pagination();
    /**
     * Online class id used as the toId of every outgoing message. It is 0 when the no-argument
     * constructor was used and no saved state holds a value.
     */
    private long mVid;
    /**
     * Gate checked first in onClick: while false, any click shows the gag toast and nothing else
     * happens.
     */
    private boolean isClick = true;

    /**
     * Needed so the framework can re-create the fragment. mVid stays 0 until onCreate reads it
     * back from the bundle.
     */
    public GongpingFragment() {

    }

    /**
     * Only this constructor sets the target id. The framework re-creates fragments through the
     * no-argument one; mVid is then restored from the saved instance state in onCreate.
     */
    public GongpingFragment(long vid) {
        this.mVid = vid;
    }

    @Override
    public String getTitle(Context context) {
        return "公屏";
    }

    /**
     * Builds a new MessageToType on every call, and the builders below call it several times per
     * message. Its type is always TO_TYPE_ONLINE_CLASS here, so their TO_TYPE_USER and
     * TO_TYPE_CHAT_GROUP branches only run if a subclass overrides this.
     */
    @Override
    protected MessageToType onCreateMessageToType() {
        MessageToType toType = new MessageToType();
        toType.setType(Message.TO_TYPE_ONLINE_CLASS);
        toType.setToId(mVid);
        return toType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the constructor value is kept. The default
        // argument also keeps it if the key is absent.
        if (savedInstanceState != null) {
            mVid = savedInstanceState.getLong("gongping_vid", mVid);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putLong("gongping_vid", mVid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the ADJUST_PAN set in onCreateContentView, but only for the popup scheme and only
        // while the host activity is still alive according to ActivityUtils.
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            if (isShowGongPingSendDialog()) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Wraps the parent's chat view inside gongping_layout and hides the parent's tool bar, so
        // only the message list and the floating button remain.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.gongping_layout,
                container, false);
        mPublish = root.findViewById(R.id.publish);
        View view = super.onCreateContentView(inflater, container);
        view.findViewById(R.id.tool_bar).setVisibility(View.GONE);
        root.addView(view);
        // root.addView put the chat view after the button, which draws it on top; bringing the
        // button to the front keeps it visible and clickable.
        mPublish.bringToFront();
        mPublish.setOnClickListener(this);
        // 如果用的是强制键盘弹出的方案
        if (isShowGongPingSendDialog()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // 对于不同的界面，将编辑按钮的位置摆放一下
        RelativeLayout.LayoutParams organizerParams = (RelativeLayout.LayoutParams) mPublish
                .getLayoutParams();
        // Class mode 1 lifts the button 100dp above the bottom, and every other mode lifts it
        // 20dp. The cast above requires the button's parent in gongping_layout to be a
        // RelativeLayout.
        if (App.getInstance(getActivity()).getClassMode() == 1) {
            organizerParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_100);
        } else {
            organizerParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
        }
        mPublish.setLayoutParams(organizerParams);

        return root;
    }

    /**
     * The value is inverted: passing true (gag on) makes isClick false, so onClick only shows a
     * toast.
     */
    public void setIsClickPublish(boolean isClickPublish) {
        this.isClick = !isClickPublish;
    }

    /**
     * Loads no pages, so the list fills only from messages added in this fragment or its parent.
     */
    @Override
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> request, Pagination pager) {

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onClick(View v) {
        // This runs before the v == mPublish test, so while gagged every click routed here only
        // toasts.
        if (!isClick) {
            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.The_teacher_has_opened_the_gag));
            return;
        }
        if (v == mPublish) {
            // 将listview移动到最后一条消息
            post(new Runnable() {

                @Override
                public void run() {
                    // Posted so the selection runs after pending list changes. With an empty list
                    // the index is -1.
                    mList.setSelection(mList.getCount() - 1);
                }
            });
            if (!isShowGongPingSendDialog()) {
                // 原始方案
                Intent intent = new Intent(getActivity(), MessageInputActivity.class);
                if (isElearning()) {
                    intent.putExtra("isElearning", true);
                }
                // Request code 0 is shared with the photo selector. onActivityResult only looks at
                // resultCode.
                startActivityForResult(intent, 0);
                // 干掉Activity的过渡效果
                getActivity().overridePendingTransition(0, 0);
                mPublish.setVisibility(View.GONE);
                // 隐藏掉bottomBar
                JsonProtocol p = new JsonProtocol("hideTabWidget");
                // onActivityResult sends the matching showTabWidget broadcast in each branch,
                // except RESULT_OK when the popup scheme is off.
                sendBroadcast(p);
            } else {
                showDownLoadPopupWindow();
            }
        }
    }

    // 是否采用下载popupwindow的方式
    protected boolean isShowGongPingSendDialog() {

        // The base returns false, so MessageInputActivity is the default input path. The same flag
        // also decides the soft input mode in onCreateContentView, showDownLoadPopupWindow and
        // onDestroy.
        return false;
    }

    /**
     * Text box of the popup currently shown; a new one replaces it each time the popup is built.
     */
    private BackEditText dialog_edit;
    private PopupWindow downLoadWindow;

    /**
     * Does nothing if no popup was ever built. Otherwise dismissing fires the OnDismissListener,
     * which restores the window alpha and closes the keyboard.
     */
    public void dismissPopupWindow() {
        if (downLoadWindow != null) {
            downLoadWindow.dismiss();
        }
    }

    /**
     * 弹出输入框并打开键盘
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showDownLoadPopupWindow() {
        // Drops any earlier popup so that only one is held and shown.
        if (downLoadWindow != null) {
            downLoadWindow.dismiss();
            downLoadWindow = null;
        }
        // 如果用的是强制键盘弹出的方案
        if (isShowGongPingSendDialog()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        View mWindowView = LayoutInflater.from(getActivity()).inflate(
                R.layout.edit_dialog_gongping_layout, null);
        dialog_edit = (BackEditText) mWindowView
                .findViewById(R.id.edit_message);
        dialog_edit.requestFocus();
        dialog_edit.setOnBackListener(new BackEditText.OnBackListener() {
            @Override
            public void onBack() {
                // Uses the field, which by the time back is pressed already holds the popup built
                // below.
                downLoadWindow.dismiss();
            }
        });
        // The runnable runs after this method returns, so showAtLocation below has already
        // attached the edit box when the keyboard is opened.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(dialog_edit);
            }
        }, 50);
        FrameLayout selectImage = (FrameLayout) mWindowView
                .findViewById(R.id.selectImage);
        selectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The face service stops only when a subclass returns true from isStopService and
                // App.getSystemModel() contains the checked marker.
                if (isStopService()) {
                    // 选图前停止人脸识别服务
                    if (App.getSystemModel().contains("VALDAVIO")) {
                        FaceSendUtils.getInstance(getActivity())
                                .stopFaceSendTimer();
                        FaceSendUtils.getInstance(getActivity())
                                .stopFaceSendService(getActivity());
                    }
                }
                // The popup closes before the photo selector opens. The photos come back through
                // onActivityResult, which handles RESULT_OK as photos only when
                // isShowGongPingSendDialog is true.
                dismissPopupWindow();
                Intent intent = new Intent(getActivity(),
                        PhotoSelectorActivity.class);
                // Passes 6 as key_max to the selector.
                intent.putExtra("key_max", 6);
                // In the lianmai state the camera is turned off for every user type, and isStudent
                // is false only for "TEAC". Outside that state neither extra is set.
                if (App.getInstance(getActivity()).isLianMaiState()) {
                    if (App.getInstance(getActivity()).getLoginUsers()
                            .getColUtype().equals("TEAC")) {
                        intent.putExtra("key_is_can_camera", false);
                        intent.putExtra("isStudent", false);
                    } else {
                        intent.putExtra("key_is_can_camera", false);
                        intent.putExtra("isStudent", true);
                    }
                }
                startActivityForResult(intent, 0);
            }
        });
        mWindowView.findViewById(R.id.edit_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Input is trimmed, so text made only of whitespace gets the toast and the
                        // popup stays open.
                        final String fenshu = dialog_edit.getText().toString()
                                .trim();
                        if (!fenshu.equals("")) {
                            dismissPopupWindow();
                            // 将你输入的内容传出去
                            onResultText(fenshu);
                        } else {
                            ToastUtils.getInstance(getActivity()).show(
                                    "请输入您想说的话!");
                        }
                    }
                });
        // Full width and content height, anchored to the bottom of the decor view below.
        downLoadWindow = new PopupWindow(mWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with INPUT_METHOD_NEEDED lets the edit box take the keyboard, and
        // ADJUST_RESIZE keeps the popup above it.
        downLoadWindow.setFocusable(true);
        downLoadWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        downLoadWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 0x00000 has zero alpha, so the background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0x00000);
        downLoadWindow.setBackgroundDrawable(dw);
        downLoadWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // 背景变暗
        setWindowAlpha(0.6f);
        downLoadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                // Skips closing the keyboard once the host is gone or dead. The cast requires the
                // host to be a BaseActivity.
                if (getActivity() != null && !((BaseActivity) getActivity()).isDead()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.closeSoftKeyboard(getActivity());
                        }
                    });
                }
            }
        });
    }

    // 返回选择照片的数组集合
    private void onResultPhotos(Intent data) {
        // The unchecked cast expects an ArrayList of PhotoModel under "photos". A null or empty
        // list sends nothing. Otherwise one runnable, run 30 ms later, turns each photo into its
        // own image message (new UUID, attachment type 1, original path), sends it and appends it
        // to mAdapter.
        final ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                .getSerializableExtra("photos");
        if (photos != null && photos.size() > 0) {
            postDelayed(new Runnable() {
                public void run() {
                    for (PhotoModel model : photos) {
                        Message message = new Message();
                        message.setCommand("message");
                        // 竞赛相关
                        if (CompetitionUtils.getInstance().isCompetitionMode()) {
                            message
                                    .setCompetition(CompetitionUtils.getInstance()
                                            .getCompetition());
                        }
                        message.setContent("");
                        message.setCreateTime(new Date(System.currentTimeMillis()));
                        message.setFromUser(App
                                .getInstance(getActivity())
                                .getLoginUsers());
                        message.setState(Message.STATE_SENDING);
                        // 动态设置
                        message.setToType(onCreateMessageToType().getType());
                        message.setToId(onCreateMessageToType().getToId());
                        // After the toType and toId set just above, this adds a user or chat group
                        // only for those target types. Neither matches TO_TYPE_ONLINE_CLASS here.
                        if (onCreateMessageToType() != null) {
                            if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
                                message.setToUser(onCreateMessageToType()
                                        .getToUser());
                            } else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
                                message
                                        .setToChatGroup(onCreateMessageToType()
                                                .getChatGroup());
                            }
                        }
                        UUID uuid = UUID.randomUUID();
                        message.setUuid(uuid.toString());
                        MessageAttachMent messageAttachMent = new MessageAttachMent();
                        messageAttachMent.setAddress(model.getOriginalPath());
                        messageAttachMent.setCreateTime(new Date(System
                                .currentTimeMillis()));
                        // Type 1 marks image attachments, here and for notes in onReceive. Audio
                        // uses 2.
                        messageAttachMent
                                .setType(1);
                        messageAttachMent.setUser(App.getInstance(
                                getActivity()).getLoginUsers());
                        message.setAttachment(messageAttachMent);
                        ImageMessageProtocol protocol = new ImageMessageProtocol(
                                "message");
                        protocol.put("message", message);
                        sendImageMessageProtocol(protocol);
                        mAdapter.add(message);
                    }

                }
            }, 30);
        }
    }

    /**
     * Reads the "audio" extra as the attachment address. A null value sends nothing. Otherwise the
     * message is built like a photo message, with attachment type 2, sent as an audio protocol and
     * appended to mAdapter.
     */
    private void onResultAudio(Intent data) {
        String audio = data.getStringExtra("audio");
        if (audio != null) {
            Message message = new Message();
            message.setCommand("message");
            // 竞赛相关
            if (CompetitionUtils.getInstance().isCompetitionMode()) {
                message.setCompetition(CompetitionUtils.getInstance()
                        .getCompetition());
            }
            message.setContent("");
            message.setCreateTime(new Date(System.currentTimeMillis()));
            message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
            message.setState(Message.STATE_SENDING);
            // 动态设置
            message.setToType(onCreateMessageToType().getType());
            message.setToId(onCreateMessageToType().getToId());
            if (onCreateMessageToType() != null) {
                if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
                    message.setToUser(onCreateMessageToType().getToUser());
                } else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
                    message.setToChatGroup(onCreateMessageToType()
                            .getChatGroup());
                }
            }
            UUID uuid = UUID.randomUUID();
            message.setUuid(uuid.toString());
            MessageAttachMent messageAttachMent = new MessageAttachMent();
            messageAttachMent.setAddress(audio);
            messageAttachMent.setCreateTime(new Date(System.currentTimeMillis()));
            messageAttachMent
                    .setType(2);
            messageAttachMent.setUser(App.getInstance(getActivity())
                    .getLoginUsers());
            message.setAttachment(messageAttachMent);
            AudioMessageProtocol protocol = new AudioMessageProtocol(
                    "message");
            protocol.put("message", message);
            sendAudioMessageProtocol(protocol);
            mAdapter.add(message);
        }
    }

    // 老的发送文本的信息
    private void onResultText(Intent data) {
        // Text from MessageInputActivity, used as content without a null or empty check. Unlike
        // image and audio, the message is only sent and not appended to mAdapter here.
        String text = data.getStringExtra("text");
        Message message = new Message();
        message.setCommand("message");
        // 竞赛相关
        if (CompetitionUtils.getInstance().isCompetitionMode()) {
            message.setCompetition(CompetitionUtils.getInstance()
                    .getCompetition());
        }
        message.setContent(text);
        message.setCreateTime(new Timestamp(System.currentTimeMillis()));
        message
                .setFromUser(App.getInstance(getActivity()).getLoginUsers());
        message.setState(Message.STATE_SENDING);
        // 动态设置
        message.setToId(onCreateMessageToType().getToId());
        message.setToType(onCreateMessageToType().getType());
        UUID uuid = UUID.randomUUID();
        message.setUuid(uuid.toString());
        if (onCreateMessageToType() != null) {
            if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
                message.setToUser(onCreateMessageToType().getToUser());
            } else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
                message.setToChatGroup(onCreateMessageToType()
                        .getChatGroup());
            }
        }
        MessageProtocol pro = new MessageProtocol("message");
        pro.put("message", message);
        sendMessageProtocol(pro);
    }

    // 弹出输入框方案的文本发送
    private void onResultText(String s) {
        // Only called from the popup's send button, with a non-empty trimmed string. It builds the
        // same message as the Intent version.
        Message message = new Message();
        message.setCommand("message");
        // 竞赛相关
        if (CompetitionUtils.getInstance().isCompetitionMode()) {
            message.setCompetition(CompetitionUtils.getInstance()
                    .getCompetition());
        }
        message.setContent(s);
        message.setCreateTime(new Timestamp(System.currentTimeMillis()));
        message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
        message.setState(Message.STATE_SENDING);
        // 动态设置
        message.setToId(onCreateMessageToType().getToId());
        message.setToType(onCreateMessageToType().getType());
        UUID uuid = UUID.randomUUID();
        message.setUuid(uuid.toString());
        if (onCreateMessageToType() != null) {
            if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
                message.setToUser(onCreateMessageToType().getToUser());
            } else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
                message.setToChatGroup(onCreateMessageToType()
                        .getChatGroup());
            }
        }
        MessageProtocol pro = new MessageProtocol("message");
        pro.put("message", message);
        sendMessageProtocol(pro);
    }

    /**
     * The content is the fixed "表情" text and the icon and id travel in an ExpressionItem. No
     * competition is attached, and a null bean sends nothing.
     */
    private void onResultEmoji(Intent data) {
        EmoticonBean bean = (EmoticonBean) data.getSerializableExtra("bean");
        if (bean != null) {
            Message message = new Message();
            message.setCommand("message");
            message.setContent("表情");
            message.setCreateTime(new Timestamp(System.currentTimeMillis()));
            message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
            message.setState(Message.STATE_SENDING);
            ExpressionItem item = new ExpressionItem();
            item.setAddress(bean.getIconUri());
            item.setId(bean.getExpressionItemId());
            message.setExpressionItem(item);
            // 动态设置
            message.setToId(onCreateMessageToType().getToId());
            message.setToType(onCreateMessageToType().getType());
            UUID uuid = UUID.randomUUID();
            message.setUuid(uuid.toString());
            if (onCreateMessageToType() != null) {
                if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
                    message.setToUser(onCreateMessageToType().getToUser());
                } else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
                    message.setToChatGroup(onCreateMessageToType()
                            .getChatGroup());
                }
            }
            MessageProtocol pro = new MessageProtocol("message");
            pro.put("message", message);
            sendMessageProtocol(pro);
        }
    }

    @Override
    public void OnKeyBoardStateChange(int state, int height) {
        // 无需处理

    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        super.onMessage(protocol);
        Log.d("xgw2", "__" + protocol.getCommand());
        if (protocol.getCommand().equals("competitionMessage")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                mAdapter.add(message);
            }
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Hides the loading header because requestData loads nothing. The keyboard listener is
        // registered here, once the activity is prepared.
        hideLoadingHeaderView();
        // 监听软键盘
        initSoftKeyboardListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode only; requestCode is never read. Photo, audio and text codes
        // come from MessageInputActivity. RESULT_OK counts as photos only under the popup scheme.
        // Photo and audio results show the button on the next post, while text, emoji and any
        // other code wait 100 ms.
        if (resultCode == MessageInputActivity.RESULT_PHOTOS) {
            onResultPhotos(data);
            // 显示bottomBar
            post(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            });
        } else if (resultCode == Activity.RESULT_OK) {
            // 弹出输入框方案中打开图库返回
            if (isShowGongPingSendDialog()) {
                onResultPhotos(data);
                // 显示bottomBar
                post(new Runnable() {
                    @Override
                    public void run() {
                        mPublish.setVisibility(View.VISIBLE);
                        JsonProtocol protocol = new JsonProtocol("showTabWidget");
                        sendBroadcast(protocol);
                    }
                });
            }
        } else if (resultCode == MessageInputActivity.RESULT_AUDIO) {
            onResultAudio(data);
            // 显示bottomBar
            post(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            });
        } else if (resultCode == MessageInputActivity.RESULT_TEXT) {
            onResultText(data);
            // 显示bottomBar
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            }, 100);
        } else if (resultCode == MessageInputActivity.RESULT_EMOJI) {
            onResultEmoji(data);
            // 显示bottomBar
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            }, 100);
        } else {
            // 显示bottomBar
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            }, 100);
        }
    }

    // 笔记发送广播事件在此监听
    @Override
    public void onReceive(JsonProtocol data) {
        // Handles notes sent to the public screen. The toast appears first, then the "filePath"
        // value becomes one image message (type 1), which is sent and appended like a chosen
        // photo.
        String command = data.getCommand();
        Log.d("xgw2", "command:::" + command);
        if (command.equals("command_notes_to_gongping")) {
            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Has_been_sent_to_the_public_screen));
            String filePath = data.getObject("filePath", String.class);

            Message message = new Message();
            message.setCommand("message");
            // 竞赛相关
            if (CompetitionUtils.getInstance().isCompetitionMode()) {
                message.setCompetition(CompetitionUtils.getInstance()
                        .getCompetition());
            }
            message.setContent("");
            message.setCreateTime(new Date(System.currentTimeMillis()));
            message.setFromUser(App
                    .getInstance(getActivity()).getLoginUsers());
            message.setState(Message.STATE_SENDING);
            // 动态设置
            message.setToType(onCreateMessageToType().getType());
            message.setToId(onCreateMessageToType().getToId());
            if (onCreateMessageToType() != null) {
                if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
                    message.setToUser(onCreateMessageToType()
                            .getToUser());
                } else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
                    message
                            .setToChatGroup(onCreateMessageToType()
                                    .getChatGroup());
                }
            }
            UUID uuid = UUID.randomUUID();
            message.setUuid(uuid.toString());
            MessageAttachMent messageAttachMent = new MessageAttachMent();
            messageAttachMent.setAddress(filePath);
            messageAttachMent.setCreateTime(new Date(System
                    .currentTimeMillis()));
            messageAttachMent
                    .setType(1);
            messageAttachMent.setUser(App.getInstance(
                    getActivity()).getLoginUsers());
            message.setAttachment(messageAttachMent);
            ImageMessageProtocol protocol = new ImageMessageProtocol(
                    "message");
            protocol.put("message", message);
            sendImageMessageProtocol(protocol);
            mAdapter.add(message);
        }
    }
    /**
     * 子类重写，决定选图前是否停止人脸识别服务
     */
    public boolean isStopService() {
        return false;
    }

    // 是否是eLearning模式再定制，这个取决于加载的GongpingFragment的地方
    public boolean isElearning() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 通知布局已变化
        if (getActivity() != null) {
            // Sent as a broadcast Intent with action "layoutChanged" through the host activity
            // after each configuration change that reaches this fragment.
            Intent intent = new Intent("layoutChanged");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Hiding the keyboard dismisses the open popup, so closing the keyboard also closes the input
     * box. Showing it is ignored.
     */
    private void initSoftKeyboardListener() {
        // 添加对软键盘打开和关闭状态的监听
        SoftKeyBoardListener.setListener(getActivity(),
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        // 当键盘隐藏的时候需要做的操作
                        if (downLoadWindow != null && downLoadWindow.isShowing())
                            downLoadWindow.dismiss();
                    }
                });
    }
}
