/*
 * Renders a chat conversation in a ListView, giving each Message one of twelve row layouts chosen
 * by who sent it (the logged-in user or someone else) and by what it carries: attachment type 1, 2
 * or 4, a red envelope, an expression item, or plain text. getItemViewType picks the type, and
 * getView inflates a new row for that type only when the ListView has no recycled one. getView
 * then reads the ViewHolder stored in the row's tag and fills the content, the timestamp and the
 * sender and send-state widgets. Clicks on content go to a single OnMessageClickListener. The add
 * and addAll overrides filter out incomplete messages before the base class stores them, then
 * adjust the list's scroll position.
 */
package com.valdavio.littleant.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valdavio.littleant.App;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Competition;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.keyboard.utils.TextBrowUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.utils.ExUploadImageUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on the EXBaseAdapter base class for storage through getDatas, getItem, getCount, add and
 * addAll. This class adds view building, view typing, input filtering and scrolling on top.
 */
public class StudentRecordAdapter extends EXBaseAdapter<Message> {

    /**
     * Used for the Context that getItemViewType needs to find the logged-in user, and as the
     * target of the setSelection calls made after messages are added.
     */
    private ListView mListView;
    private boolean mIsTeacher;

    /**
     * The list view must not be null, because the constructor immediately reads its context.
     * mIsTeacher is true only when the running app's package name equals the teacher package
     * string.
     */
    public StudentRecordAdapter(ListView listview) {
        mListView = listview;
        //判读是否是教师端适配器
        mIsTeacher = mListView.getContext().getPackageName().equals("com.valdavio.littleant.teacher");
    }

    /**
     * Walks the adapter's messages in list order and keeps the attachments of type 2, the same
     * type getView binds as audio. Messages without an attachment are skipped. The result is a new
     * list, and it is empty when no audio is present.
     */
    public List<MessageAttachMent> getAudioAttachMents() {
        List<MessageAttachMent> ats = new ArrayList();
        for (Message m : this.getDatas()) {
            MessageAttachMent at = m.getAttachment();
            if (at != null && at.getType() == 2) {
                ats.add(at);
            }
        }
        return ats;
    }


    //判读是否弹出菜单
    protected boolean hasActionMenu() {

        // Always true here, which turns on the auto-scroll in add and in both addAll overrides. A
        // subclass can override it to turn that behaviour off.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it stands, because ListView only passes back a row
        // of the same view type. getItemViewType returns only 0 to 11, so one of the branches
        // below always matches and convertView is never null past them.
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            if (convertView == null) {
                //收到的文本消息
                convertView = buildSelfwordsView(parent);
            }

        } else if (viewType == 1) {
            //自己的文本消息
            if (convertView == null) {

                convertView = buildFriendwordsView(parent);
            }

        } else if (viewType == 2) {
            //收到的图片消息
            if (convertView == null) {

                convertView = buildSelfPictureView(parent);

            }

        } else if (viewType == 4) {
            //自己发的图片消息
            if (convertView == null) {

                convertView = buildFriendPictureView(parent);
            }

        } else if (viewType == 3) {
            //收到的语音消息
            if (convertView == null) {
                convertView = buildSelefAudioView(parent);
            }
        } else if (viewType == 5) {
            //自己发的语音消息
            if (convertView == null) {
                convertView = buildFriendAudioView(parent);
            }

        } else if (viewType == 6) {
            //收到链接消息
            if (convertView == null) {
                convertView = buildSelfLinkView(parent);
            }

        } else if (viewType == 7) {
            //自己发的链接消息
            if (convertView == null) {
                convertView = buildFriendLinkView(parent);
            }
        } else if (viewType == 8) {
            //收到的红包消息
            if (convertView == null) {
                convertView = buildSelfRedEnvelopesView(parent);
            }
        } else if (viewType == 9) {
            //自己发的红包消息
            if (convertView == null) {
                convertView = buildFriendRedEnvelopesView(parent);
            }
        } else if (viewType == 10) {
            //收到的动画表情消息
            if (convertView == null) {
                convertView = buildSelfEmojiView(parent);
            }
        } else if (viewType == 11) {
            //自己发的动画表情消息
            if (convertView == null) {
                convertView = buildFriendEmojiView(parent);
            }
        }

        // The tag is always the holder the matching builder stored. Any widget that builder did
        // not look up stays null, so each populate method below must only run on the row type
        // getItemViewType chose for the same message.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        final Message message = getItem(position);

        // The checks below follow the same order as getItemViewType: attachment type first, then
        // red envelope, then expression item, then text. Attachment types other than 1, 2 and 4
        // get no content filled here.
        MessageAttachMent attachMent = message.getAttachment();

