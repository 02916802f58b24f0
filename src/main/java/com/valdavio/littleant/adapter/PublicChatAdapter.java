/*
 * Adapts chat Messages to a ListView with separate row layouts for plain text, images and links,
 * choosing the layout from each message's attachment type. getView reuses recycled rows, fills a
 * time label whose form depends on how recent the message is, and fills content by attachment
 * type. Taps on images and link buttons go to an OnMessageClickListener. The add methods drop
 * messages that have no sender, or are addressed to a user but have no recipient, before passing
 * the rest to EXBaseAdapter and adjusting the scroll of the ListView given at construction.
 */
package com.valdavio.littleant.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.UiUtils;
import com.utils.ExUploadImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublicChatAdapter extends EXBaseAdapter<Message> {
    private ListView mListView;
    private OnMessageClickListener mOnMessageClickListener;
    /**
     * Set once, from whether the app's package name equals the teacher package name.
     */
    private boolean mIsTeacher;

    public PublicChatAdapter(final ListView listView) {
        mListView = listView;
        String packageName = mListView.getContext().getPackageName();
        mIsTeacher = packageName.equals("com.valdavio.littleant.teacher");
    }

    /**
     * Collects the attachments of type 2 from all current messages in list order; messages with no
     * attachment are skipped.
     */
    public List<MessageAttachMent> getAudioAttachMents() {
        List<MessageAttachMent> ats = new ArrayList<MessageAttachMent>();
        for (Message m : getDatas()) {
            MessageAttachMent at = m.getAttachment();
            if (at != null) {
                if (at.getType() == 2) {
                    ats.add(at);
                }
            }
        }
        return ats;
    }

    /**
     * Gates every scroll adjustment in the add methods, and returns true here.
     */
    protected boolean hasActionMenu() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View type 1 gets the picture layout, 3 the link layout and every other type the words layout. The list
        // only hands back a convertView of the same type, so the tagged holder matches the layout.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 5) {
            if (convertView == null) {
                convertView = buildFriendwordsView(parent);
            }
        } else if (itemViewType == 1) {
            if (convertView == null) {
                convertView = buildFriendPictureView(parent);
            }
        } else if (itemViewType == 3) {
            if (convertView == null) {
                convertView = buildFriendLinkView(parent);
            }
        } else {
            if (convertView == null) {
                convertView = buildFriendwordsView(parent);
            }
        }

        // Each layout fills different holder fields: the picture layout leaves messageView null
        // and the words layout leaves imageView null. Content is therefore written only through
        // the path that matches the view type.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Message message = getItem(position);
        MessageAttachMent attachMent = message.getAttachment();

        Date createTime = message.getCreateTime();
        long time = createTime.getTime();
        // Days are compared as yyyyMMdd strings in the default time zone, so any two moments on
        // the same calendar day match.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        Date d1 = new Date(time);
        Date date = new Date();
        String message_time = sdf1.format(d1);
        String time_now = sdf1.format(date);

        // Same day: show only the time, and nothing within the current minute
        if (message_time.equals(time_now)) {
            SimpleDateFormat sdf_1 = new SimpleDateFormat("HH:mm");
            String message_real_time = sdf_1.format(d1);
            String time_real_now = sdf_1.format(date);
            // For example, a message sent at 09:15 shows a blank label until the clock reads
            // 09:16, and from then on it shows 09:15.
            if (!message_real_time.equals(time_real_now)) {
                sdf_1 = new SimpleDateFormat("HH:mm");
                d1 = new Date(time);
                message_time = sdf_1.format(d1);
                holder.timeView.setText(message_time);
            } else {
                holder.timeView.setText("");
            }
        } else {
            // Messages from an earlier day include the date in the form yyyy-MM-dd HH:mm.
            sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            d1 = new Date(time);
            message_time = sdf1.format(d1);
            holder.timeView.setText(message_time);
        }

        // Only attachment types 1 and 4 fill content here. A message with any other attachment
        // gets no text or image set in this call.
        if (attachMent != null) {
            if (attachMent.getType() == 1) {
                populateImageAttachment(parent.getContext(), holder, message, position);
            } else if (attachMent.getType() == 4) {
                populateLinkAttachment(parent.getContext(), holder, message, position);
            }
        } else {
            setTextContent(holder.messageView, message.getContent());
        }
        return convertView;
    }

    private void populateLinkAttachment(Context context, ViewHolder holder, final Message message, final
    int position) {
        // The listener is set again on every bind, so a recycled row reports the message and
        // position it now shows.
        holder.link_chakan.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        // The cover is loaded into the link row's image, and the message text goes through the
        // same substitution as plain text.
        ExUploadImageUtils.getInstance(context).display(message.getAttachment().getCover(), holder.imageView);
        setTextContent(holder.messageView, message.getContent());
    }

    private void populateImageAttachment(Context context, ViewHolder holder, final Message message, final int
            position) {
        holder.imageContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        // Image rows load the attachment's address and set no text.
        ExUploadImageUtils.getInstance(context).display(message.getAttachment().getAddress(), holder
                .imageView);
    }

    /**
     * Each builder inflates one layout and tags a holder that fills only the views that layout
     * has.
     */
    private View buildFriendLinkView(ViewGroup parent) {
        View convertView;
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_chat_item_layout_link,
                parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.messageText);
        holder.link_chakan = (TextView) convertView.findViewById(R.id.link_chakan);
        holder.imageView = (ImageView) convertView.findViewById(R.id.message_image);
        holder.timeView = (TextView) convertView.findViewById(R.id.timeText);
        convertView.setTag(holder);
        return convertView;
    }

    private View buildFriendPictureView(ViewGroup parent) {
        View convertView;
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_chat_item_layout_image, parent,
                false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
        holder.imageContaner = convertView.findViewById(R.id.message_layout);
        holder.timeView = (TextView) convertView.findViewById(R.id.timeText);
        convertView.setTag(holder);
        return convertView;
    }

    private View buildFriendwordsView(ViewGroup parent) {
        View convertView;
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_chat_item_layout_word, parent,
                false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.wordText);
        holder.timeView = (TextView) convertView.findViewById(R.id.timeText);
        convertView.setTag(holder);
        return convertView;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        mOnMessageClickListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns; those values run from 1 to 5, so 12
        // leaves room.
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        // Attachment type 1 maps to view 1, type 2 to view 2 and type 4 to view 3. Any other
        // attachment gives view 4 with red envelopes and view 5 without, and a message with no
        // attachment also gives 5, so 0 is never returned.
        Message message = getItem(position);
        MessageAttachMent attachMent = message.getAttachment();
        if (attachMent != null) {
            switch (attachMent.getType()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 4:
                    return 3;
                default:
                    if (message.getRedEnvelopes() != null) {
                        return 4;
                    } else {
                        return 5;
                    }
            }
        } else {
            return 5;
        }
    }

    private class ViewHolder {
        public TextView messageView;
        public ImageView imageView;
        public View imageContaner;
        public TextView timeView;
        public TextView link_chakan;
    }

    private void setTextContent(TextView textView, String content) {
        // The rewrite applies only when BaseActivity.isHanWangType is true and both fixed phrases
        // appear. Each phrase is then replaced by its counterpart; otherwise the content is shown
        // unchanged.
        if (BaseActivity.isHanWangType(App.getContext())) {
            if (content.contains("蚂蚁君") && content.contains("回到小蚂蚁")) {
                String newContent = content.replace("蚂蚁君", "汉王").replace("回到小蚂蚁", "回来");
                textView.setText(newContent);
            } else {
                textView.setText(content);
            }
        } else {
            textView.setText(content);
        }

    }

    /**
     * Receives the message and its row position when an image row or a link button is tapped.
     */
    public interface OnMessageClickListener {
        void onMessageClick(Message message, int position);
    }

    @Override
    public void add(Message data) {
        // A message is dropped silently if it is null, has no sender, or is of TO_TYPE_USER with
        // no recipient; the addAll methods apply the same three rules.
        if (data == null) {
            return;
        }
        if (data.getFromUser() == null) {
            return;
        }

        if (data.getToType() == Message.TO_TYPE_USER && data.getToUser() == null) {
            return;
        }

        super.add(data);
        if (hasActionMenu()) {
            // Auto-scroll happens only when the last visible position equals the last index
            // counted after the add. The jump is posted to the list's message queue rather than
            // made at once.
            if (mListView.getLastVisiblePosition() == getCount() - 1) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(mListView.getCount() - 1);
                    }
                });
            }
        }

    }

    @Override
    public void addAll(List<Message> datas) {
        if (datas != null && datas.size() > 0) {
            // Invalid entries are collected first and removed afterwards, because removing them
            // inside the for-each loop would throw ConcurrentModificationException. The removal
            // changes the caller's own list.
            List<Message> toBeRemeved = new ArrayList<Message>();
            for (Message data : datas) {
                if (data == null) {
                    toBeRemeved.add(data);
                    continue;
                }
                if (data.getFromUser() == null) {
                    toBeRemeved.add(data);
                    continue;
                }
                if (data.getToType() == Message.TO_TYPE_USER && data.getToUser() == null) {
                    toBeRemeved.add(data);
                    continue;
                }
            }
            datas.removeAll(toBeRemeved);
        }
        super.addAll(datas);
        // After a plain append, the list always jumps to its last row, whether or not the user was
        // at the bottom.
        if (hasActionMenu()) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        }
    }

    @Override
    public void addAll(List<Message> messages, boolean first) {
        if (messages != null && messages.size() > 0) {
            List<Message> toBeRemeved = new ArrayList<Message>();
            for (Message data : messages) {
                if (data == null) {
                    toBeRemeved.add(data);
                    continue;
                }
                if (data.getFromUser() == null) {
                    toBeRemeved.add(data);
                    continue;
                }
                if (data.getToType() == Message.TO_TYPE_USER && data.getToUser() == null) {
                    toBeRemeved.add(data);
                    continue;
                }
            }
            messages.removeAll(toBeRemeved);
        }
        // Counts the messages left after filtering, before they are handed on.
        int currentCount = messages == null ? 0 : messages.size();
        super.addAll(messages, first);
        if (hasActionMenu()) {
            // For messages added with first set, position currentCount + 1 is placed one first-row
            // height from the top. For example, when 10 valid messages arrive, position 11 is
            // placed there.
            if (first && mListView.getChildAt(0) != null) {
                mListView.setSelectionFromTop(currentCount + 1, mListView.getChildAt(0).getHeight());
            }
        }
    }

    private void showCopyTextdialog(Context context, final String text) {
        // The context must be a LittleAntActivity for this cast. Choosing the dialog's single item
        // copies the text to the clipboard as plain text with no label.
        DialogUtil dialogUtil = new DialogUtil((LittleAntActivity) context);
        dialogUtil.builderItems(new String[]{"复制"}, new DialogUtil.OnDiaLogItemClickListener() {
            @Override
            public void onItemClick(AlertDialog dialog, int which) {
                ClipboardManager clipboardManager = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, text);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
        dialogUtil.show();
    }
}
