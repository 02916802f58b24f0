/*
 * Binds a time-sorted list of chat messages to a ListView, one row per message. getItemViewType
 * picks one of 19 layouts from the sender and the content. getView then inflates a layout only
 * when no recycled view is offered, caching its children in a ViewHolder, and fills the row
 * through the matching populate method plus the read label, timestamp, sender info and ding state.
 * showActionMenu registers long-press context menus whose items carry the message in an Intent.
 * Messages enter through add and the two addAll overloads, which filter incomplete messages,
 * re-sort by creation time and scroll the list; taps leave through the listener interfaces the
 * owner sets.
 */
package com.valdavio.littleant.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.MenuRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.Competition;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.utils.VideoUtil;
import com.valdavio.littleant.widget.CircleImageView;
import com.keyboard.utils.TextBrowUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.photoselector.util.ExImageLoader;
import com.utils.ExUploadImageUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter {
    /**
     * Query appended to remote image addresses before loading; local paths are loaded without it,
     * and populateImageDing appends it unconditionally.
     */
    private static final String THUMBNAIL_PATH = "?size=300x300";
    /**
     * Backing list for every row. add and both addAll overloads re-sort it ascending by creation
     * time, so position 0 is the oldest message and getView can compare each row with the one
     * before it.
     */
    private List<Message> mDatas = new ArrayList<>();
    private OnMessageClickListener mOnMessageClickListener;
    private ListView mListView;
    private Map<Integer, ImageView> imageViews = new HashMap<>();
    /**
     * Receives either the whole text of an all-digit message of four or more characters or the
     * single link tapped inside a message; it can be set through setOnWebClickListener or
     * directly, since the field is public.
     */
    public OnWebClick mWebClickListener;
    private OnClickDing mDingClickListener;
    private OnClickAvatarListener mOnClickAvatarListener;
    /**
     * One comparator instance is reused by every sort in add and both addAll overloads.
     */
    private ChatTimeComparator chatTimeComparator = new ChatTimeComparator();
    private boolean mIsTeacher;
    /**
     * When true, showActionMenu registers no menus, and the read label is hidden both in getView
     * and in populateCommonInfo.
     */
    private boolean isGongPing;

    private OnClickMessageReaderUserListener onClickMessageReaderUserListener;

    /**
     * The list view must already have a context, because getItemViewType reaches App through it on
     * every call to find the logged-in user.
     */
    public ChatAdapter(ListView listView, boolean isGongPing) {
        mListView = listView;
        this.isGongPing = isGongPing;
        // Compares the running package name, so the flag depends on which app build hosts the
        // adapter, not on the logged-in user's type.
        mIsTeacher = mListView.getContext().getPackageName().equals("com.valdavio.littleant.teacher");
    }

    /**
     * The list set here is the one add and addAll scroll and the one whose context getItemViewType
     * uses.
     */
    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Collects type 2 attachments in list order, oldest first, skipping messages with no
     * attachment or another type. The list is new but holds the same attachment objects, so
     * changing isPlaying on one changes what populateAudioAttachment shows when that row is next
     * bound.
     */
    public List<MessageAttachMent> getAudioAttachMents() {
        List<MessageAttachMent> ats = new ArrayList<>();
        for (Message m : mDatas) {
            MessageAttachMent at = m.getAttachment();
            if (at != null && at.getType() == 2) {
                ats.add(at);
            }
        }
        return ats;
    }

    /**
     * A subclass returning false turns off every context menu, the scroll to the bottom in add and
     * addAll, and the position restore in the prepend overload of addAll.
     */
    protected boolean hasActionMenu() {
        return true;
    }

    /**
     * Registers a long-press menu on the part of the row that fits its view type; in the
     * isGongPing mode it registers nothing. Every item in a menu gets the same Intent with the
     * message under the "message" key, so the activity's context-item handler can tell which
     * message was pressed. Types 12, 15 and 16 get no menu. The listeners written inline here
     * re-read the message with getItem(position) when the menu opens, while showContextMenu uses
     * the message captured now.
     */
    private void showActionMenu(final View convertView, final int position, final Message message) {
        if (!hasActionMenu()) {
            return;
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Context context = convertView.getContext();
        int viewType = getItemViewType(position);
        final Message item = getItem(position);
        int toType = item.getToType();
        // Text rows. Only a teacher's own message that is not yet a ding (biuId 0) can get the biu
        // menu.
        if (viewType == 0 || viewType == 1) {
            if (!isGongPing) {
                // The teacher check reads the logged-in user's colUtype on every bind, and
                // viewType 0 limits it to the user's own text.
                if (viewType == 0 && App.getInstance(context).getLoginUsers().getColUtype().equals("TEAC") && message.getBiuId() == 0) {
                    // In a group chat the biu menu is registered only when the group object is
                    // present; with no group this call registers nothing.
                    if (toType == Message.TO_TYPE_CHAT_GROUP) {
                        ChatGroup toChatGroup = message.getToChatGroup();
                        if (toChatGroup != null) {
                            showContextMenu(holder.messageView, R.menu.menu_chat_biu_message, item, context);
                        }
                    } else {
                        // One-to-one: a missing recipient or one whose colUtype is SGZH_NATIVE
                        // gets the plain menu instead of the biu menu.
                        if (message.getToUser() != null && !message.getToUser().getColUtype().equals("SGZH_NATIVE")) {
                            showContextMenu(holder.messageView, R.menu.menu_chat_biu_message, item, context);
                        } else {
                            showContextMenu(holder.messageView, R.menu.menu_chat_message, item, context);
                        }
                    }
                } else {
                    showContextMenu(holder.messageView, R.menu.menu_chat_message, item, context);
                }
            }

        } else if (viewType == 2 || viewType == 4) {
            if (!isGongPing) {
                if (viewType == 2 && App.getInstance(context).getLoginUsers().getColUtype().equals("TEAC") && message.getBiuId() == 0) {
                    if (toType == Message.TO_TYPE_CHAT_GROUP) {
                        ChatGroup toChatGroup = message.getToChatGroup();
                        if (toChatGroup != null) {
                            showContextMenu(holder.imageView, R.menu.menu_delete_biu_message, item, context);
                        }
                    } else {
                        if (message.getToUser() != null && !message.getToUser().getColUtype().equals("SGZH_NATIVE")) {
                            showContextMenu(holder.imageView, R.menu.menu_delete_biu_message, item, context);
                        } else {
                            showContextMenu(holder.imageView, R.menu.menu_delete_message, item, context);
                        }
                    }
                } else {
                    showContextMenu(holder.imageView, R.menu.menu_delete_message, item, context);
                }
            }
        } else if (viewType == 17 || viewType == 18) {
            if (!isGongPing) {
                holder.imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MenuInflater menuInflater = new MenuInflater(convertView.getContext());
                        menuInflater.inflate(R.menu.menu_delete_message, contextMenu);
                        hideRetractMenu(item, context, contextMenu);
                        Intent intent = new Intent();
                        intent.putExtra("message", getItem(position));
                        for (int i = 0; i < contextMenu.size(); i++) {
                            MenuItem m = contextMenu.getItem(i);
                            m.setIntent(intent);
                        }
                    }
                });
            }
        } else if (viewType == 3 || viewType == 5) {
            if (!isGongPing) {
                holder.imageContaner.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MenuInflater menuInflater = new MenuInflater(convertView.getContext());
                        menuInflater.inflate(R.menu.menu_delete_message, contextMenu);
                        hideRetractMenu(item, context, contextMenu);
                        Intent intent = new Intent();
                        intent.putExtra("message", getItem(position));
                        for (int i = 0; i < contextMenu.size(); i++) {
                            MenuItem m = contextMenu.getItem(i);
                            m.setIntent(intent);
                        }
                    }
                });
            }
        } else if (viewType == 6 || viewType == 7) {
            if (!isGongPing) {
                holder.imageContaner.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MenuInflater menuInflater = new MenuInflater(convertView.getContext());
                        menuInflater.inflate(R.menu.menu_delete_message, contextMenu);
                        Intent intent = new Intent();
                        intent.putExtra("message", getItem(position));
                        hideRetractMenu(item, context, contextMenu);
                        for (int i = 0; i < contextMenu.size(); i++) {
                            MenuItem m = contextMenu.getItem(i);
                            m.setIntent(intent);
                        }
                    }
                });
            }

        } else if (viewType == 8 || viewType == 9) {
            if (!isGongPing) {
                holder.imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.CUPCAKE)
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MenuInflater menuInflater = new MenuInflater(convertView.getContext());
                        menuInflater.inflate(R.menu.menu_delete_red_bag_message, contextMenu);
                        Intent intent = new Intent();
                        intent.putExtra("message", getItem(position));
                        for (int i = 0; i < contextMenu.size(); i++) {
                            MenuItem m = contextMenu.getItem(i);
                            m.setIntent(intent);
                        }
                    }
                });

            }

        } else if (viewType == 10 || viewType == 11) {
            if (!isGongPing) {
                holder.imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.CUPCAKE)
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MenuInflater menuInflater = new MenuInflater(convertView.getContext());
                        menuInflater.inflate(R.menu.menu_delete_message, contextMenu);
                        hideRetractMenu(item, context, contextMenu);
                        Intent intent = new Intent();
                        intent.putExtra("message", getItem(position));
                        for (int i = 0; i < contextMenu.size(); i++) {
                            MenuItem m = contextMenu.getItem(i);
                            m.setIntent(intent);
                        }
                    }
                });
            }

        } else if (viewType == 13 || viewType == 14) {
            if (!isGongPing) {
                Log.d("xgw2", "======position:" + position + "state:::" + item.getState());
                if (getItem(position) != null && getItem(position).getState() == Message.STATE_SEND_OK) {
                    Log.d("xgw2", "position:" + position + "state:::" + item.getState());
                    if (App.getInstance(context).getLoginUsers().getColUtype().equals("TEAC")) {
                        holder.imageContaner.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.CUPCAKE)
                            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                                MenuInflater menuInflater = new MenuInflater(convertView.getContext());
                                menuInflater.inflate(R.menu.menu_chat_cloudfile, contextMenu);
                                hideRetractMenu(item, context, contextMenu);
                                Intent intent = new Intent();
                                intent.putExtra("message", getItem(position));
                                for (int i = 0; i < contextMenu.size(); i++) {
                                    MenuItem m = contextMenu.getItem(i);
                                    m.setIntent(intent);
                                }
                            }
                        });
                    } else if (App.getInstance(context).getLoginUsers().getColUtype().equals("STUD")) {
                        holder.imageContaner.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.CUPCAKE)
                            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                                MenuInflater menuInflater = new MenuInflater(convertView.getContext());
                                menuInflater.inflate(R.menu.menu_chat_cloudfile_student, contextMenu);
                                Intent intent = new Intent();
                                intent.putExtra("message", getItem(position));
                                hideRetractMenu(item, context, contextMenu);
                                for (int i = 0; i < contextMenu.size(); i++) {
                                    MenuItem m = contextMenu.getItem(i);
                                    m.setIntent(intent);
                                }
                            }
                        });
                    }
                } else {
                    holder.imageContaner.setOnCreateContextMenuListener(null);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Message getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * Ids equal positions, so a message's id shifts when older messages are put in front by
     * addAll(messages, first).
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Because getViewTypeCount and getItemViewType are overridden, a recycled view always comes
     * from the same layout and carries the same ViewHolder fields. The row is then refilled in a
     * fixed order: menu, read label, content, text-link handling, timestamp, sender info, and
     * finally the ding state, whose click listener therefore wins over the earlier ones.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);

        // Each type inflates at most once per recycled view. Types 12, 15 and 16 all use the
        // notice layout.
        if (viewType == 0) {
            if (convertView == null) {
                convertView = buildSelfwordsView(parent);
            }
        } else if (viewType == 1) {
            if (convertView == null) {
                convertView = buildFriendwordsView(parent);
            }
        } else if (viewType == 2) {
            if (convertView == null) {
                convertView = buildSelfPictureView(parent);
            }
        } else if (viewType == 4) {
            if (convertView == null) {
                convertView = buildFriendPictureView(parent);
            }
        } else if (viewType == 3) {
            if (convertView == null) {
                convertView = buildSelefAudioView(parent);
            }
        } else if (viewType == 5) {
            if (convertView == null) {
                convertView = buildFriendAudioView(parent);
            }
        } else if (viewType == 6) {
            if (convertView == null) {
                convertView = buildSelfLinkView(parent);
            }
        } else if (viewType == 7) {
            if (convertView == null) {
                convertView = buildFriendLinkView(parent);
            }
        } else if (viewType == 8) {
            if (convertView == null) {
                convertView = buildSelfRedEnvelopesView(parent);
            }
        } else if (viewType == 9) {
            if (convertView == null) {
                convertView = buildFriendRedEnvelopesView(parent);
            }
        } else if (viewType == 10) {
            if (convertView == null) {
                convertView = buildSelfEmojiView(parent);
            }
        } else if (viewType == 11) {
            if (convertView == null) {
                convertView = buildFriendEmojiView(parent);
            }
        } else if (viewType == 12) {
            if (convertView == null) {
                convertView = buildGroupHandlerwordsView(parent);
            }
        } else if (viewType == 13) {
            if (convertView == null) {
                convertView = buildSelfCloudFileView(parent);
            }
        } else if (viewType == 14) {
            if (convertView == null) {
                convertView = buildFriendCloudFileView(parent);
            }
        } else if (viewType == 15) {
            if (convertView == null) {
                convertView = buildGroupHandlerwordsView(parent);
            }
        } else if (viewType == 16) {
            if (convertView == null) {
                convertView = buildGroupHandlerwordsView(parent);
            }
        } else if (viewType == 17) {
            if (convertView == null) {
                convertView = buildSelfVideoView(parent);
            }
        } else if (viewType == 18) {
            if (convertView == null) {
                convertView = buildFriendVideoView(parent);
            }
        }

        // Holder fields that the inflated layout lacks are null, which is why isReadText and
        // tvTime are null-checked below.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Message message = getItem(position);

        // Runs on every bind, not only at inflation, because the menu listeners close over this
        // position's message.
        showActionMenu(convertView, position, message);

        final MessageAttachMent attachMent = message.getAttachment();

        // In this mode the read label is hidden for every row.
        if (isGongPing) {
            if (holder.isReadText != null) {
                holder.isReadText.setVisibility(View.GONE);
            }
        } else {

            if (holder.isReadText != null) {
                holder.isReadText.setVisibility(View.VISIBLE);
                // One-to-one messages switch between two fixed labels on whether the read count is
                // 0, colored main_color for 0 and indicator_pager_new_color otherwise.
                if (message.getToType() == Message.TO_TYPE_USER) {
                    if (message.getReadUserCount() == 0) {
                        holder.isReadText.setText("未读");
                        holder.isReadText.setTextColor(ResUtils.getColor(R.color.main_color));
                    } else {
                        holder.isReadText.setText("已读");
                        holder.isReadText.setTextColor(ResUtils.getColor(R.color.indicator_pager_new_color));
                    }
                } else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
                    // In a group the label shows the read count, so a count of 3 displays 3.
                    // Tapping it with a count above 0 passes the message uuid to the reader
                    // listener; with 0 it shows a toast instead.
                    holder.isReadText.setText("已读" + message.getReadUserCount() + "人");
                    if (message.getReadUserCount() == 0) {
                        holder.isReadText.setTextColor(ResUtils.getColor(R.color.main_color));
                    } else {
                        holder.isReadText.setTextColor(ResUtils.getColor(R.color.indicator_pager_new_color));
                    }
                    holder.isReadText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (message.getReadUserCount() != 0) {
                                if (onClickMessageReaderUserListener != null) {
                                    onClickMessageReaderUserListener.onClickMessageReaderUser(message.getUuid());
                                }
                            } else {
                                ToastUtils.getInstance(App.getContext()).show("还没有人查看此消息");
                            }
                        }
                    });

                }
            }

        }


        // Content dispatch follows the same precedence as getItemViewType: group-informer notice
        // from others, attachment, red envelope, emoji, cloud file, group notice, then plain text.
        if (viewType == 12) {
            setTextFromGroupHandlerContent(holder, message.getContent());
        } else if (attachMent != null) {
            // Image attachments: a non-zero biuId routes to populateImageDing, whose tap goes to
            // the ding listener instead of the message listener.
            if (attachMent.getType() == 1) {
                if (message.getBiuId() == 0) {
                    holder.im_ding.setVisibility(View.GONE);
                    populateImageAttachment(parent.getContext(), holder, message, position);
                } else {
                    populateImageDing(message, holder, convertView.getContext());
                }

            } else if (attachMent.getType() == 2) {
                populateAudioAttachment(holder, message, position);
            } else if (attachMent.getType() == 4) {
                populateLinkAttachment(parent.getContext(), holder, message, position);
            } else if (attachMent.getType() == 3) {
                populateVideoAttachment(parent.getContext(), holder, message, position);
            }
        } else if (message.getRedEnvelopes() != null) {
            // Statuses 1 and 3 have their own views. Any other status is populated like an
            // unclaimed envelope, so a recycled row does not keep its old views.
            if (message.getRedEnvelopes().getStatus() == 1) {
                populateRedEnvelopesAttachment(parent.getContext(), holder, message, position);
            } else if (message.getRedEnvelopes().getStatus() == 3) {
                populateCheckRedEnvelopesAttachment(parent.getContext(), holder, message, position);
            } else {
                populateRedEnvelopesAttachment(parent.getContext(), holder, message, position);
            }
        } else if (message.getExpressionItem() != null) {
            populateEmojiAttachment(parent.getContext(), holder, message, position);
        } else if (message.getCloudFile() != null) {
            populateCloudFile(parent.getContext(), holder, message, position);
        } else if (message.getFromUser().getColUtype().equals("CHAT_GROUP_INFORMER") || message.getShowType() == Message.SHOW_TYPE_TIP) {
            setTextFromGroupHandlerContent(holder, message.getContent());
        } else {
            setTextContent(holder.messageView, message.getContent());
        }
        // Text rows only. During class, or when the content is neither a number nor a link, the
        // click listener is cleared and the default color set, so a recycled row does not keep the
        // previous message's handler.
        if (viewType == 1 || viewType == 0) {
            if (!App.getInstance(parent.getContext()).isInclass()) {
                // The pattern also matches the empty string, so the length check is what keeps
                // empty and short content out. For example, 12345 becomes clickable and is passed
                // whole to mWebClickListener, while 123 is left as plain text.
                if (isNumeric(message.getContent()) && message.getContent().length() >= 4) {
                    holder.messageView.setTextColor(ResUtils.getColor(R.color.text_phone_color));
                    holder.messageView.setClickable(true);
                    holder.messageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mWebClickListener != null) {
                                mWebClickListener.onclick(message.getContent());
                            }
                        }
                    });
                } else if (!"".equals(TextViewUtils.getInstance().patternUrl(message.getContent()))) {
                    holder.messageView.setTextColor(ResUtils.getColor(R.color.text_color3));
                    TextViewUtils.getInstance().changeLinkColor2Click(holder.messageView, message.getContent(), "#72ACE3", new TextViewUtils.OnClickListener() {
                        @Override
                        public void onClick(String content) {
                            if (mWebClickListener != null) {
                                mWebClickListener.onclick(content);
                            }
                        }
                    });
                } else {
                    holder.messageView.setOnClickListener(null);
                    holder.messageView.setTextColor(ResUtils.getColor(R.color.text_color3));

                }
            } else {
                //在上课中
                holder.messageView.setOnClickListener(null);
                holder.messageView.setTextColor(ResUtils.getColor(R.color.text_color3));
            }

        }


        // Today's messages show only HH:mm, earlier ones this year show MM-dd HH:mm, and ones from
        // another year show yyyy-MM-dd HH:mm. Whether a message is from today is decided by
        // comparing yyyyMMdd strings in the device time zone.
        long time = message.getCreateTime().getTime();
        if (holder.tvTime != null) {
            // Made visible first, so the gap check below only has to decide whether to hide the
            // label.
            holder.tvTime.setVisibility(View.VISIBLE);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date d1 = new Date(time);
        Date date = new Date();
        String message_time = format.format(d1);
        String time_now = format.format(date);
        if (message_time.equals(time_now)) {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            Date d = new Date(time);
            if (holder.tvTime != null) {
                holder.tvTime.setText(f.format(d));
            }

        } else {
            // Only the years are compared here, since the same-day case was handled above.
            Calendar c = Calendar.getInstance();
            c.setTime(d1);
            int msgYear = c.get(Calendar.YEAR);
            c.setTime(date);
            int nowYear = c.get(Calendar.YEAR);
            SimpleDateFormat f = null;
            if (msgYear == nowYear) {
                f = new SimpleDateFormat("MM-dd HH:mm");
            } else {
                f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            Date d = new Date(time);
            if (holder.tvTime != null) {
                holder.tvTime.setText(f.format(d));
            }

        }



        // A row hides its time when at most 5 minutes (300000 ms) passed since the previous row. A
        // message 4 minutes after its predecessor gets INVISIBLE, which keeps the label's space;
        // one 6 minutes later shows its time. Row 0 always shows its time. This relies on mDatas
        // being sorted.
        if (position != 0) {
            long preTime = getItem(position - 1).getCreateTime().getTime();
            if (time - preTime > (1000 * 60 * 5)) {
                if (holder.tvTime != null) {
                    holder.tvTime.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.tvTime != null) {
                    holder.tvTime.setVisibility(View.INVISIBLE);
                }

            }
        }

        // Informer and tip messages use the notice layout, which has no avatar, name or status
        // views, so sender info is skipped for them.
        if (!(message.getFromUser().getColUtype().equals("CHAT_GROUP_INFORMER") || message.getShowType() == Message.SHOW_TYPE_TIP)) {
            populateCommonInfo(parent.getContext(), holder, message);
        }
        // Runs after the link handling above, so for a ding text message the ding listener
        // replaces the number or link click listener.
        if (viewType == 1 || viewType == 0) {
            populateDing(message, holder, viewType);
        }
        return convertView;
    }

    /**
     * True for strings made only of the digits 0 to 9, and also for the empty string, because the
     * pattern is [0-9]*. The pattern is compiled on every call.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


    public void setOnClickMessageReaderUserListener(OnClickMessageReaderUserListener onClickMessageReaderUserListener) {
        this.onClickMessageReaderUserListener = onClickMessageReaderUserListener;
    }

    /**
     * Shows the ding icon for a non-zero biuId and makes a tap on the text notify the ding
     * listener. For biuId 0 it only hides the icon and keeps whatever click listener getView set
     * before.
     */
    private void populateDing(final Message item, ViewHolder holder, int viewType) {
        long biuId = item.getBiuId();
        if (0L != biuId) {
            holder.im_ding.setVisibility(View.VISIBLE);
            if (viewType == 1 || viewType == 0) {
                holder.messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyDing(item);
                    }
                });
            }

        } else {
            holder.im_ding.setVisibility(View.GONE);
        }
    }

    /**
     * Always appends THUMBNAIL_PATH, without the http check that populateImageAttachment makes,
     * and binds the image tap to notifyDing, so tapping a ding image never reaches
     * mOnMessageClickListener.
     */
    private void populateImageDing(final Message item, ViewHolder holder, Context context) {
        holder.im_ding.setVisibility(View.VISIBLE);
        ExImageLoader.getInstance().displayImage(item.getAttachment().getAddress() + THUMBNAIL_PATH, holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDing(item);
            }
        });
    }

    //得到音频长度
    private void getAudioLong(Message message, ViewHolder holder, final int position) {
        // Looks for a local copy under external storage whose name is taken from characters near
        // the end of the address. If it is absent, the file is downloaded there and no duration is
        // read. If it is present, MediaPlayer reads the duration, which is only logged.
        String path = message.getAttachment().getAddress();
        File file = new File(Environment.getExternalStorageDirectory() + path.substring(path.length() - 4, path.length() - 1));
        if (!file.exists()) {
            HttpUtils utils = new HttpUtils();
            utils.download(path, file.getAbsolutePath(), false, false, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.d("kk", "error:" + s);
                }
            });
        } else {
            MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), Uri.fromFile(file));
            int duration = mediaPlayer.getDuration();
            Log.d("kk", "时间是:" + duration);
        }
    }


    /**
     * Fills the name, send status, tip text and avatar for every row except notices. Sending shows
     * the progress bar, failure shows the failure icon, and both hide the read label and the tip.
     * A sent message hides both indicators and decides the read label and tip itself, overriding
     * the visibility getView set before.
     */
    @SuppressLint("WrongConstant")
    private void populateCommonInfo(Context context, final ViewHolder holder, final Message message) {
        holder.userName.setText(message.getFromUser().getUserName());
        if (message.getState() == Message.STATE_SENDING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.isReadText.setVisibility(View.GONE);
            holder.sendFailed.setVisibility(View.GONE);
            holder.tipText.setVisibility(View.GONE);
        } else if (message.getState() == Message.STATE_SEND_FAILED) {
            holder.isReadText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.sendFailed.setVisibility(View.VISIBLE);
            holder.tipText.setVisibility(View.GONE);
        } else {
            if (holder.isReadText != null) {
                if (isGongPing) {
                    holder.isReadText.setVisibility(View.GONE);
                } else {
                    if (message.getToType() == Message.TO_TYPE_USER) {
                        // In one-to-one chats the read label is hidden when either the sender or
                        // the recipient has colUtype SGZH_NATIVE.
                        if ((message.getToUser() != null && message.getToUser().getColUtype().equals("SGZH_NATIVE")) || (message.getFromUser() != null && message.getFromUser().getColUtype().equals("SGZH_NATIVE"))) {
                            holder.isReadText.setVisibility(View.GONE);
                        } else {
                            holder.isReadText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.isReadText.setVisibility(View.VISIBLE);
                    }
                }
            }


            holder.progressBar.setVisibility(View.GONE);
            holder.sendFailed.setVisibility(View.GONE);
            // A message linked to a competition shows the time between the competition's creation
            // and the message's creation, as formatted by DateUtil.getDiffTime; other messages
            // hide the tip.
            Competition competition = message.getCompetition();
            if (competition != null) {
                holder.tipText.setVisibility(View.VISIBLE);
                holder.tipText.setText("用时" + DateUtil.getDiffTime(message.getCreateTime().getTime(), competition.getCreateTime().getTime()));
                String s1 = "用时" + DateUtil.getDiffTime(message.getCreateTime().getTime(), competition.getCreateTime().getTime());
            } else {
                holder.tipText.setVisibility(View.GONE);
            }
        }
        // The avatar tap passes the whole message, and only when a sender and a listener are both
        // present.
        App.getInstance(context).getBitmapUtils().display(holder.avatar, message.getFromUser().getAvatar());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getFromUser() != null && mOnClickAvatarListener != null) {
                    mOnClickAvatarListener.onclickAvatar(message);
                }
            }
        });
    }

    /**
     * Fills a link row. The optional text is shown above the card only when it is non-empty. The
     * attachment content is used both as the type hint and as the title, the cover picks the icon,
     * and a tap anywhere on the container goes to the message listener.
     */
    private void populateLinkAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        holder.imageContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        MessageAttachMent attachMent = message.getAttachment();
        if (message.getContent() != null && !"".equals(message.getContent())) {
            holder.messageView.setVisibility(View.VISIBLE);
            setTextContent(holder.messageView, message.getContent());
        } else {
            holder.messageView.setVisibility(View.GONE);
        }
        String linkTpype = attachMent.getContent();
        String cover;
        // When the cover equals the address held in old, the one in defLinke is shown instead; any
        // other cover, including null, goes to the bitmap loader unchanged.
        String defLinke = "http://203.0.113.10/upload2/common/img/icon_links.png";
        String old = "http://png.findicons.com/files/icons/2083/go_green_web/64/link.png";
        // The layout params are changed in place and set back below, so the margin chosen by the
        // type check takes effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rl_linke_container.getLayoutParams();
        holder.im_link_type.setVisibility(View.VISIBLE);
        //设置类型图标
        if (linkTpype.contains("mp3")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_link_type_mp3, holder.im_link_type);
            lp.bottomMargin = 0;
        } else if (linkTpype.contains("mp4")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_link_type_mp4, holder.im_link_type);
            lp.bottomMargin = 0;
        } else if (linkTpype.contains("pdf")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_link_type_pdf, holder.im_link_type);
            lp.bottomMargin = 0;
        } else if (linkTpype.contains("ppt") && !linkTpype.contains("pptx")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_link_type_ppt, holder.im_link_type);
            lp.bottomMargin = 0;
        } else if (linkTpype.contains("pptx")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_link_type_pptx, holder.im_link_type);
            lp.bottomMargin = 0;
        } else if (linkTpype.contains(".flv")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_link_type_flv, holder.im_link_type);
            lp.bottomMargin = 0;
        } else {
            holder.im_link_type.setVisibility(View.GONE);
            lp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }

        if (old.equals(attachMent.getCover())) {
            cover = defLinke;
        } else {
            cover = attachMent.getCover();
        }
        holder.rl_linke_container.setLayoutParams(lp);
        setTextContent(holder.linkTitle, attachMent.getContent());
        App.getInstance(context).getBitmapUtils().display(holder.cover, cover);

    }

    /**
     * The size line is cleared when the length is zero. Music and video are matched by file
     * suffix first. The rest are matched by substring of the name, then by image type; anything
     * else gets the generic icon.
     */
    private void populateCloudFile(Context context, ViewHolder holder, final Message message, final int position) {
        holder.imageContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        CloudFile cloudFile = message.getCloudFile();
        holder.messageView.setVisibility(View.GONE);
        // A length of 0 clears the text so a recycled row shows no stale size; otherwise
        // formatFileSize turns the byte count into a locale-formatted string with a unit.
        if (cloudFile.getLength() != 0) {
            String size = Formatter.formatFileSize(context, cloudFile.getLength());
            holder.cloudLength.setText(size);
        } else {
            holder.cloudLength.setText("");
        }
        String linkTpype = cloudFile.getName();
        //设置类型图标
        if (isMusic(linkTpype)) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_chat_cloud_file_music, holder.cover);
        } else if (isMovie(linkTpype)) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_chat_cloud_file_video, holder.cover);
        } else if (linkTpype.contains("xlsx")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_chat_cloud_file_x, holder.cover);
        } else if (linkTpype.contains("ppt") || linkTpype.contains("pptx")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_chat_cloud_file_p, holder.cover);
        } else if (linkTpype.contains("pdf")) {
            ExUploadImageUtils.getInstance(context).display(R.drawable.icon_chat_cloud_file_red, holder.cover);
        } else {
            //设置图片
            if (App.isImageType(linkTpype)) {
                ExUploadImageUtils.getInstance(context).display(R.drawable.icon_chat_cloud_file_photo, holder.cover);
            } else {
                ExUploadImageUtils.getInstance(context).display(R.drawable.icon_chat_cloud_file_other, holder.cover);
            }
        }
        // Cloud rows hide the type badge their layouts share with link rows and show the file name
        // as the title.
        holder.im_link_type.setVisibility(View.GONE);
        setTextContent(holder.linkTitle, cloudFile.getName());
    }

    /**
     * Case-sensitive suffix check: a.mp4 matches, a.MP4 does not.
     */
    public boolean isMovie(String path) {
        return path.endsWith(".3gp") || path.endsWith(".mp4") || path.endsWith(".f4v");
    }


    /**
     * Case-sensitive suffix check on four audio extensions; static, unlike isMovie.
     */
    public static boolean isMusic(String name) {
        return name.endsWith(".mp3") || name.endsWith(".amr")
                || name.endsWith(".wav") || name.endsWith(".aac");
    }

    /**
     * The image view's drawable must be an AnimationDrawable, as the cast requires. On every bind
     * the animation follows the attachment's isPlaying flag. A playing attachment starts it if it
     * is not running. A stopped attachment halts a running animation and resets it to frame 0, so
     * the icon rests on its first frame.
     */
    private void populateAudioAttachment(ViewHolder holder, final Message message, final int position) {
        holder.imageContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        MessageAttachMent attachMent = message.getAttachment();
        AnimationDrawable dr = (AnimationDrawable) holder.imageView.getDrawable();
        if (attachMent.isPlaying()) {
            if (!dr.isRunning()) {
                dr.start();
            }
        } else {
            if (dr.isRunning()) {
                dr.stop();
                dr.selectDrawable(0);
            }
        }

    }

    /**
     * Copies the map's values into a new array in HashMap iteration order, which follows neither
     * keys nor insertion.
     */
    public ImageView[] getImages() {
        ImageView[] imageArray = new ImageView[imageViews.size()];
        Set<Map.Entry<Integer, ImageView>> entries = imageViews.entrySet();
        int temp = 0;
        for (Map.Entry<Integer, ImageView> s : entries) {
            imageArray[temp] = s.getValue();
            temp++;
        }
        return imageArray;
    }

    /**
     * Addresses containing http get THUMBNAIL_PATH appended; any other address is loaded as it is.
     * The image view is then tagged with the message id.
     */
    private void populateImageAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        if (message.getAttachment().getAddress().contains("http")) {
            ExImageLoader.getInstance().displayImage(message.getAttachment().getAddress() + THUMBNAIL_PATH, holder.imageView);
        } else {
            ExImageLoader.getInstance().displayImage(message.getAttachment().getAddress(), holder.imageView);
        }
        holder.imageView.setTag(message.getId());
    }

    //显示视频
    private void populateVideoAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        holder.im_ding.setVisibility(View.GONE);
        MessageAttachMent attachment = message.getAttachment();
        if (attachment != null) {
            String cover = attachment.getCover();
            if (cover != null) {
                ExUploadImageUtils.getInstance(context).display(cover, holder.imageView);
            }
        }
        getVideoSize(holder, attachment);

        if (holder.video_play != null) {
            //视频播放
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMessageClickListener != null) {
                        mOnMessageClickListener.onMessageClick(message, position);
                    }
                }
            });


        }

    }

    /**
     * Prefers the saved local copy while that file still exists, and otherwise uses the remote
     * address. mUri stays null when neither is set. The size is requested while tv_video_size is
     * empty or was filled for another address.
     */
    private void getVideoSize(final ViewHolder holder, MessageAttachMent attachment) {
        String mUri = null;
        if (attachment.getSavedAddress() != null) {
            if (new File(attachment.getSavedAddress()).exists()) {
                mUri = attachment.getSavedAddress();
            } else {
                if (attachment.getAddress() != null) {
                    mUri = attachment.getAddress();
                }
            }
        } else {
            if (attachment.getAddress() != null) {
                mUri = attachment.getAddress();
            }
        }

        // The tag records which address the size text belongs to. If a row showing video A is
        // recycled for video B, the tag becomes B and the text is cleared; when A's size arrives
        // later, the tag no longer equals A and that result is dropped.
        final String uri = mUri;
        Object tag = holder.tv_video_size.getTag();
        boolean sameUri = uri == null ? tag == null : uri.equals(tag);
        String s = holder.tv_video_size.getText().toString();
        // Skipped when the text is already filled for the same address, so rebinding an unchanged
        // row starts no new request.
        if (TextUtil.isEmpty(s) || !sameUri) {
            holder.tv_video_size.setText("");
            holder.tv_video_size.setTag(uri);
            VideoUtil util = VideoUtil.getInstance();
            util.getVideoSize(uri, new VideoUtil.OnGetSizeListener() {
                @Override
                public void onGet(String size) {
                    Object current = holder.tv_video_size.getTag();
                    if (uri == null ? current == null : uri.equals(current)) {
                        holder.tv_video_size.setText(size);
                    }
                }
            });
        }
    }

    /**
     * Status 3 rows. When the logged-in user created the envelope, the line names the recipient
     * from toUser; otherwise it names the sender from fromUser. Both texts contain the word that
     * parseTextColor colors, and both the envelope layout and the image forward taps to the
     * message listener.
     */
    @SuppressLint("WrongConstant")
    private void populateCheckRedEnvelopesAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        if (message.getRedEnvelopes().getCreater() == App.getInstance(context).getLoginUsers().getColUid()) {
            holder.redEnvelopesStatus.setVisibility(View.VISIBLE);
            holder.ll_hongbao_statu.setVisibility(View.VISIBLE);
            String text = message.getToUser().getName() + "领取了你的红包 ";
            parseTextColor(holder.redEnvelopesStatus, text);
        } else {
            holder.redEnvelopesStatus.setVisibility(View.VISIBLE);
            holder.ll_hongbao_statu.setVisibility(View.VISIBLE);
            String text = "您领取了" + message.getFromUser().getName() + "的红包";
            parseTextColor(holder.redEnvelopesStatus, text);
        }
        holder.getEnvelopesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
    }

    /**
     * Colors the first occurrence of the fixed word with #ec1c38. Callers must pass text that
     * contains it, since indexOf would give -1 and setSpan rejects a negative start.
     * EXCLUSIVE_INCLUSIVE means text inserted right after the word would take the color too.
     */
    private void parseTextColor(TextView textView, String value) {
        String str = "红包";
        int fstart = value.indexOf(str);
        int fend = fstart + str.length();
        SpannableStringBuilder style = new SpannableStringBuilder(value);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ec1c38")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    /**
     * Addresses ending in .gif go to the display overload with an extra true argument; all others
     * use the two-argument form. A tap on the image goes to the message listener.
     */
    private void populateEmojiAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        if (message.getExpressionItem().getAddress().endsWith(".gif")) {
            ExUploadImageUtils.getInstance(context).display(message.getExpressionItem().getAddress(), holder.imageView, true);
        } else {
            ExUploadImageUtils.getInstance(context).display(message.getExpressionItem().getAddress(), holder.imageView);
        }
    }

    /**
     * Used for status 1 and for every status other than 3. It hides the status line and forwards
     * taps on the envelope layout and on the image to mOnMessageClickListener.
     */
    @SuppressLint("WrongConstant")
    private void populateRedEnvelopesAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        holder.redEnvelopesStatus.setVisibility(View.GONE);
        holder.getEnvelopesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });
    }

    /**
     * Incoming link row. Incoming layouts have no read label, so isReadText stays null in this
     * holder.
     */
    private View buildFriendLinkView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_link, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.cover = (ImageView) convertView.findViewById(R.id.cover);
        holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_link_type = (ImageView) convertView.findViewById(R.id.im_type);
        holder.rl_linke_container = (RelativeLayout) convertView.findViewById(R.id.rl_linke_container);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Same fields as the incoming link holder plus cloudLength, which populateCloudFile writes.
     */
    private View buildFriendCloudFileView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_cloud_file, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.cover = (ImageView) convertView.findViewById(R.id.cover);
        holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
        holder.cloudLength = (TextView) convertView.findViewById(R.id.cloudLength);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_link_type = (ImageView) convertView.findViewById(R.id.im_type);
        holder.rl_linke_container = (RelativeLayout) convertView.findViewById(R.id.rl_linke_container);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Outgoing cloud-file row; unlike the incoming one it binds isReadText.
     */
    private View buildSelfCloudFileView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_cloud_file, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.cover = (ImageView) convertView.findViewById(R.id.cover);
        holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
        holder.cloudLength = (TextView) convertView.findViewById(R.id.cloudLength);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_link_type = (ImageView) convertView.findViewById(R.id.im_type);
        holder.rl_linke_container = (RelativeLayout) convertView.findViewById(R.id.rl_linke_container);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Outgoing link row, the same as the incoming one plus isReadText.
     */
    private View buildSelfLinkView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_link, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.cover = (ImageView) convertView.findViewById(R.id.cover);
        holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_link_type = (ImageView) convertView.findViewById(R.id.im_type);
        holder.rl_linke_container = (RelativeLayout) convertView.findViewById(R.id.rl_linke_container);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Audio rows hold the animated icon in imageView and take taps on imageContaner.
     */
    private View buildFriendAudioView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_audio, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageContaner = convertView.findViewById(R.id.image_container);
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
     * Outgoing audio row, the same as the incoming one plus isReadText.
     */
    private View buildSelefAudioView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_audio, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageContaner = convertView.findViewById(R.id.image_container);
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Image rows bind im_ding to the left or right ding icon id according to the side.
     */
    private View buildFriendPictureView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_image, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_ding = (ImageView) convertView.findViewById(R.id.im_left_ding);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Outgoing image row, with the right-side ding icon and isReadText.
     */
    private View buildSelfPictureView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_image, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_ding = (ImageView) convertView.findViewById(R.id.im_right_ding);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Only the video layouts set tv_video_size and video_play, which getVideoSize and
     * populateVideoAttachment rely on.
     */
    private View buildFriendVideoView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_video, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.video_play = (ImageView) convertView.findViewById(R.id.video_play);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_ding = (ImageView) convertView.findViewById(R.id.im_left_ding);
        holder.tv_video_size = (TextView) convertView.findViewById(R.id.tv_video_size);
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Outgoing video row, the same as the incoming one plus isReadText and the right-side ding
     * icon.
     */
    private View buildSelfVideoView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_video, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.video_play = (ImageView) convertView.findViewById(R.id.video_play);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_ding = (ImageView) convertView.findViewById(R.id.im_right_ding);
        holder.tv_video_size = (TextView) convertView.findViewById(R.id.tv_video_size);
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Red-envelope rows add the clickable getEnvelopes layout, the status text and its ll_hongbao
     * wrapper.
     */
    private View buildFriendRedEnvelopesView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_red_envelopes, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.getEnvelopesLayout = (LinearLayout) convertView.findViewById(R.id.getEnvelopes);
        holder.redEnvelopesStatus = (TextView) convertView.findViewById(R.id.redEnvelopesStatus);
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.ll_hongbao_statu = (LinearLayout) convertView.findViewById(R.id.ll_hongbao);
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Outgoing emoji row with isReadText; it has no ding icon, so populateDing is never called for
     * it.
     */
    private View buildSelfEmojiView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_emoji, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Incoming emoji row; it is the only holder that binds pb.
     */
    private View buildFriendEmojiView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_emoji, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Outgoing red-envelope row, the same as the incoming one plus isReadText.
     */
    private View buildSelfRedEnvelopesView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_red_envelopes, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.getEnvelopesLayout = (LinearLayout) convertView.findViewById(R.id.getEnvelopes);
        holder.redEnvelopesStatus = (TextView) convertView.findViewById(R.id.redEnvelopesStatus);
        holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.ll_hongbao_statu = (LinearLayout) convertView.findViewById(R.id.ll_hongbao);
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Shared by types 12, 15 and 16. Only messageView is set, from wordText, so every other holder
     * field is null for these rows.
     */
    private View buildGroupHandlerwordsView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_handler_layout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.wordText);
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Incoming text row with the left-side ding icon and no read label.
     */
    private View buildFriendwordsView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left_text, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_ding = (ImageView) convertView.findViewById(R.id.im_left_ding);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Outgoing text row with the right-side ding icon and isReadText.
     */
    private View buildSelfwordsView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right_text, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.message);
        holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.loading);
        holder.sendFailed = (ImageView) convertView.findViewById(R.id.send_failed);
        holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.isReadText = (TextView) convertView.findViewById(R.id.isReadText);
        holder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.im_ding = (ImageView) convertView.findViewById(R.id.im_right_ding);
        convertView.setTag(holder);
        return convertView;
    }


    public void setOnMessageClickListener(OnMessageClickListener listener) {
        mOnMessageClickListener = listener;
    }

    /**
     * Must stay above the largest value getItemViewType returns, which is 18, because ListView
     * keeps one recycling pool per type and expects types from 0 to count - 1.
     */
    @Override
    public int getViewTypeCount() {
        return 19;
    }

    /**
     * Maps a message to one of 19 row layouts, paired as own/other: 0/1 text, 2/4 image, 3/5
     * audio, 6/7 link, 8/9 red envelope, 10/11 emoji, 13/14 cloud file, 15/16 showType 1 notice,
     * 17/18 video. Type 12 is the group-informer notice and only comes from others. Attachment
     * types map as 1 image, 2 audio, 3 video, 4 link. Apart from type 12, getView picks the
     * populate method from the message content, not from this number, so the precedence here
     * must stay the same as there.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        MessageAttachMent attachMent = message.getAttachment();
        // A message is the user's own when its sender uid equals the logged-in uid, which App
        // supplies through the list view's context.
        if (message.getFromUser().getColUid() == App.getInstance(mListView.getContext()).getLoginUsers().getColUid()) {
            if (attachMent == null) {
                if (message.getRedEnvelopes() != null) {
                    return 8;
                } else if (message.getExpressionItem() != null) {
                    return 10;
                } else if (message.getCloudFile() != null) {
                    return 13;
                } else if (message.getShowType() == Message.SHOW_TYPE_TIP) {
                    return 15;
                } else {
                    return 0;
                }
            } else if (attachMent.getType() == 1) {
                return 2;
            } else if (attachMent.getType() == 2) {
                return 3;
            } else if (attachMent.getType() == 4) {
                return 6;
            } else if (attachMent.getType() == 3) {
                return 17;
            }
        } else {
            // Informer notices from others take type 12 before their attachment is looked at.
            if (message.getFromUser().getColUtype().equals("CHAT_GROUP_INFORMER")) {
                Log.d("xgw2", "messsage showType::" + message.getShowType() + "::::message content:" + message.getContent());
                return 12;
            }
            if (attachMent == null) {
                if (message.getRedEnvelopes() != null) {
                    return 9;
                } else if (message.getExpressionItem() != null) {
                    return 11;
                } else if (message.getCloudFile() != null) {
                    return 14;
                } else if (message.getShowType() == Message.SHOW_TYPE_TIP) {
                    return 16;
                } else {
                    return 1;
                }
            } else if (attachMent.getType() == 1) {
                return 4;
            } else if (attachMent.getType() == 2) {
                return 5;
            } else if (attachMent.getType() == 4) {
                return 7;
            } else if (attachMent.getType() == 3) {
                return 18;
            }
        }
        // Reached only for an attachment type outside 1 to 4, on either side; such a row gets the
        // own-text layout.
        return 0;
    }

    /**
     * Null or empty content leaves the view's existing text untouched; otherwise the text is
     * rendered through TextBrowUtils.setBrowText.
     */
    private void setTextContent(TextView textView, String content) {
        if (content != null && !content.equals("")) {
            TextBrowUtils textBrowUtil = TextBrowUtils.getInstance(textView.getContext());
            textBrowUtil.setBrowText(textView, content);
        }
    }


    /**
     * Same rule as setTextContent, always writing into the holder's messageView, which for notice
     * rows is the wordText view.
     */
    private void setTextFromGroupHandlerContent(ViewHolder holder, String content) {
        if (content != null && !content.equals("")) {
            TextBrowUtils textBrowUtil = TextBrowUtils.getInstance(holder.messageView.getContext());
            textBrowUtil.setBrowText(holder.messageView, content);
        }
    }


    /**
     * Unlike the inline listeners in showActionMenu, the Intent here carries the message captured
     * when the row was bound, and the menu is inflated with the context passed in.
     */
    private void showContextMenu(TextView textView, @MenuRes final int id, final Message item, final Context context) {
        textView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                MenuInflater menuInflater = new MenuInflater(context);
                menuInflater.inflate(id, contextMenu);
                hideRetractMenu(item, context, contextMenu);
                Intent intent = new Intent();
                intent.putExtra("message", item);
                for (int i = 0; i < contextMenu.size(); i++) {
                    MenuItem m = contextMenu.getItem(i);
                    m.setIntent(intent);
                }
            }
        });
    }

    /**
     * The same as the TextView overload, for rows whose menu hangs on an image.
     */
    private void showContextMenu(ImageView image, @MenuRes final int id, final Message item, final Context context) {
        image.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                MenuInflater menuInflater = new MenuInflater(context);
                menuInflater.inflate(id, contextMenu);
                hideRetractMenu(item, context, contextMenu);
                Intent intent = new Intent();
                intent.putExtra("message", item);
                for (int i = 0; i < contextMenu.size(); i++) {
                    MenuItem m = contextMenu.getItem(i);
                    m.setIntent(intent);
                }
            }
        });
    }


    /**
     * Shows the retract item only for the user's own messages sent within the last two minutes.
     */
    private void hideRetractMenu(Message item, Context context, ContextMenu contextMenu) {
        // The findItem result is used without a null check, so every menu passed here must define
        // menu_retract.
        MenuItem item1 = contextMenu.findItem(R.id.menu_retract);
        if (App.getInstance(context).getLoginUsers().getColUid() == item.getFromUser().getColUid()) {
            Date createTime = item.getCreateTime();
            Date date = new Date();
            // The limit is 120000 ms: a message sent 90 s ago still shows retract, one sent 150 s
            // ago does not. The clock is read when the menu opens, not when the row was bound.
            if ((date.getTime() - createTime.getTime()) > (2 * 60 * 1000)) {
                item1.setVisible(false);
            } else {
                item1.setVisible(true);
            }

        } else {
            item1.setVisible(false);
        }
    }

    /**
     * Drops null messages, messages without a sender, and one-to-one (toType 1) messages without a
     * recipient. Then it re-sorts the whole list. The scroll to the list's last row is posted, so
     * it runs after the list has laid out the new data, and only when the last visible position
     * equals the last index. That position is still the one before the add, and the chat list's
     * header row shifts it by one, so it equals the last index when the old last row was shown.
     */
    public void add(Message data) {
        if (data == null || data.getFromUser() == null) {
            return;
        }
        if (data.getToType() == Message.TO_TYPE_USER && data.getToUser() == null) {
            return;
        }
        mDatas.add(data);
        // The whole list is re-sorted for each message so a late arrival lands in time order.
        // Collections.sort is stable, so messages with equal times keep their insertion order.
        Collections.sort(mDatas, chatTimeComparator);
        notifyDataSetChanged();
        if (hasActionMenu() && (mListView.getLastVisiblePosition() == getCount() - 1)) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        }
    }

    /**
     * Filters the same way as add, but removes the rejected entries from the caller's own list. It
     * then appends, re-sorts and, when hasActionMenu is true, always scrolls to the last row,
     * wherever the user was reading. A null or empty list still re-sorts and notifies.
     */
    public void addAll(List<Message> datas) {

        if (datas != null && datas.size() > 0) {
            List<Message> toBeRemeved = new ArrayList<>();
            for (Message data : datas) {
                if (data == null || data.getFromUser() == null) {
                    toBeRemeved.add(data);
                    continue;
                }
                if (data.getToType() == Message.TO_TYPE_USER && data.getToUser() == null) {
                    toBeRemeved.add(data);
                }
            }
            datas.removeAll(toBeRemeved);
        }
        if (datas != null && datas.size() > 0) {
            mDatas.addAll(datas);
        }
        Collections.sort(mDatas, chatTimeComparator);
        notifyDataSetChanged();
        if (hasActionMenu()) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        }
    }

    /**
     * Puts older history in front. Filtering changes the caller's list as in addAll, then the
     * survivors are inserted at the front and the list is re-sorted. When first is true, the
     * selection moves to top + 1 with the current first child's height as offset, so the
     * previously first message stays near the top. For example, 20 older messages give top 20 and
     * select row 21, counting the header row. Nothing moves while the list has no child.
     */
    public void addAll(List<Message> messages, boolean first) {
        if (messages != null && messages.size() > 0) {
            List<Message> toBeRemeved = new ArrayList<>();
            for (Message data : messages) {
                if (data == null || data.getFromUser() == null) {
                    toBeRemeved.add(data);
                    continue;
                }
                if (data.getToType() == Message.TO_TYPE_USER && data.getToUser() == null) {
                    toBeRemeved.add(data);
                }
            }
            messages.removeAll(toBeRemeved);
        }
        int top = messages == null ? 0 : messages.size();
        if (messages != null && messages.size() > 0) {
            mDatas.addAll(0, messages);
        }
        Collections.sort(mDatas, chatTimeComparator);
        notifyDataSetChanged();
        if (hasActionMenu() && first) {
            if (mListView.getChildAt(0) != null)
                mListView.setSelectionFromTop(top + 1, mListView.getChildAt(0).getHeight());
        }
    }

    private void showCopyTextdialog(Context context, final String text) {
        // The context must be a LittleAntActivity because DialogUtil is built from it. The single
        // item copies the text as a plain clip with no label.
        DialogUtil dialogUtil = new DialogUtil((LittleAntActivity) context);
        dialogUtil.builderItems(new String[]{"复制"}, new DialogUtil.OnDiaLogItemClickListener() {
            @Override
            public void onItemClick(AlertDialog dialog, int position) {
                ClipboardManager clipboardManager = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText(null, text);
                // Set the clipboard's primary clip.
                clipboardManager.setPrimaryClip(clip);
            }
        });
        dialogUtil.show();
    }


    /**
     * Orders by creation time, ascending; if either message is null the pair compares equal. The
     * three checks exclude each other, so exactly one of them sets the result, and every non-null
     * message must have a createTime.
     */
    private class ChatTimeComparator implements Comparator<Message> {

        @Override
        public int compare(Message lhs, Message rhs) {
            int result = 0;
            if (lhs != null && rhs != null) {
                if (lhs.getCreateTime().getTime() < rhs.getCreateTime().getTime()) {
                    result = -1;
                }
                if (lhs.getCreateTime().getTime() == rhs.getCreateTime().getTime()) {
                    result = 0;
                }
                if (lhs.getCreateTime().getTime() > rhs.getCreateTime().getTime()) {
                    result = 1;
                }
            }


            return result;
        }
    }

    public void setOnWebClickListener(OnWebClick listener) {
        this.mWebClickListener = listener;
    }

    /**
     * Only the ding paths, populateDing and populateImageDing, reach this listener, through
     * notifyDing.
     */
    public void setOnDingClickListener(OnClickDing mDingClickListener) {
        this.mDingClickListener = mDingClickListener;
    }

    public void setOnClickAvatarListener(OnClickAvatarListener mOnClickAvatarListener) {
        this.mOnClickAvatarListener = mOnClickAvatarListener;
    }

    /**
     * Removes by equals and notifies even when the message was not in the list.
     */
    public void remove(Message message) {
        if (mDatas.contains(message)) {
            mDatas.remove(message);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip filtering, sorting and notification
     * until the caller triggers them.
     */
    public List<Message> getDatas() {
        return mDatas;
    }

    /**
     * Receives a number-only message text or a single tapped link.
     */
    public interface OnWebClick {
        void onclick(String s);
    }

    /**
     * Receives the whole message whose avatar was tapped, and only when that message has a sender.
     */
    public interface OnClickAvatarListener {
        void onclickAvatar(Message m);
    }

    /**
     * Receives the ding message whose text or image was tapped.
     */
    public interface OnClickDing {
        void onclick(Message m);
    }

    /**
     * One holder class for every layout. Each build method fills only the fields its layout has
     * and leaves the rest null, so code that touches a field must either know the view type or
     * check for null, as the read label and time code does.
     */
    public class ViewHolder {
        public TextView messageView, redEnvelopesStatus, userName, tipText, tvTime, tv_video_size, isReadText;
        public View imageContaner;
        public ImageView imageView, sendFailed, im_link_type, cover, video_play, im_ding;
        public CircularProgressBar progressBar;
        public CircleImageView avatar;
        public TextView linkTitle, cloudLength;
        public LinearLayout getEnvelopesLayout, ll_hongbao_statu;
        public RelativeLayout rl_linke_container;
        public ProgressBar pb;
    }

    //钉消息点击的回调
    private void notifyDing(Message message) {
        // With no listener set, taps on ding text or ding images are ignored.
        if (mDingClickListener != null) {
            mDingClickListener.onclick(message);
        }
    }

    /**
     * The position is captured when the row was bound, so inserts made later can make it differ
     * from the message's current index.
     */
    public interface OnMessageClickListener {
        void onMessageClick(Message message, int position);
    }

    /**
     * Called with the message uuid, only from group chats and only when the read count is above 0.
     */
    public interface OnClickMessageReaderUserListener {

        void onClickMessageReaderUser(String messageUuid);
    }

}