        if (attachMent != null) {


            if (attachMent.getType() == 1) {

                populateImageAttachment(parent.getContext(), holder, message, position);
            } else if (attachMent.getType() == 2) {


                // The audio row's animation state is refreshed on every bind. getAudioLong also
                // either starts a download of the clip or reads its duration.
                populateAudioAttachment(holder, message, position);
                getAudioLong(message, holder, position);
            } else if (attachMent.getType() == 4) {

                populateLinkAttachment(parent.getContext(), holder, message, position);

            }
        } else {
            // A red envelope is only checked when there is no attachment, which matches the view
            // types 8 and 9 chosen for these rows.
            if (message.getRedEnvelopes() != null) {

                // Statuses 1 and 3 have their own views. Any other status is populated like an
                // unclaimed envelope, so a recycled row does not keep its old views.
                if (message.getRedEnvelopes().getStatus() == 1) {
                    //未领取状态

                    populateRedEnvelopesAttachment(parent.getContext(), holder, message, position);
                } else if (message.getRedEnvelopes().getStatus() == 3) {
                    //已经领取状态
                    populateCheckRedEnvelopesAttachment(parent.getContext(), holder, message, position);
                } else {
                    populateRedEnvelopesAttachment(parent.getContext(), holder, message, position);
                }
            } else if (message.getExpressionItem() != null) {
                populateEmojiAttachment(parent.getContext(), holder, message, position);
            } else {

                // Plain text rows are cleared as well as filled, so a recycled row never keeps
                // another message's text.
                setTextContent(holder.messageView, message.getContent());
            }


        }
        // The time row is shown for every message, so createTime must not be null or the next
        // lines throw.
        holder.tvTime.setVisibility(View.VISIBLE);
        Date mCreateTime = message.getCreateTime();
        long create_time = mCreateTime.getTime();
        SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("yyyyMMdd");
        Date date0_message = new Date(create_time);
        Date date0_now = new Date();
        // Compares the calendar day of the message with today, both formatted as yyyyMMdd in the
        // device's default time zone. A message sent earlier today at 14:05:09 shows 14:05:09. One
        // from any other day shows the full year, month, day and time.
        String message_time = simpleDateFormat0.format(date0_message);
        String time_now = simpleDateFormat0.format(date0_now);

        if (message_time.equals(time_now)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            Date date = new Date(create_time);
            holder.tvTime.setText(simpleDateFormat.format(date));
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(create_time);
            holder.tvTime.setText(simpleDateFormat.format(date));
        }
        // Runs last so that the sender name, the send-state widgets and the avatar are set for
        // every row type.
        populateCommonInfo(parent.getContext(), holder, message);
        return convertView;
    }

    /**
     * Derives the local file from the last path segment of the attachment address, placed in the
     * external storage root. For example, an address ending in /voice/clip.amr maps to a file
     * named clip.amr. An address with no slash gives lastIndexOf -1, so the whole address becomes
     * the file name. Nothing is returned or stored: the method only downloads or logs.
     */
    private void getAudioLong(final Message message, ViewHolder holder, int position) {
        String path = message.getAttachment().getAddress();
        // The local file name is the last path segment of the address.
        String file = path.substring(path.lastIndexOf('/') + 1);
        String filePath = Environment.getExternalStorageDirectory() + File.separator + file;
        File downloadFile = new File(filePath);
        Log.d("kk", "path:" + path);
        // The download runs asynchronously and its success callback does nothing. The duration is
        // therefore only read on a later bind of this row, once the file exists.
        if (!downloadFile.exists()) {
            HttpUtils httpUtils = new HttpUtils();

            httpUtils.download(path, downloadFile.getAbsolutePath(), false, false, new RequestCallBack<File>() {

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.d("kk", "error:" + s);
                }
            });
        } else {

            // MediaPlayer.create returns null when the file cannot be prepared, so the check
            // avoids a crash on a partial or unsupported file. The player is created only to read
            // getDuration in milliseconds, and is released straight away.
            MediaPlayer player = MediaPlayer.create(App.getContext(), Uri.fromFile(downloadFile));
            if (player != null) {
                int time = player.getDuration();
                Log.d("kk", "时间是:" + time);
                player.release();
            }
        }
    }

    /**
     * 填充数据
     *
     * @param context
     * @param holder
     * @param message
     */
    private void populateCommonInfo(Context context, ViewHolder holder, Message message) {


        holder.userName.setText(message.getFromUser().getUserName());


        if (message.getState() == Message.STATE_SENDING) {

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.sendFailed.setVisibility(View.GONE);
            holder.tipText.setVisibility(View.GONE);
        } else if (message.getState() == Message.STATE_SEND_FAILED) {
            holder.progressBar.setVisibility(View.GONE);
            holder.sendFailed.setVisibility(View.VISIBLE);
            holder.tipText.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.sendFailed.setVisibility(View.GONE);

            Competition competition = message.getCompetition();
            if (competition != null) {
                holder.tipText.setVisibility(View.VISIBLE);
                // The elapsed-time tip passes the message's and the competition's create times to
                // DateUtil.getDiffTime. Both getCreateTime values must be non-null.
                holder.tipText.setText("用时" + DateUtil.getDiffTime(message.getCreateTime().getTime(), competition.getCreateTime().getTime()));
                String ss = "用时" + DateUtil.getDiffTime(message.getCreateTime().getTime(), competition.getCreateTime().getTime());


            } else {
                holder.tipText.setVisibility(View.GONE);
            }

        }

        // The avatar is loaded through the app-wide BitmapUtils from the sender's avatar address.
        // getFromUser is never null here because add and addAll reject messages without a sender.
        App.getInstance(context).getBitmapUtils().display(holder.avatar, message.getFromUser().getAvatar());
    }

    /**
     * 填充链接类型的附件数据
     *
     * @param context
     * @param holder
     * @param message
     * @param position
     */
    private void populateLinkAttachment(Context context, ViewHolder holder, final Message message, final int position) {

        holder.imageContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        MessageAttachMent attachMent = message.getAttachment();
        // The message text and the link title both go through setTextContent, so either one is
        // blanked when empty. The cover image is loaded from the attachment's cover address.
        setTextContent(holder.messageView, message.getContent());
        setTextContent(holder.linkTitle, attachMent.getContent());
        App.getInstance(context).getBitmapUtils().display(holder.cover, attachMent.getCover());

    }

    /**
     * 填充语音消息附件数据
     *
     * @param holder
     * @param message
     * @param position
     */
    private void populateAudioAttachment(ViewHolder holder, final Message message, final int position) {
        holder.imageContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        MessageAttachMent attachMent = message.getAttachment();
        AnimationDrawable dr = (AnimationDrawable) holder.imageView.getDrawable();
        if (attachMent.isPlaying()) {
            //开启播放动画
            if (!dr.isRunning()) {
                dr.start();
            }

        } else {
            //停止播放
            if (dr.isRunning()) {
                dr.stop();

                // Resetting to frame 0 after stopping leaves the icon on its first frame instead
                // of wherever the animation halted.
                dr.selectDrawable(0);
            }
        }
    }

    /**
     * 填充红包类型的消息数据
     *
     * @param context
     * @param holder
     * @param message
     * @param position
     */
    private void populateRedEnvelopesAttachment(Context context, final ViewHolder holder, final Message message, final int position) {

        holder.redEnvelopesStatus.setVisibility(View.GONE);

        // Both the envelope body and the image forward the same click, so a tap on either part
        // reaches the listener.
        holder.getEnvelopesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

    }

    /**
     * 填充已领取红包类型的消息数据
     *
     * @param context
     * @param holder
     * @param message
     * @param position
     */
    private void populateCheckRedEnvelopesAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        // When the envelope's creator id equals the logged-in user's colUid, the line names the
        // recipient as having claimed the user's envelope. Otherwise it says the user claimed it.
        // The first case reads getToUser, which must be non-null.
        if (message.getRedEnvelopes().getCreater() == App.getInstance(context).getLoginUsers().getColUid()) {
            holder.redEnvelopesStatus.setVisibility(View.VISIBLE);
            holder.redEnvelopesStatus.setText(message.getToUser().getName() + "领取了你的红包 ");
        } else {
            holder.redEnvelopesStatus.setVisibility(View.VISIBLE);
            holder.redEnvelopesStatus.setText("您领取了红包");
        }

        holder.getEnvelopesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
    }

    /**
     * 填充表情类型的消息数据
     *
     * @param context
     * @param holder
     * @param message
     * @param position
     */
    private void populateEmojiAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        if (message.getExpressionItem().getAddress().endsWith(".gif")) {
            Glide.with(context).load(message.getExpressionItem().getAddress()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);
        } else {
            ExUploadImageUtils.getInstance(context).display(message.getExpressionItem().getAddress(), holder.imageView);
        }


    }

    /**
     * 填充图片类型的数据
     *
     * @param context
     * @param holder
     * @param message
     * @param position
     */
    private void populateImageAttachment(Context context, ViewHolder holder, final Message message, final int position) {

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        ExUploadImageUtils.getInstance(context).display(message.getAttachment().getAddress(), holder.imageView);

    }


    /**
     * 自己的链接消息视图
     *
     * @param parent
     * @return
     */
    private View buildFriendLinkView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_left_link, parent, false);
        ViewHolder holder = new ViewHolder();


        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.cover = (ImageView) convertView.findViewById(R.id.cover);
        holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }
    /**
     * 收到的链接消息视图
     *
     * @param parent
     * @return
     */
    private View buildSelfLinkView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_right_link, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.cover = (ImageView) convertView.findViewById(R.id.cover);
        holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 自己的语音消息试图
     *
     * @param parent
     * @return
     */
    private View buildFriendAudioView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_left_audio, parent, false);
        ViewHolder holder = new ViewHolder();


        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 收到的语音消息试图
     *
     * @param parent
     * @return
     */
    private View buildSelefAudioView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_right_audio, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 自己的图片消息视图
     *
     * @param parent
     * @return
     */
    private View buildFriendPictureView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_left_image, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;

    }

    /**
     * 收到的图片消息视图
     *
     * @param parent
     * @return
     */
    private View buildSelfPictureView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_right_image, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;

    }

    /**
     * 自己的红包消息试图
     *
     * @param parent
     * @return
     */
    private View buildFriendRedEnvelopesView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_left_red_envelopes, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.getEnvelopesLayout = (LinearLayout) convertView.findViewById(R.id.getEnvelopes);
        holder.redEnvelopesStatus = (TextView) convertView.findViewById(R.id.redEnvelopesStatus);
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 收到的表情消息视图
     *
     * @param parent
     * @return
     */
    private View buildSelfEmojiView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_right_emoji, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        // The emoji layouts put a CircularProgressBar at R.id.loading. It is stored in the shared
        // ProgressBar field, so populateCommonInfo toggles it like any other row's bar.
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Used for view type 11, an expression message sent by the logged-in user, and inflates the
     * left emoji layout.
     */
    private View buildFriendEmojiView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_left_emoji, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 收到的红包消息视图
     *
     * @param parent
     * @return
     */
    private View buildSelfRedEnvelopesView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_right_red_envelopes, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.getEnvelopesLayout = (LinearLayout) convertView.findViewById(R.id.getEnvelopes);
        holder.redEnvelopesStatus = (TextView) convertView.findViewById(R.id.redEnvelopesStatus);
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 自己发的文本消息
     *
     * @param parent
     * @return
     */
    private View buildFriendwordsView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_left_text, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;

    }

    /**
     * 收到的文本消息试图
     *
     * @param parent
     * @return
     */
    private View buildSelfwordsView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_item_right_text, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 监听消息点击
     */
    private OnMessageClickListener mOnMessageClickListener;

    /**
     * The click handlers read this field when the click happens, not when the row is bound. A new
     * listener therefore takes effect on rows already on screen without rebinding.
     */
    public void setOnMessageClickListener(OnMessageClickListener onMessageClickListener) {
        this.mOnMessageClickListener = onMessageClickListener;
    }

    /**
     * Holds every widget any row type can need. Each builder fills only the subset its layout has,
     * and the rest stay null for that row.
     */
    private class ViewHolder {
        public TextView messageView;
        public ImageView imageView;
        public TextView linkTitle;
        public TextView redEnvelopesTitle;
        public TextView tvTime;
        public TextView redEnvelopesStatus;
        public LinearLayout getEnvelopesLayout;
        public ProgressBar progressBar;
        public ImageView sendFailed;
        public TextView tipText;
        public CircleImageView avatar;
        public TextView userName;
        public View imageContaner;
        public ImageView cover;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, 0 through 11.
        // ListView sizes its recycling pools from this count.
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        MessageAttachMent attachMent = message.getAttachment();
        // A message counts as the user's own when the sender's colUid equals the logged-in user's
        // colUid. For example, an audio attachment (type 2) from another user maps to 3, while the
        // same message sent by the user maps to 5.
        boolean isSelf = message.getFromUser().getColUid() == App.getInstance(mListView.getContext()).getLoginUsers().getColUid();
        if (!isSelf) {
            if (attachMent == null) {
                if (message.getRedEnvelopes() != null) {
                    return 8;
                } else if (message.getExpressionItem() != null) {
                    return 10;
                } else {
                    return 0;
                }
            } else if (attachMent.getType() == 1) {
                return 2;
            } else if (attachMent.getType() == 2) {
                return 3;
            } else if (attachMent.getType() == 4) {
                return 6;
            }

        } else {
            if (attachMent == null) {
                if (message.getRedEnvelopes() != null) {
                    return 9;
                } else if (message.getExpressionItem() != null) {
                    return 11;
                } else {
                    return 1;
                }
            } else if (attachMent.getType() == 1) {
                return 4;
            } else if (attachMent.getType() == 2) {
                return 5;
            } else if (attachMent.getType() == 4) {
                return 7;
            }
        }
        // Reached only for an attachment whose type is not 1, 2 or 4. Such a message falls back to
        // the text row layout.
        return 0;
    }

    /**
     * Receives the bound message and its adapter position whenever a row's clickable content is
     * tapped.
     */
    public interface OnMessageClickListener {
        void onMessageClick(Message message, int position);
    }

    /**
     * Non-empty content is passed to TextBrowUtils.setBrowText for display. Null or empty content
     * clears the view instead.
     */
    private void setTextContent(TextView textView, String content) {
        // Null or empty content clears the TextView, so a recycled row does not keep the text it
        // showed before.
        if (content != null && !content.equals("")) {
            TextBrowUtils.getInstance(textView.getContext()).setBrowText(textView, content );

        } else {
            textView.setText("");
        }
    }

    @Override
    public void add(Message data) {
        // Rejects a message with no sender, or one addressed to a user (TO_TYPE_USER) with no
        // recipient. getItemViewType and populateCommonInfo dereference the sender without a null
        // check.
        if (data == null || data.getFromUser() == null || (data.getToType() == Message.TO_TYPE_USER && data.getToUser() == null)) {
            return;
        }
        super.add(data);
        // Auto-scrolls only when the row that was last before the add is the last visible one. For
        // example, with 10 rows showing index 9, the count after the add is 11, and 9 equals 11 -
        // 2, so the list selects the new row 10. The call is posted so it runs on the UI thread
        // after the current work.
        if (hasActionMenu() && mListView.getLastVisiblePosition() == getCount() - 2) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(getCount() - 1);
                }
            });
        }
    }

    @Override
    public void addAll(List<Message> data) {
        if (data != null && data.size() > 0) {
            // Bad entries are collected first and removed after the loop, because removing from
            // data while iterating it would throw ConcurrentModificationException. The removal
            // changes the caller's own list.
            List<Message> toBeRemeved = new ArrayList<>();
            for (Message p : data) {
                if (p != null && p.getFromUser() != null && (p.getToType() != Message.TO_TYPE_USER || p.getToUser() != null)) {

                } else {
                    toBeRemeved.add(p);
                }
            }
            data.removeAll(toBeRemeved);
        }
        super.addAll(data);
        // Unlike add, this always scrolls to the last row after a bulk load, wherever the user was
        // in the list.
        if (hasActionMenu()) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(getCount() - 1);

                }
            });
        }
    }

    @Override
    public void addAll(List<Message> data, boolean top) {
        // Filters with the same rules as add and the other addAll, and also removes the rejected
        // entries from the caller's list.
        if (data != null && data.size() > 0) {
            List<Message> toBeRemeved = new ArrayList<>();
            for (Message p : data) {
                if (p != null && p.getFromUser() != null && (p.getToType() != Message.TO_TYPE_USER || p.getToUser() != null)) {

                } else {
                    toBeRemeved.add(p);
                }
            }
            data.removeAll(toBeRemeved);
        }
        // The selection index is the number of messages left after filtering. For example, if 7
        // messages are passed and 5 survive, position is 5. It stays 0 when data is null.
        int position = 0;
        if (data != null) {
            position = data.size();
        }

        super.addAll(data, top);
        // Runs only when top is true, and is not posted. It selects the row at the index computed
        // above.
        if (hasActionMenu() && top) {
            mListView.setSelection(position);
        }
    }

    /**
     * The context must be a LittleAntActivity, or the cast throws. The dialog offers a single copy
     * item, and choosing it puts the text on the system clipboard as a plain-text clip with a null
     * label.
     */
    private void showCopyTextdialog(final Context context,final String text){
        DialogUtil dialogUtil =new DialogUtil((LittleAntActivity)context);
        dialogUtil.builderItems(new String[]{"复制"},new DialogUtil.OnDiaLogItemClickListener() {
            @Override
            public void onItemClick(AlertDialog alertDialog, int position) {
                ClipboardManager cm = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(null, text);
                cm.setPrimaryClip(mClipData);
            }
        });
        dialogUtil.show();
    }

}
