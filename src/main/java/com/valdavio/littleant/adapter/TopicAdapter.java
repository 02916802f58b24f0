/*
 * Binds a list of Topic items into rows of six layouts, chosen by each topic's attachment type,
 * and wires each row's praise, comment, delete, pin, voice playback, image viewing and link
 * actions. getView inflates a row or reuses its holder, then runs a fixed sequence of bind steps
 * on the shared ViewHolder fields, and ends with a type-specific populate step that fills the
 * image grid or link card. State shared across rows lives in the adapter: the per-topic comment
 * fold map, the playing flags on topics and attachments driven by the one AudioPlayer, and the
 * list position and scroll flag used to locate a tapped image. The constructors that take a
 * ListView register the adapter with EventBus, so unregisterReceiver has to be called when the
 * owner is done with it. Praise requests refresh the rows through notifyDataSetChanged once their
 * responses arrive.
 */
package com.valdavio.littleant.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.FaceSendWebViewFragment;
import com.valdavio.littleant.HomeWorkDetailListFragment;
import com.valdavio.littleant.HuatiDetailListFragment;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.PhotoSlideActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.TopicCommentInputFragment;
import com.valdavio.littleant.VoiceHomeworkDetailFragment;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.YiChaoWhiteNumFragment;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicAttachMent;
import com.valdavio.littleant.modle.TopicComment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.PhotoBrowserUtil;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.keyboard.utils.TextBrowUtils;
import com.photoselector.image.smoothimage.ImgLocation;
import com.photoselector.util.ExImageLoader;
import com.utils.ExUploadImageUtils;

import de.greenrobot.event.EventBus;

import it.liuting.imagetrans.ScaleType;
import it.liuting.imagetrans.listener.SourceImageViewParam;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * 话题列表适配器
 */
public class TopicAdapter extends EXBaseAdapter<Topic> {
    /**
     * Query suffix appended to each image address by TopicImageAdapter, so the grid asks for a
     * resized copy. An address A is requested as A?size=300x300, while the full-size viewers
     * receive the bare address.
     */
    public static final String THUMBNAIL_PATH = "?size=300x300";
    private OnTopicOperateListener mTopicOperateListener;
    private Activity activity;
    private ListView listView;
    /**
     * Adapter position of the row whose image grid was last tapped while the list had no header
     * views; onEventMainThread uses it to find that row's grid again. Because the header count
     * added to it is zero at that moment, it equals the tapped row's position.
     */
    private int listviewPosition;
    /**
     * 是否仍需在滚动结束后获取图片位置
     */
    private boolean tag;
    /**
     * Fold state of each topic's comment list, keyed by topic id: 0 means five or fewer comments
     * are shown with no toggle, 1 means all comments are shown with the collapse text, and 2 means
     * only the first five are shown with the expand text. Entries outlive rebinding, so a row the
     * user expanded stays expanded when it scrolls back into view.
     */
    private HashMap<Long, Integer> itemExpandStateMap = new HashMap<>();
    /**
     * Set only by the three-argument constructor. When true, rows show the pin icon, and topics
     * without a parent get no '#title#' header text from bindTopicDetailAndHead.
     */
    private boolean is_huati_detail;
    /**
     * One player for the whole adapter, so starting any clip replaces the one playing. The rows
     * draw their icons from the playing flags on topics and attachments, not from the player.
     */
    private AudioPlayer mPlayer = AudioPlayer.getInstance();

    public void setOnMakeTopListener(OnTopicTopListener mMakeTopListener) {
        this.mMakeTopListener = mMakeTopListener;
    }

    /**
     * Receives pin requests from the icon that bindMakeTop shows only in topic-detail mode; while
     * it is null the icon does nothing.
     */
    private OnTopicTopListener mMakeTopListener;

    /**
     * Leaves activity and listView null and does not register with EventBus. Image taps then skip
     * the list-position bookkeeping, and no position events arrive.
     */
    public TopicAdapter() {

    }

    /**
     * @param IS_HUATI_DETAIL true:话题详情的话题，显示置顶按钮  false:非话题详情
     */
    public TopicAdapter(ListView listView, Activity activity, boolean IS_HUATI_DETAIL) {
        this.activity = activity;
        this.listView = listView;
        this.is_huati_detail = IS_HUATI_DETAIL;
        // Registration lets onEventMainThread receive Integer events. It must be balanced by
        // unregisterReceiver, or the event bus keeps a reference to this adapter.
        EventBus.getDefault().register(this);

    }

    /**
     * Same as the three-argument constructor with topic-detail mode off.
     */
    public TopicAdapter(ListView listView, Activity activity) {
        this.activity = activity;
        this.listView = listView;
        EventBus.getDefault().register(this);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view type is the topic's attachment type: 0 text, 1 image grid, 2 link, 3 homework
        // grid with score fields, 4 link with face icon, 5 fuzzy homework. A new row gets a holder
        // of the matching class, stored as its tag. A recycled row keeps its holder, which works
        // because ListView only hands back a view of the same view type.
        if (getItemViewType(position) == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_topic_item_link, parent, false);
                LinkViewHolder holder = new LinkViewHolder();
                holder.topicTitle = (TextView) convertView.findViewById(R.id.title);
                holder.userName = (TextView) convertView.findViewById(R.id.name);
                holder.linkCover = (ImageView) convertView.findViewById(R.id.cover);
                holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
                holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.linkFrame = convertView.findViewById(R.id.link_frame);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.messageDelete = (TextView) convertView.findViewById(R.id.message_delete);
                holder.topicPraiseNames = (TextView) convertView.findViewById(R.id.topic_praise_names);
                holder.topic_comment_expand_layout = (LinearLayout) convertView.findViewById(R.id.topic_comment_expand_layout);
                holder.image_topic_comment_expand = (ImageView) convertView.findViewById(R.id.image_topic_comment_expand);
                holder.topic_comment_expand = (TextView) convertView.findViewById(R.id.topic_comment_expand);
                holder.topicCommentsList = (ListView) convertView.findViewById(R.id.topic_comments_list);
                holder.praiseContainer = convertView.findViewById(R.id.praise_container);
                holder.huatiTitle = (TextView) convertView.findViewById(R.id.huati_tile);
                holder.zan = convertView.findViewById(R.id.image_zan);
                holder.comment = convertView.findViewById(R.id.image_comment);
                holder.ll_zan_comment = convertView.findViewById(R.id.ll_zan_comment);
                holder.imUp = (ImageView) convertView.findViewById(R.id.image_up);
                holder.ll_line = convertView.findViewById(R.id.ll_upline);
                holder.im_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voice_content = (TextView) convertView.findViewById(R.id.voice_content);
                holder.im_white_num = (ImageView) convertView.findViewById(R.id.im_white_num);
                holder.bottom_line = convertView.findViewById(R.id.v_line);
                convertView.setTag(holder);
            }
        } else if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_topic_item_words, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.topicTitle = (TextView) convertView.findViewById(R.id.title);
                holder.userName = (TextView) convertView.findViewById(R.id.name);
                holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.messageDelete = (TextView) convertView.findViewById(R.id.message_delete);
                holder.topicPraiseNames = (TextView) convertView.findViewById(R.id.topic_praise_names);
                holder.topicCommentsList = (ListView) convertView.findViewById(R.id.topic_comments_list);
                holder.topic_comment_expand_layout = (LinearLayout) convertView.findViewById(R.id.topic_comment_expand_layout);
                holder.image_topic_comment_expand = (ImageView) convertView.findViewById(R.id.image_topic_comment_expand);
                holder.topic_comment_expand = (TextView) convertView.findViewById(R.id.topic_comment_expand);
                holder.praiseContainer = convertView.findViewById(R.id.praise_container);
                holder.huatiTitle = (TextView) convertView.findViewById(R.id.huati_tile);
                holder.zan = convertView.findViewById(R.id.image_zan);
                holder.comment = convertView.findViewById(R.id.image_comment);
                holder.ll_zan_comment = convertView.findViewById(R.id.ll_zan_comment);
                holder.ll_line = convertView.findViewById(R.id.ll_upline);
                holder.im_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voice_content = (TextView) convertView.findViewById(R.id.voice_content);
                holder.tv_homework_time = (TextView) convertView.findViewById(R.id.tv_homework_time);
                holder.im_white_num = (ImageView) convertView.findViewById(R.id.im_white_num);
                holder.bottom_line = convertView.findViewById(R.id.v_line);
                // The pin icon is looked up here only in topic-detail mode; otherwise imUp stays
                // null for this holder, and bindMakeTop only touches it in that same mode.
                if (is_huati_detail) {
                    holder.imUp = (ImageView) convertView.findViewById(R.id.image_up);
                    holder.imUp.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            }
        } else if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_topic_item_image, parent, false);
                ImageViewHolder holder = new ImageViewHolder();
                holder.topicTitle = (TextView) convertView.findViewById(R.id.title);
                holder.userName = (TextView) convertView.findViewById(R.id.name);
                holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.gridView = (WrapContentGridView) convertView.findViewById(R.id.grid);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.messageDelete = (TextView) convertView.findViewById(R.id.message_delete);
                holder.topicPraiseNames = (TextView) convertView.findViewById(R.id.topic_praise_names);
                holder.topicCommentsList = (ListView) convertView.findViewById(R.id.topic_comments_list);
                holder.praiseContainer = convertView.findViewById(R.id.praise_container);
                holder.huatiTitle = (TextView) convertView.findViewById(R.id.huati_tile);
                holder.topic_comment_expand_layout = (LinearLayout) convertView.findViewById(R.id.topic_comment_expand_layout);
                holder.image_topic_comment_expand = (ImageView) convertView.findViewById(R.id.image_topic_comment_expand);
                holder.topic_comment_expand = (TextView) convertView.findViewById(R.id.topic_comment_expand);
                holder.zan = convertView.findViewById(R.id.image_zan);
                holder.comment = convertView.findViewById(R.id.image_comment);
                holder.ll_zan_comment = convertView.findViewById(R.id.ll_zan_comment);
                holder.ll_line = convertView.findViewById(R.id.ll_upline);
                holder.im_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voice_content = (TextView) convertView.findViewById(R.id.voice_content);
                holder.tv_homework_time = (TextView) convertView.findViewById(R.id.tv_homework_time);
                holder.bottom_line = convertView.findViewById(R.id.v_line);
                holder.im_white_num = (ImageView) convertView.findViewById(R.id.im_white_num);
                if (is_huati_detail) {
                    holder.imUp = (ImageView) convertView.findViewById(R.id.image_up);
                    holder.imUp.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            }
        } else if (getItemViewType(position) == 5) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_topic_item_fuzzy_homework, parent, false);

                FuzzyHomeworkHolder holder = new FuzzyHomeworkHolder();
                holder.topicTitle = (TextView) convertView.findViewById(R.id.title);
                holder.subjectNum = (TextView) convertView.findViewById(R.id.subjectNum);
                holder.faceType = (ImageView) convertView.findViewById(R.id.faceType);
                holder.teacher_homework = (ImageView) convertView.findViewById(R.id.teacher_homework);
                holder.userName = (TextView) convertView.findViewById(R.id.name);
                holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.image_do_homework = (ImageView) convertView.findViewById(R.id.student_image_do_homework);
                holder.gridView = (WrapContentGridView) convertView.findViewById(R.id.grid);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.messageDelete = (TextView) convertView.findViewById(R.id.message_delete);
                holder.topicPraiseNames = (TextView) convertView.findViewById(R.id.topic_praise_names);
                holder.topicCommentsList = (ListView) convertView.findViewById(R.id.topic_comments_list);
                holder.praiseContainer = convertView.findViewById(R.id.praise_container);
                holder.huatiTitle = (TextView) convertView.findViewById(R.id.huati_tile);
                holder.topic_comment_expand_layout = (LinearLayout) convertView.findViewById(R.id.topic_comment_expand_layout);
                holder.image_topic_comment_expand = (ImageView) convertView.findViewById(R.id.image_topic_comment_expand);
                holder.topic_comment_expand = (TextView) convertView.findViewById(R.id.topic_comment_expand);
                holder.zan = convertView.findViewById(R.id.image_zan);
                holder.comment = convertView.findViewById(R.id.image_comment);
                holder.ll_zan_comment = convertView.findViewById(R.id.ll_zan_comment);
                holder.ll_line = convertView.findViewById(R.id.ll_upline);
                holder.im_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voice_content = (TextView) convertView.findViewById(R.id.voice_content);
                holder.tv_homework_time = (TextView) convertView.findViewById(R.id.tv_homework_time);
                holder.bottom_line = convertView.findViewById(R.id.v_line);
                holder.im_white_num = (ImageView) convertView.findViewById(R.id.im_white_num);
                if (is_huati_detail) {
                    holder.imUp = (ImageView) convertView.findViewById(R.id.image_up);
                    holder.imUp.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            }
        } else if (getItemViewType(position) == 3) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_topic_item_homework, parent, false);
                ImageViewHolder holder = new ImageViewHolder();
                holder.topicTitle = (TextView) convertView.findViewById(R.id.title);
                holder.userName = (TextView) convertView.findViewById(R.id.name);
                holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.gridView = (WrapContentGridView) convertView.findViewById(R.id.grid);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.messageDelete = (TextView) convertView.findViewById(R.id.message_delete);
                holder.topicPraiseNames = (TextView) convertView.findViewById(R.id.topic_praise_names);
                holder.topicCommentsList = (ListView) convertView.findViewById(R.id.topic_comments_list);
                holder.praiseContainer = convertView.findViewById(R.id.praise_container);
                holder.huatiTitle = (TextView) convertView.findViewById(R.id.huati_tile);
                holder.topic_comment_expand_layout = (LinearLayout) convertView.findViewById(R.id.topic_comment_expand_layout);
                holder.image_topic_comment_expand = (ImageView) convertView.findViewById(R.id.image_topic_comment_expand);
                holder.topic_comment_expand = (TextView) convertView.findViewById(R.id.topic_comment_expand);
                holder.zan = convertView.findViewById(R.id.image_zan);
                holder.comment = convertView.findViewById(R.id.image_comment);
                holder.ll_zan_comment = convertView.findViewById(R.id.ll_zan_comment);
                holder.ll_line = convertView.findViewById(R.id.ll_upline);
                holder.im_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voice_content = (TextView) convertView.findViewById(R.id.voice_content);
                holder.tv_homework_time = (TextView) convertView.findViewById(R.id.tv_homework_time);
                holder.im_white_num = (ImageView) convertView.findViewById(R.id.im_white_num);
                // Only this homework layout fills the score label and value that bindVoiceHomework
                // shows for voice homework results.
                holder.tv_pingfen = (TextView) convertView.findViewById(R.id.tv_pingfen);
                holder.bottom_line = convertView.findViewById(R.id.v_line);
                holder.tv_voice_score = (TextView) convertView.findViewById(R.id.tv_voice_score);
                if (is_huati_detail) {
                    holder.imUp = (ImageView) convertView.findViewById(R.id.image_up);
                    holder.imUp.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            }
        } else if (getItemViewType(position) == 4) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_topic_face_item_link, parent, false);
                FaceLinkViewHolder holder = new FaceLinkViewHolder();
                holder.topicTitle = (TextView) convertView.findViewById(R.id.title);
                holder.faceType = (ImageView) convertView.findViewById(R.id.faceType);
                holder.userName = (TextView) convertView.findViewById(R.id.name);
                holder.linkCover = (ImageView) convertView.findViewById(R.id.cover);
                holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
                holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.linkFrame = convertView.findViewById(R.id.link_frame);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.messageDelete = (TextView) convertView.findViewById(R.id.message_delete);
                holder.topicPraiseNames = (TextView) convertView.findViewById(R.id.topic_praise_names);
                holder.topic_comment_expand_layout = (LinearLayout) convertView.findViewById(R.id.topic_comment_expand_layout);
                holder.image_topic_comment_expand = (ImageView) convertView.findViewById(R.id.image_topic_comment_expand);
                holder.topic_comment_expand = (TextView) convertView.findViewById(R.id.topic_comment_expand);
                holder.topicCommentsList = (ListView) convertView.findViewById(R.id.topic_comments_list);
                holder.praiseContainer = convertView.findViewById(R.id.praise_container);
                holder.huatiTitle = (TextView) convertView.findViewById(R.id.huati_tile);
                holder.zan = convertView.findViewById(R.id.image_zan);
                holder.comment = convertView.findViewById(R.id.image_comment);
                holder.ll_zan_comment = convertView.findViewById(R.id.ll_zan_comment);
                holder.imUp = (ImageView) convertView.findViewById(R.id.image_up);
                holder.ll_line = convertView.findViewById(R.id.ll_upline);
                holder.im_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voice_content = (TextView) convertView.findViewById(R.id.voice_content);
                holder.im_white_num = (ImageView) convertView.findViewById(R.id.im_white_num);
                holder.bottom_line = convertView.findViewById(R.id.v_line);
                convertView.setTag(holder);
            }
        }
        // Fresh and recycled rows both reach here with a holder in the tag. The base-class cast is
        // enough for the shared steps, and the populate calls below cast back to the subtype.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Topic topic = getItem(position);

        // An absent or empty body hides the title view; the bind step below still sets its text.
        if (topic.getContent() == null || topic.getContent().equals("")) {
            holder.topicTitle.setVisibility(View.GONE);
        } else {
            holder.topicTitle.setVisibility(View.VISIBLE);
        }
        // Sets the title text and the '#title#' header first. Recycled rows need every step below
        // as well, because their views still carry the previous topic's text, visibility and
        // listeners.
        bindTopicDetailAndHead(topic, holder, parent);

        //获取附件中的音频类型
        if (getItemViewType(position) != 2 || getItemViewType(position) != 4) {
            bindVoice(holder, topic);
        }
        //语音作业
        bindVoiceHomework(topic, holder);
        //白名单
        bindWhiteNum(topic, holder, parent.getContext());

        // Passes convertView so bindMakeTop can look up the pin icon directly rather than depend
        // on which holder fields the layout filled.
        bindMakeTop(topic, holder, convertView);

        // Builds the praise names and the foldable comment list. bindZanWithComentClickEvent runs
        // afterwards and decides whether the whole praise-and-comment area is visible.
        populateComments(parent.getContext(), holder, topic);

        //删除事件
        bindTopicDeleteEvent(parent.getContext(), holder, topic);

        bindZanWithComentClickEvent(parent.getContext(), holder, topic);

        // Shows the creation time relative to now, such as '5 minutes ago', formatted by
        // DateUtils.
        holder.date.setText(DateUtils.getRelativeTimeSpanString(parent.getContext(), topic.getCreateTime().getTime()));

        TextPaint tp = holder.userName.getPaint();
        // setFakeBoldText changes this TextView's own paint, so the bold stays on the view when it
        // is recycled.
        tp.setFakeBoldText(true);  // 设置加粗
        holder.userName.setText(topic.getFromUser().getName());

        // Loads the publisher's avatar, with header_default shown as the placeholder.
        ExUploadImageUtils.getInstance(parent.getContext()).display(topic.getFromUser().getAvatar(), holder.userAvatar, R.drawable.header_default);

        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps reach the listener only when the publisher is a teacher (TEAC) or a
                // student (STUD); other user types get no action.
                if (onClickAvatarListener != null && (topic.getFromUser().getColUtype().equals("TEAC") || topic.getFromUser().getColUtype().equals("STUD"))) {
                    onClickAvatarListener.onClickAvatar(topic.getFromUser());
                }
            }
        });

        // Fills the type-specific content. Link rows (view type 2) get the cover and title; image
        // rows and topics of type 11 or 3 get the image grid; topic types 5 and 7 get the fuzzy
        // homework controls plus the grid; face link rows (view type 4) get the face link card.
        // The checks run in this order, so a topic that matches an earlier case never reaches a
        // later one.
        if (getItemViewType(position) == 2) {
            populateTopicLink(parent.getContext(), (LinkViewHolder) holder, topic);
        } else if (getItemViewType(position) == 1
                || topic.getType() == 11
                || topic.getType() == 3) {
            populateTopicImage(position, parent.getContext(), (ImageViewHolder) holder, topic);

        } else if (topic.getType() == 5 || topic.getType() == 7) {
            populateTopicFuzzyHomework(position, parent.getContext(), (FuzzyHomeworkHolder) holder, topic);
        } else if (getItemViewType(position) == 4) {
            populateFaceTopicLink(parent.getContext(), (FaceLinkViewHolder) holder, topic);
        }

        return convertView;
    }

    /**
     * 评分部分判断是否是详情，由子类覆写
     */
    protected boolean isDetail() {
        // With false, bindVoiceHomework hides the result icon and score label for every type-3
        // topic that has a voice record.
        return false;
    }

    /**
     * Shows the recorded result clip and its accuracy score only for topic type 3 whose voice
     * result type is also 3, and only when isDetail() is true and a result URL exists. Topics with
     * no voice record, or of other types, leave these views as bindVoice set them earlier in the
     * same bind.
     */
    private void bindVoiceHomework(Topic topic, final ViewHolder holder) {
        int type = topic.getType();
        int voiceTopicResultType = -1;
        if (topic.getTopicVoice() != null) {
            voiceTopicResultType = topic.getTopicVoice().getVoiceTopicResultType();
            if (type == 3 && voiceTopicResultType == 3) {
                boolean isDetail = isDetail();
                final String voiceTopicResultUrl = topic.getTopicVoice().getVoiceTopicResultUrl();
                if (isDetail && !TextUtil.isEmpty(voiceTopicResultUrl)) {
                    // The icon mirrors topic.isPlaying(), which the player callbacks change before
                    // refreshing the list. Up to KITKAT a static image is swapped in. Later
                    // versions expect the icon's drawable to be an AnimationDrawable: it is
                    // started while playing, or stopped and rewound to frame 0 so that an idle
                    // clip shows its first frame.
                    if (topic.isPlaying()) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            holder.im_voice.setImageResource(R.drawable.topic_voice_loading);
                        } else {
                            AnimationDrawable anim = (AnimationDrawable) holder.im_voice.getDrawable();
                            anim.start();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            holder.im_voice.setImageResource(R.drawable.voice_three);
                        } else {
                            AnimationDrawable anim = (AnimationDrawable) holder.im_voice.getDrawable();
                            anim.stop();
                            anim.selectDrawable(0);
                        }
                    }
                    holder.im_voice.setVisibility(View.VISIBLE);
                    holder.tv_voice_score.setVisibility(View.VISIBLE);
                    holder.tv_pingfen.setVisibility(View.VISIBLE);
                    holder.tv_voice_score.getPaint().setFakeBoldText(true);
                    // Concatenation turns the accuracy into plain text; for example, 87 is shown
                    // as '87'.
                    holder.tv_voice_score.setText(topic.getTopicVoice().getVoiceAccuracy() + "");
                    // Each bind replaces the listener, so a tap acts on the topic currently bound
                    // to this row.
                    holder.im_voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playorStopAudio(holder, topic);
                        }
                    });
                } else {
                    // Outside the detail view, or when there is no result URL, the score label and
                    // the voice icon are hidden.
                    holder.tv_pingfen.setVisibility(View.GONE);
                    holder.im_voice.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 自己发布且设有白名单的话题显示白名单图标
     */
    private void bindWhiteNum(Topic topic, ViewHolder holder, Context context) {
        // Type-2 topics are skipped entirely.
        if (topic.getType() == 2) {
            return;
        }
        LoginUser loginUsers = App.getInstance(context).getLoginUsers();
        long fromUserId = topic.getFromUserId();
        // Only the publisher sees the icon. It appears when the topic's class white list or user
        // white list is non-empty (a null list counts as empty), and tapping it opens the
        // white-list screen for this topic in the hosting LittleAntActivity.
        if (fromUserId == loginUsers.getColUid()) {
            List<PBClazz> whiteList = topic.getWhiteList();
            List<Users> whiteUserList = topic.getWhiteUserList();
            if ((whiteList == null || whiteList.size() == 0) && (whiteUserList == null || whiteUserList.size() == 0)) {
                holder.im_white_num.setVisibility(View.GONE);
            } else {
                isDetail();
                holder.im_white_num.setImageResource(R.drawable.icon_yichao_baimingdan);
                holder.im_white_num.setVisibility(View.VISIBLE);
                holder.im_white_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LittleAntActivity) context).startFragment(new YiChaoWhiteNumFragment(topic));
                    }
                });
            }
        } else {
            holder.im_white_num.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses how the title line is drawn. Types 1, 11 and 3 are topic posts. With a valid parent
     * (valid == 0), the body is drawn in one colour with long-press copy, and head views of type
     * 11 or 3 also show the end time. With an invalid parent, the header and end time are hidden.
     * With no parent, the body is prefixed by '#title#  ', and outside topic-detail mode that
     * prefix becomes a coloured link. All other types render the body through setTextContent.
     */
    private void bindTopicDetailAndHead(final Topic topic, ViewHolder holder, View parent) {
        if (topic.getType() == 1 || topic.getType() == 11 || topic.getType() == 3) {
            // The header's visibility comes from the showHuatiTitle hook; the invalid-parent
            // branch below can still hide it.
            holder.huatiTitle.setVisibility(showHuatiTitle() ? View.VISIBLE : View.GONE);
            if (topic.getParent() != null) {
                if (topic.getParent().getValid() == 0) {//判断有效话题
                    String huatititle = "#" + topic.getParent().getTitle() + "#";
                    String topicTitle = topic.getContent() == null ? "" : topic.getContent();

                    parseColor(parent.getContext(), holder.topicTitle, topicTitle, "#424242");
                    if (isHeadView()) {
                        if (topic.getType() == 11 || topic.getType() == 3) {
                            holder.tv_homework_time.setVisibility(View.VISIBLE);
                            Timestamp timestamp = topic.getCommentDisplayTime();
                            String exeDateStr = null;
                            // Formats commentDisplayTime as year/month/day hours:minutes in the
                            // device's default time zone, prefixed with the end-time label.
                            SimpleDateFormat sdfForall = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            exeDateStr = sdfForall.format(timestamp);
                            holder.tv_homework_time.setText("结束时间:" + exeDateStr);
                        }
                    }

                } else {
                    holder.tv_homework_time.setVisibility(View.GONE);
                    holder.huatiTitle.setVisibility(View.GONE);//失效话题不显示
                }
            } else {
                // Without a parent, the topic's own title is the header: for title 'Math' and body
                // 'Hi', the text becomes '#Math#  Hi', with two spaces between header and body.
                String huatititle = "#" + topic.getTitle() + "#";
                String topicTitle = topic.getContent() == null ? "" : topic.getContent();
                String content = huatititle + "  " + topicTitle;
                if (!is_huati_detail) {//非话题详情的话题
                    // parseTextColor colours the '#Math#' part and, unless isHeadView() is true,
                    // makes it open the matching detail screen.
                    parseTextColor(holder.topicTitle, huatititle, content, parent.getContext(), topic);
                    if (topic.getType() == 11 || topic.getType() == 3) {
                        holder.tv_homework_time.setVisibility(View.VISIBLE);
                        Timestamp timestamp = topic.getCommentDisplayTime();
                        String exeDateStr = null;
                        SimpleDateFormat sdfForall = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        exeDateStr = sdfForall.format(timestamp);
                        holder.tv_homework_time.setText("结束时间:" + exeDateStr);
                    }
                }
            }
        } else {
            // Types other than 1, 11 and 3 hide the header and show the body through TextBrowUtils
            // with long-press copy.
            holder.huatiTitle.setVisibility(View.GONE);
            String topicTitle = topic.getContent() == null ? "" : topic.getContent();
            setTextContent(parent.getContext(), holder.topicTitle, topicTitle);
        }
    }

    private void bindMakeTop(final Topic topic, ViewHolder holder, View convertView) {
        // The lookup goes through convertView and stores the result back in the holder, so imUp is
        // set here even for layouts whose holder filled it only in detail mode.
        if (is_huati_detail) {//根据是否是话题详情的话题显示置顶图标，显示就执行
            holder.imUp = (ImageView) convertView.findViewById(R.id.image_up);
            holder.imUp.setVisibility(View.VISIBLE);
            /**
             * 话题置顶
             */
            holder.imUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMakeTopListener != null) {
                        mMakeTopListener.onMakeTop(topic);
                    }
                }
            });
        }
    }

    /**
     * Scans the topic's attachments. For each one of type 1, 2 or 4 whose address contains '.wav'
     * or '.mp3', it shows the voice icon and label and binds the tap to that clip. Attachments are
     * handled in order and each may change the views, so when several match, the last matching
     * clip owns the tap, and a later attachment of another type hides the icon again. An empty
     * list hides both views.
     */
    protected void bindVoice(final ViewHolder holder, final Topic topic) {
        //获取附件中的音频类型
        List<TopicAttachMent> attachMents = topic.getAttachMents();

        if (attachMents.size() > 0) {
            for (final TopicAttachMent attachment : attachMents) {

                if (attachment.getType() == 2 || attachment.getType() == 1 || attachment.getType() == 4) {
                    final String path = attachment.getAddress();

                    if (path.contains(".wav") || path.contains(".mp3")) {
                        holder.im_voice.setVisibility(View.VISIBLE);
                        holder.voice_content.setVisibility(View.VISIBLE);
                        holder.topicTitle.setTextColor(Color.parseColor("#666666"));

                        // The playing flag lives on the attachment rather than the view, so a
                        // recycled row redraws the right icon. Icon handling is the same as for
                        // voice homework: a static image up to KITKAT, otherwise the
                        // AnimationDrawable is started, or stopped and rewound.
                        if (attachment.isPlaying()) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                holder.im_voice.setImageResource(R.drawable.topic_voice_loading);
                            } else {
                                AnimationDrawable anim = (AnimationDrawable) holder.im_voice.getDrawable();
                                anim.start();
                            }
                        } else {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                holder.im_voice.setImageResource(R.drawable.voice_three);
                            } else {
                                AnimationDrawable anim = (AnimationDrawable) holder.im_voice.getDrawable();
                                anim.stop();
                                anim.selectDrawable(0);
                            }
                        }
                        holder.im_voice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                playorStopAudio(holder, path, attachment);
                            }
                        });
                    }
                } else {
                    holder.voice_content.setVisibility(View.GONE);
                    holder.im_voice.setVisibility(View.GONE);
                    holder.topicTitle.setTextColor(Color.parseColor("#666666"));
                }
            }
        } else {
            holder.voice_content.setVisibility(View.GONE);
            holder.im_voice.setVisibility(View.GONE);
            holder.topicTitle.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Works out the fold state for this topic and fills the nested comment adapter to match. Only
     * type-0 comments count; when there are six or more, the first five form the short list.
     * Example: seven comments give state 2 on the first bind, showing five with the expand text. A
     * tap sets state 1 and shows all seven with the collapse text, and another tap returns to 2.
     * Five comments give state 0 and show all five with no toggle.
     */
    private void itemShowHide(final TopicCommentAdapter adapter, final ViewHolder holder, final Topic topic, List<TopicComment> commentsList) {

        // Hidden first so that a topic needing no toggle never shows one left over from a recycled
        // row; judgeItemExpandState shows it again for states 1 and 2.
        holder.topic_comment_expand_layout.setVisibility(View.GONE);

        final List<TopicComment> topicSmallComments = new ArrayList<TopicComment>();
        List<TopicComment> topicAllComments = new ArrayList<TopicComment>();
        for (int i = 0; i < commentsList.size(); i++) {
            if (commentsList.get(i).getType() == 0) {
                topicAllComments.add(commentsList.get(i));
            }
        }
        if (topicAllComments.size() >= 6) {//评论数不少于6条时，先取前5条放到新的集合里
            for (int i = 0; i < 5; i++) {
                topicSmallComments.add(topicAllComments.get(i));
            }
        }
        // A stored 1 or 2 is kept, so the user's choice survives rebinding. A stored 0 (from when
        // the topic had five or fewer comments) or a missing entry becomes 2, collapsed. When the
        // count drops to five or fewer, the state resets to 0.
        if (topicAllComments.size() > 5) {//大于5评论折叠
            //初始化itemExpandStateMap集合
            if (itemExpandStateMap.containsKey(topic.getId())) {
                if (itemExpandStateMap.get(topic.getId()) == 0) {
                    itemExpandStateMap.put(topic.getId(), 2);
                }
            } else {
                itemExpandStateMap.put(topic.getId(), 2);
            }
        } else {
            itemExpandStateMap.put(topic.getId(), 0);
        }
        holder.topic_comment_expand_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads its own current text to decide the direction. The collapse
                // string means the list is open, so it folds to state 2; the expand string opens
                // it to state 1. Any other text leaves the state unchanged before the list is
                // refilled.
                if (App.getContext().getResources().getString(R.string.pack_up).equals(holder.topic_comment_expand.getText().toString())) {
                    itemExpandStateMap.put(topic.getId(), 2);
                } else if (App.getContext().getResources().getString(R.string.Click_to_expand_all_comments).equals(holder.topic_comment_expand.getText().toString())) {
                    itemExpandStateMap.put(topic.getId(), 1);
                }
                judgeItemExpandState(topicAllComments, topicSmallComments, topic, adapter, commentsList, holder);

            }
        });

        // Applies the state once at bind time, so the row appears already folded or expanded.
        judgeItemExpandState(topicAllComments, topicSmallComments, topic, adapter, topicAllComments, holder);
    }

    /**
     * Finds the map entry whose key matches the topic id, clears the nested adapter and refills
     * it. State 0 uses commentsList with no toggle. State 1 uses all comments, with the collapse
     * text and the arrow hidden. State 2 uses the first five, with the expand text and the arrow
     * shown. Any other value leaves the adapter empty.
     */
    private void judgeItemExpandState(List<TopicComment> topicAllComments, List<TopicComment> topicSmallComments, Topic topic, TopicCommentAdapter adapter, List<TopicComment> commentsList, ViewHolder holder) {
        for (Map.Entry<Long, Integer> entry : itemExpandStateMap.entrySet()) {
            //遍历map,获取到当前的 ID ,设置对应的状态
            if (entry.getKey() == topic.getId()) {
                holder.topic_comment_expand_layout.setVisibility(View.GONE);
                adapter.clear();
                switch (entry.getValue()) {
                    case 0:
                        holder.topic_comment_expand_layout.setVisibility(View.GONE);
                        adapter.addAll(commentsList);
                        break;
                    case 1:
                        holder.topic_comment_expand.setText(App.getContext().getResources().getString(R.string.pack_up));
                        holder.image_topic_comment_expand.setVisibility(View.GONE);
                        holder.topic_comment_expand_layout.setVisibility(View.VISIBLE);
                        adapter.addAll(topicAllComments);
                        break;
                    case 2:
                        holder.topic_comment_expand.setText(App.getContext().getResources().getString(R.string.Click_to_expand_all_comments));
                        holder.image_topic_comment_expand.setVisibility(View.VISIBLE);
                        holder.topic_comment_expand_layout.setVisibility(View.VISIBLE);
                        adapter.addAll(topicSmallComments);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Toggles one attachment's clip. If the player is already playing this address, it stops and
     * clears the flag; otherwise the clip starts. When playback starts, every other type-2
     * attachment in the whole list is marked not playing before this one is marked playing, and
     * completion clears the flag again. Errors leave the flags unchanged. Each change calls
     * notifyDataSetChanged so that bindVoice redraws the icons.
     */
    private void playorStopAudio(final ViewHolder holder, String path, final TopicAttachMent attachment) {
        String adress = mPlayer.getPlayUrl();
        if (adress != null && adress.equals(path) && mPlayer.isPlaying()) {
            mPlayer.stopPlay();
            attachment.setPlaying(false);
            notifyDataSetChanged();
        } else {
            mPlayer.startPlay(path, new AudioPlayer.AudioPlayListener() {
                @Override
                public void onStart() {
                    List<Topic> datas = getDatas();
                    for (Topic topic : datas) {
                        List<TopicAttachMent> attachMents = topic.getAttachMents();
                        for (TopicAttachMent attachMent : attachMents) {
                            if (attachMent.getType() == 2 && (attachMent != attachment)) {
                                attachMent.setPlaying(false);
                            }
                        }
                    }
                    attachment.setPlaying(true);
                    notifyDataSetChanged();
                }

                @Override
                public void onComplete() {
                    attachment.setPlaying(false);
                    notifyDataSetChanged();
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * The same toggle for a voice homework result. A topic with no voice record does nothing.
     * Starting playback clears the playing flag on every type-3 topic before marking this one.
     */
    private void playorStopAudio(final ViewHolder holder, final Topic topic) {
        String adress = mPlayer.getPlayUrl();
        if (topic.getTopicVoice() == null) {
            return;
        }
        final String voiceTopicResultUrl = topic.getTopicVoice().getVoiceTopicResultUrl();
        if (adress != null && adress.equals(voiceTopicResultUrl) && mPlayer.isPlaying()) {
            mPlayer.stopPlay();
            topic.setPlaying(false);
            notifyDataSetChanged();
        } else {
            mPlayer.startPlay(voiceTopicResultUrl, new AudioPlayer.AudioPlayListener() {

                @Override
                public void onStart() {
                    List<Topic> datas = getDatas();
                    for (Topic tp : datas) {
                        if (tp.getType() == 3) {
                            tp.setPlaying(false);
                        }
                    }
                    topic.setPlaying(true);
                    notifyDataSetChanged();
                }

                @Override
                public void onComplete() {
                    topic.setPlaying(false);
                    notifyDataSetChanged();
                }

                @Override
                public void onError() {
                }

            });
        }
    }

    /**
     * Clears every topic's playing flag, but only while the player reports that it is playing. It
     * does not stop the player or refresh the list itself.
     */
    public void onPageChangeStopVoice4Topic() {
        if (mPlayer.isPlaying()) {
            List<Topic> datas = getDatas();
            for (Topic topic : datas) {
                if (topic.isPlaying()) {
                    topic.setPlaying(false);
                }
            }
        }
    }

    /**
     * Does nothing while the player is idle. Otherwise it clears the flags of type-2 '.wav'
     * attachments, stops the player, calls onPageChangeStopVoice4Topic, then refreshes so that the
     * icons stop animating.
     */
    public void onPageChangeStopVoice() {
        if (mPlayer.isPlaying()) {
            List<Topic> datas = getDatas();
            for (Topic topic : datas) {
                List<TopicAttachMent> attachMents = topic.getAttachMents();
                for (TopicAttachMent attachMent : attachMents) {
                    if (attachMent.getType() == 2 && (attachMent.getAddress().contains(".wav"))) {
                        attachMent.setPlaying(false);
                    }
                }
            }
            mPlayer.stopPlay();
            onPageChangeStopVoice4Topic();
            notifyDataSetChanged();
        }
    }

    /**
     * Makes the header open its topic. In class mode the tap goes to onTopicItemClickListener, if
     * one is set; otherwise the topic detail list opens as a fragment, so the context must be a
     * LittleAntActivity.
     */
    protected void bindHuatiEvent(ViewHolder viewHolder, final Topic topic, final Context context) {
        viewHolder.huatiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance(context).isInclass()) {
                    if (onTopicItemClickListener != null) {
                        onTopicItemClickListener.onTopicHuaTiClick(topic);
                    }
                } else {
                    ((LittleAntActivity) context).startFragment(new HuatiDetailListFragment(topic));
                }

            }
        });
    }


    protected boolean showHuatiTitle() {
        // Hook read by bindTopicDetailAndHead; returning true shows the header for topic posts
        // unless their parent is invalid.
        return true;
    }

    protected boolean isHeadView() {
        // With false, the '#title#' prefix stays clickable, and the end time under a valid parent
        // is not shown.
        return false;
    }

    /**
     * Fills the praise names, then the nested comment list, the divider and the tap-to-menu
     * behaviour. Only a null name string hides the praise area; an empty string still shows it.
     * Only type-0 comments enter the list, because praiseForTopic stores praises in the same
     * collection as type 1.
     */
    private void populateComments(final Context context, final ViewHolder holder, final Topic topic) {
        String praiseNames = topic.getPraiseUserNames();
        holder.praiseContainer.setVisibility(praiseNames == null ? View.GONE : View.VISIBLE);
        holder.topicPraiseNames.setVisibility(praiseNames == null ? View.GONE : View.VISIBLE);
        holder.topicPraiseNames.setText(praiseNames);

        List<TopicComment> comments = new ArrayList<>();
        if (topic.getComments() != null && topic.getComments().size() > 0) {
            for (TopicComment comment : topic.getComments()) {
                if (comment.getType() == 0) {
                    comments.add(comment);
                }
            }
        }
        // A recycled row reuses the nested adapter already on its ListView, and a new row gets a
        // fresh one. itemShowHide then trims the contents to the fold state.
        if (holder.topicCommentsList.getAdapter() != null) {
            ((TopicCommentAdapter) holder.topicCommentsList.getAdapter()).clearAndAddAll(comments);
            itemShowHide((TopicCommentAdapter) holder.topicCommentsList.getAdapter(), holder, topic, comments);
        } else {
            TopicCommentAdapter adapter = new TopicCommentAdapter();
            adapter.addAll(comments);
            holder.topicCommentsList.setAdapter(adapter);
            itemShowHide(adapter, holder, topic, comments);
        }
        // Divider between praise names and comments: it shows when there are both praise names and
        // listed comments, and hides when there are praise names but no comments. With no praise
        // names it hides if comments are listed, and otherwise keeps its current visibility.
        if (holder.topicCommentsList.getAdapter() != null) {
            List<TopicComment> datas = ((TopicCommentAdapter) holder.topicCommentsList.getAdapter()).getDatas();
            if (praiseNames == null) {
                if (datas.size() != 0) {
                    holder.ll_line.setVisibility(View.GONE);
                }
            } else {//点赞数不为空
                if (datas.size() == 0) {
                    holder.ll_line.setVisibility(View.GONE);
                } else {
                    holder.ll_line.setVisibility(View.VISIBLE);
                }

            }

        }

        // A comment tap installs a context-menu creator and opens the menu at once. Users allowed
        // by showTopicDeleteButton get the delete item, and others get the same menu with it
        // hidden. Every item carries an Intent holding the comment and the topic, so whatever
        // handles the menu selection can read them back.
        holder.topicCommentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TopicComment comment = ((TopicCommentAdapter) parent.getAdapter()).getItem(position);

                //管理员、老师（对学生或家长的评论）以及评论者本人可以删除评论
                Users loginUser = App.getInstance(context).getLoginUsers();
                Users commentUser = comment.getUser();

                if (showTopicDeleteButton(loginUser, commentUser)) {

                    holder.topicCommentsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @TargetApi(Build.VERSION_CODES.CUPCAKE)
                        @Override
                        public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            new MenuInflater(parent.getContext()).inflate(R.menu.menu_comment_delete, menu1);
                            Intent intent = new Intent();
                            intent.putExtra("topicComment", comment);
                            intent.putExtra("topic", topic);
                            for (int i = 0; i < menu1.size(); i++) {
                                menu1.getItem(i).setIntent(intent);
                            }
                        }
                    });
                    holder.topicCommentsList.showContextMenu();
                } else {
                    holder.topicCommentsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @TargetApi(Build.VERSION_CODES.CUPCAKE)
                        @Override
                        public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            new MenuInflater(parent.getContext()).inflate(R.menu.menu_comment_delete, menu1);
                            menu1.findItem(R.id.menu_delete_topic_comment).setVisible(false);
                            Intent intent = new Intent();
                            intent.putExtra("topicComment", comment);
                            intent.putExtra("topic", topic);
                            for (int i = 0; i < menu1.size(); i++) {
                                menu1.getItem(i).setIntent(intent);
                            }
                        }
                    });

                    holder.topicCommentsList.showContextMenu();
                }

                notifyDataSetChanged();
            }
        });

    }

    /**
     * Shows a one-item dialog. Choosing the item puts the text on the clipboard after passing it
     * through TextBrowUtils.filterExpression, so the clipboard gets the filtered form rather than
     * the raw content. The context must be a LittleAntActivity.
     */
    private void showCopyTextdialog(Context context, String content) {
        final String s = content;
        DialogUtil dialogUtil = new DialogUtil((LittleAntActivity) context);
        String s1 = TextBrowUtils.getInstance(context).filterExpression(s);
        String[] copys = new String[]{ResUtils.getString(R.string.copy)};
        dialogUtil.builderItems(copys, new DialogUtil.OnDiaLogItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onItemClick(AlertDialog dialog, int position) {
                ClipboardManager clipboardManager = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, s1));
            }
        });
        dialogUtil.show();
    }

    /**
     * The praise-and-comment area shows when the current user has praised the topic, or when the
     * topic's comment collection has any entries, praises included. The praise button's selected
     * state records whether the current user has praised, and a tap picks praise or cancel from
     * that state.
     */
    private void bindZanWithComentClickEvent(final Context context, final ViewHolder holder, final Topic topic) {

        if (topic.isPraised(App.getInstance(context).getLoginUsers())) {
            holder.zan.setSelected(true);
            holder.ll_zan_comment.setVisibility(View.VISIBLE);
        } else {
            holder.zan.setSelected(false);
            if (topic.getComments() != null && topic.getComments().size() > 0) {
                holder.ll_zan_comment.setVisibility(View.VISIBLE);
            } else {
                holder.ll_zan_comment.setVisibility(View.GONE);
            }

        }

        holder.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.zan.isSelected()) {
                    cancelPraiseForTopic(context, topic);
                } else {
                    // The button is selected before the request returns; the next rebind resets it
                    // from topic.isPraised.
                    holder.zan.setSelected(true);
                    praiseForTopic(context, topic);
                }
            }
        });
        // Opens the comment input screen for this topic. Its finishForResult is overridden so the
        // list refreshes when that screen returns a result.
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LittleAntActivity) context).startFragment(new TopicCommentInputFragment(topic, null) {
                    @Override
                    protected void finishForResult(Bundle bundle) {
                        super.finishForResult(bundle);
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Sends the praise request and toasts the result. On success it records the praise locally as
     * a type-1 comment from the current user, stamped with the current time, creating the comment
     * list if it was null; it then refreshes the rows and notifies the publisher. A network error
     * only shows the failure toast.
     */
    private void praiseForTopic(final Context context, final Topic topic) {
        WebService insance = WebService.getInsance(context);
        insance.praiseForTopic(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onResponse(QXResponse<Boolean> response) {
                ToastUtils.getInstance(context).show(response.getResult() ? ResUtils.getString(R.string.zan_success) : ResUtils.getString(R.string.zan_failed));
                if (response.getResult()) {
                    if (topic.getComments() == null) {
                        topic.setComments(new ArrayList<TopicComment>());
                    }
                    TopicComment comment = new TopicComment();
                    comment.setUser(App.getInstance(context).getLoginUsers());
                    comment.setType(1);
                    comment.setTopicId(topic.getId());
                    comment.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    topic.getComments().add(comment);
                    TopicAdapter.this.notifyDataSetChanged();
                    //推送话题点赞消息给话题发布者
                    notifyPraiseToTopicPublisher(context, topic);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance(context).show(ResUtils.getString(R.string.zan_failed));
            }
        }, App.getInstance(context).getIdent(), topic.getId() + "");
    }

    /**
     * Draws the content in one colour through a span whose draw step also turns off underlining,
     * and binds a long press that offers to copy the content. The colour string must be one that
     * Color.parseColor accepts, such as '#424242'.
     */
    private void parseColor(Context context, TextView textView, String content, String color) {
        final Context contextToCopy = context;
        final String contentToCopy = content;
        SpannableStringBuilder string = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(color));
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(colorSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(string);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTextdialog(contextToCopy, contentToCopy);
                return true;
            }
        });
    }


    /**
     * Colours a header inside content and may make it tappable. For content '#Math#  Hi' and
     * clickContent '#Math#', fstart is 0 and fend is 6: characters 0 to 6 get the link colour and
     * characters 6 to 10 the body colour. The caller builds content with the header at the front,
     * so indexOf finds it at 0.
     */
    private void parseTextColor(TextView textView, String clickContent, String content, final Context context, final Topic topic) {
        SpannableStringBuilder string = new SpannableStringBuilder(content);
        int fstart = content.indexOf(clickContent);
        int fend = fstart + clickContent.length();


        // Head views skip the click span, so their header is coloured but not tappable.
        if (!isHeadView()) {
            ClickableSpan clickableSpan = new ClickableSpan() {//给话题标题添加可点击的文字
                @Override
                public void onClick(View widget) {
                    if (App.getInstance(context).isInclass()) {
                        if (onTopicItemClickListener != null) {
                            onTopicItemClickListener.onTopicHuaTiClick(topic);
                        }
                    } else {
                        // Outside class mode, the header opens a screen by topic type: 11 the
                        // homework detail list, 3 the voice homework detail, and any other type
                        // the topic detail list.
                        int type = topic.getType();
                        if (type == 11) {
                            ((LittleAntActivity) context).startFragment(new HomeWorkDetailListFragment(topic));
                        } else if (type == 3) {
                            ((LittleAntActivity) context).startFragment(new VoiceHomeworkDetailFragment(topic));
                        } else {
                            ((LittleAntActivity) context).startFragment(new HuatiDetailListFragment(topic));
                        }
                    }
                }
            };

            string.setSpan(clickableSpan, fstart, fend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        ForegroundColorSpan colorSpanHuati = new ForegroundColorSpan(Color.parseColor("#586b97")) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#586b97"));
                ds.setUnderlineText(false);
            }
        };

        ForegroundColorSpan colorSpanTitle = new ForegroundColorSpan(Color.parseColor("#333333")) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#333333"));
                ds.setUnderlineText(false);
            }
        };

        string.setSpan(colorSpanHuati, fstart, fend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(colorSpanTitle, fend, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(string);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it, the header
        // would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Skipped when users praise their own topic. Otherwise it builds a 'friendPraiseTopic' message
     * for the publisher's user id, carrying the whole topic serialized as JSON by fastjson, the
     * current user as sender, the sending state and a random UUID, and hands it to the shared
     * MsgConnection.
     */
    private void notifyPraiseToTopicPublisher(Context context, Topic topic) {
        if (topic.getFromUser().getColUid() != App.getInstance(context).getLoginUsers().getColUid()) {
            MessageProtocol protocol = new MessageProtocol("friendPraiseTopic");
            Message message = new Message();
            message.setCommand("friendPraiseTopic");
            message.setContent(JSON.toJSONString(topic));
            message.setCreateTime(new Date(System.currentTimeMillis()));
            message.setFromUser(App.getInstance(context).getLoginUsers());
            message.setState(Message.STATE_SENDING);
            message.setToId(topic.getFromUser().getColUid());
            message.setToType(Message.TO_TYPE_USER);
            message.setUuid(UUID.randomUUID().toString());
            protocol.put("message", message);
            MsgConnection.getInstance(context).send(protocol);
        }
    }

    /**
     * Sends the cancel request. When any response arrives, it toasts success or failure, removes
     * the current user's praise from the topic and refreshes, so the rebind recomputes the button
     * state. A network error only shows the failure toast.
     */
    private void cancelPraiseForTopic(final Context context, final Topic topic) {
        WebService insance = WebService.getInsance(context);
        insance.cancelPraiseForTopic(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onResponse(QXResponse<Boolean> response) {
                ToastUtils.getInstance(context).show(response.getResult() ? ResUtils.getString(R.string.cancel_success) : ResUtils.getString(R.string.cancel_failed));
                topic.removePraiseByUsers(App.getInstance(context).getLoginUsers());
                TopicAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance(context).show(ResUtils.getString(R.string.cancel_failed));
            }
        }, App.getInstance(context).getIdent(), topic.getId() + "");
    }

    /**
     * With hasHideDelete set, the delete control is hidden on every row. Otherwise it shows when
     * showTopicDeleteButton allows, and taps go to mTopicOperateListener, which does the deletion
     * itself.
     */
    private void bindTopicDeleteEvent(final Context context, final ViewHolder holder, final Topic topic) {
        //删除
        Users loginUser = App.getInstance(context).getLoginUsers();
        Users topicUser = topic.getFromUser();
        if (hasHideDelete) {
            holder.messageDelete.setVisibility(View.GONE);
        } else {
            holder.messageDelete.setVisibility(showTopicDeleteButton(loginUser, topicUser) ? View.VISIBLE : View.GONE);

            holder.messageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTopicOperateListener != null) {
                        mTopicOperateListener.onDelete(topic);
                    }
                }
            });
        }
    }

    /**
     * Set through sethasHideDelete; when true, the delete control is hidden on every row.
     */
    private boolean hasHideDelete;

    /**
     * Stores the flag and refreshes so that visible rows rebind with the new delete visibility.
     */
    public void sethasHideDelete(boolean hasShowDelete) {
        this.hasHideDelete = hasShowDelete;
        notifyDataSetChanged();
    }

    /**
     * Returns true for admins (EADM or SUADM), for teachers when the author is a student or
     * parent, and for the author; it returns false when either user is null. Example: a TEAC
     * viewing another TEAC's post gets false, and a TEAC viewing a PARE's post gets true.
     */
    private boolean showTopicDeleteButton(Users loginUser, Users topicUser) {
        boolean flag = false;
        if (loginUser != null && topicUser != null) {
            if (loginUser.getColUtype().equals("EADM") ||
                    loginUser.getColUtype().equals("SUADM") ||
                    (loginUser.getColUtype().equals("TEAC") && (topicUser.getColUtype().equals("STUD") || topicUser.getColUtype().equals("PARE")))
                    || topicUser.getColUid() == loginUser.getColUid()) {
                flag = true;
            }
        }
        return flag;
    }

    public void setOnTopicOperateListener(
            OnTopicOperateListener listener) {
        mTopicOperateListener = listener;
    }

    /**
     * Passed to PhotoSlideActivity as 'isPush', but only on the class-mode path that opens it;
     * defaults to true.
     */
    private boolean isPush = true;

    public void setIsPush(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean getIsPush() {
        return isPush;
    }

    /**
     * Fills the image grid with each attachment whose address contains neither 'wav' nor 'mp3'.
     * Addresses and attachments are kept as parallel lists, so a grid index maps to both. Example:
     * attachments [a.jpg, b.mp3, c.png] give a two-image grid, and tapping index 1 opens c.png.
     */
    private void populateTopicImage(final int listPosition, final Context conotext, final ImageViewHolder holder, final Topic topic) {
        List<TopicAttachMent> attachments = topic.getAttachMents();
        final ArrayList<String> addresses = new ArrayList<String>();
        final ArrayList<TopicAttachMent> imageAttach = new ArrayList<>();
        for (TopicAttachMent ment : attachments) {
            String address = ment.getAddress();
            // Plain substring match, so an address containing 'wav' or 'mp3' anywhere is left out
            // of the grid; bindVoice uses the dotted forms instead.
            if (address.contains("wav")) {
                continue;
            } else if (address.contains("mp3")) {
                continue;
            } else {
                addresses.add(address);
                imageAttach.add(ment);
            }
        }
        if (holder.gridView.getAdapter() != null) {
            ((TopicImageAdapter) holder.gridView.getAdapter()).clearAndAddAll(imageAttach);
        } else {
            TopicImageAdapter adapter = new TopicImageAdapter();
            holder.gridView.setAdapter(adapter);
            adapter.addAll(imageAttach);
        }
        // In class mode, a list with no header views hands the addresses and index to
        // onTopicItemClickListener; otherwise PhotoSlideActivity opens with the isPush flag.
        // Outside class mode, teachers get the PhotoBrowserUtil viewer through checkPhoto and
        // students get PhotoSlideActivity; other user types get no action.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageView image = (ImageView) view.findViewById(R.id.image);
                if (App.getInstance(App.getContext()).isInclass()) {
                    if (listView != null && listView.getHeaderViewsCount() == 0) {
                        if (onTopicItemClickListener != null) {
                            onTopicItemClickListener.onTopicItemClick(addresses, position);
                        }
                    } else {
                        // The new screen grows from the centre of the tapped thumbnail, starting
                        // from zero size.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getMeasuredWidth() / 2, image.getMeasuredHeight() / 2, 0, 0);
                        Intent intent = new Intent(conotext, PhotoSlideActivity.class);
                        intent.putStringArrayListExtra("datas", addresses);
                        intent.putExtra("currentData", addresses.get(position));
                        intent.putExtra("isPush", getIsPush());
                        ((LittleAntActivity) conotext).startActivity(intent, options.toBundle());
                    }
                } else {
                    String colUtype = App.getInstance(conotext).getLoginUsers().getColUtype();
                    if (activity != null && listView != null && listView.getHeaderViewsCount() == 0) {
                        // Remembers the row so that onEventMainThread can find this grid later;
                        // with no header views, this is just listPosition.
                        listviewPosition = listPosition + listView.getHeaderViewsCount();
                        ListAdapter adapter = holder.gridView.getAdapter();
                        if ("TEAC".equals(colUtype)) {
                            if (adapter instanceof TopicImageAdapter) {
                                checkPhoto(conotext, (TopicImageAdapter) adapter, position, image, holder.gridView);
                            }
                        } else if ("STUD".equals(colUtype)) {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getMeasuredWidth() / 2, image.getMeasuredHeight() / 2, 0, 0);
                            Intent intent = new Intent(conotext, PhotoSlideActivity.class);
                            intent.putStringArrayListExtra("datas", addresses);
                            intent.putExtra("currentData", addresses.get(position));
                            ((LittleAntActivity) conotext).startActivity(intent, options.toBundle());
                        }
                    } else {
                        ListAdapter adapter = holder.gridView.getAdapter();
                        if ("TEAC".equals(colUtype)) {
                            if (adapter instanceof TopicImageAdapter) {
                                checkPhoto(conotext, (TopicImageAdapter) adapter, position, image, holder.gridView);
                            }
                        } else if ("STUD".equals(colUtype)) {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getMeasuredWidth() / 2, image.getMeasuredHeight() / 2, 0, 0);
                            Intent intent = new Intent(conotext, PhotoSlideActivity.class);
                            intent.putStringArrayListExtra("datas", addresses);
                            intent.putExtra("currentData", addresses.get(position));
                            ((LittleAntActivity) conotext).startActivity(intent, options.toBundle());
                        }
                    }
                }
            }
        });
    }

    /**
     * For type-7 topics with fuzzy homework data, sets up the question count and the role buttons.
     * The publishing teacher gets one button opening the teacher homework page with the topic id
     * and another opening the emoji homework page with teacher and topic ids. Other teachers see
     * neither button, and students get a do-homework button whose page gets topic and student ids.
     * Type-5 topics skip the buttons and get only the grid.
     */
    private void populateTopicFuzzyHomework(final int listPosition, final Context conotext, FuzzyHomeworkHolder holder, final Topic topic) {
        if ((topic.getType() == 7) && topic.getFuzzyHomework() != null) {
            // The null checks let this run on layouts that lack some of these views.
            if (holder.subjectNum != null) {
                holder.subjectNum.setVisibility(View.VISIBLE);
                holder.subjectNum.setText("题数 :" + topic.getFuzzyHomework().getQuestionCount());
            }
            if (App.getInstance(conotext).getLoginUsers().getColUtype().equals("TEAC")) {
                if (topic.getFromUser().getColUid() != App.getInstance(conotext).getLoginUsers().getColUid()) {
                    if (holder.teacher_homework != null) {
                        holder.teacher_homework.setVisibility(View.GONE);
                        holder.image_do_homework.setVisibility(View.GONE);
                    }
                    if (holder.faceType != null) {
                        holder.faceType.setVisibility(View.GONE);
                    }

                } else {
                    if (holder.teacher_homework != null) {
                        holder.teacher_homework.setVisibility(View.VISIBLE);
                        holder.image_do_homework.setVisibility(View.GONE);
                        holder.teacher_homework.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((LittleAntActivity) conotext).startFragment(new WebViewFragment(App.MOBILE_TOPIC_TEACHER_HOMEWORK + "?tpId=" + topic.getId()));
                            }
                        });
                    }
                    if (holder.faceType != null) {
                        holder.faceType.setVisibility(View.VISIBLE);
                        holder.faceType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((LittleAntActivity) conotext).startFragment(new WebViewFragment(App.MOBILE_TOPIC_TEACHER_EMOJI_HOMEWORK + "?teacherId=" + App.getInstance(conotext).getLoginUsers().getColUid() + "&topicId=" + topic.getId()));
                            }
                        });
                    }
                }
            } else if (App.getInstance(conotext).getLoginUsers().getColUtype().equals("STUD")) {
                if (holder.image_do_homework != null) {
                    holder.image_do_homework.setVisibility(View.VISIBLE);
                    holder.teacher_homework.setVisibility(View.GONE);
                    holder.faceType.setVisibility(View.GONE);
                    holder.image_do_homework.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LittleAntActivity) conotext).startFragment(new WebViewFragment(App.MOBILE_TOPIC_FUZZY_HOMEWORK_URL + "?tid=" + topic.getId() + "&stuId=" + App.getInstance(conotext).getLoginUsers().getColUid()));
                        }
                    });
                }
            }
        }

        // From here, the grid handling matches populateTopicImage, including the click routing and
        // the recorded list position.
        List<TopicAttachMent> attachments = topic.getAttachMents();
        final ArrayList<String> addresses = new ArrayList<String>();
        final ArrayList<TopicAttachMent> imageAttach = new ArrayList<>();
        for (TopicAttachMent ment : attachments) {
            String address = ment.getAddress();
            if (address.contains("wav")) {
                continue;
            } else if (address.contains("mp3")) {
                continue;
            } else {
                addresses.add(address);
                imageAttach.add(ment);
            }
        }
        if (holder.gridView.getAdapter() != null) {
            ((TopicImageAdapter) holder.gridView.getAdapter()).clearAndAddAll(imageAttach);
        } else {
            TopicImageAdapter adapter = new TopicImageAdapter();
            holder.gridView.setAdapter(adapter);
            adapter.addAll(imageAttach);
        }

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageView image = (ImageView) view.findViewById(R.id.image);
                if (App.getInstance(App.getContext()).isInclass()) {
                    if (listView != null && listView.getHeaderViewsCount() == 0) {
                        if (onTopicItemClickListener != null) {
                            onTopicItemClickListener.onTopicItemClick(addresses, position);
                        }
                    } else {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getMeasuredWidth() / 2, image.getMeasuredHeight() / 2, 0, 0);
                        Intent intent = new Intent(conotext, PhotoSlideActivity.class);
                        intent.putStringArrayListExtra("datas", addresses);
                        intent.putExtra("currentData", addresses.get(position));
                        intent.putExtra("isPush", getIsPush());
                        ((LittleAntActivity) conotext).startActivity(intent, options.toBundle());
                    }
                } else {
                    String colUtype = App.getInstance(conotext).getLoginUsers().getColUtype();
                    if (activity != null && listView != null && listView.getHeaderViewsCount() == 0) {
                        listviewPosition = listPosition + listView.getHeaderViewsCount();
                        ListAdapter adapter = holder.gridView.getAdapter();
                        if ("TEAC".equals(colUtype)) {
                            if (adapter instanceof TopicImageAdapter) {
                                checkPhoto(conotext, (TopicImageAdapter) adapter, position, image, holder.gridView);
                            }
                        } else if ("STUD".equals(colUtype)) {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getMeasuredWidth() / 2, image.getMeasuredHeight() / 2, 0, 0);
                            Intent intent = new Intent(conotext, PhotoSlideActivity.class);
                            intent.putStringArrayListExtra("datas", addresses);
                            intent.putExtra("currentData", addresses.get(position));
                            ((LittleAntActivity) conotext).startActivity(intent, options.toBundle());
                        }
                    } else {
                        ListAdapter adapter = holder.gridView.getAdapter();
                        if ("TEAC".equals(colUtype)) {
                            if (adapter instanceof TopicImageAdapter) {
                                checkPhoto(conotext, (TopicImageAdapter) adapter, position, image, holder.gridView);
                            }
                        } else if ("STUD".equals(colUtype)) {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getMeasuredWidth() / 2, image.getMeasuredHeight() / 2, 0, 0);
                            Intent intent = new Intent(conotext, PhotoSlideActivity.class);
                            intent.putStringArrayListExtra("datas", addresses);
                            intent.putExtra("currentData", addresses.get(position));
                            ((LittleAntActivity) conotext).startActivity(intent, options.toBundle());
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens PhotoBrowserUtil on every attachment address in the grid adapter, starting at the
     * tapped one. For each page, the viewer asks for a source view, which is found through the
     * attachment id that TopicImageAdapter sets as each thumbnail's tag; a thumbnail not present
     * in the grid yields null. Every page reports ScaleType.START_CROP.
     */
    private void checkPhoto(Context context, TopicImageAdapter adapter, int position, ImageView image, final ViewGroup viewGroup) {
        final String currentData = adapter.getItem(position).getAddress();
        final List<TopicAttachMent> datas = adapter.getDatas();
        ArrayList<String> images = new ArrayList<>();

        for (TopicAttachMent t : datas) {
            images.add(t.getAddress());
        }

        PhotoBrowserUtil.browserWith(context, currentData, images, image, new SourceImageViewParam() {
            @Override
            public View getSourceView(int position1) {
                TopicAttachMent topicAttachMent = datas.get(position1);
                long id = topicAttachMent.getId();
                return viewGroup.findViewWithTag(id);
            }

            @Override
            public ScaleType getScaleType(int position1) {
                return ScaleType.START_CROP;
            }
        });

    }

    /**
     * Holder for image and homework rows; it adds the image grid to the shared fields.
     */
    protected class ImageViewHolder extends ViewHolder {
        public GridView gridView;

        protected ImageViewHolder() {
            super();
        }
    }

    /**
     * Holder for fuzzy homework rows: the grid plus the question count and the face, teacher and
     * student buttons shown by role.
     */
    protected class FuzzyHomeworkHolder extends ViewHolder {
        public GridView gridView;
        public ImageView faceType;
        public ImageView image_do_homework;
        public ImageView teacher_homework;
        public TextView subjectNum;

        protected FuzzyHomeworkHolder() {
            super();
        }
    }

    /**
     * Holder for face link rows: link title, cover, tap frame, and the face icon shown only to the
     * publishing teacher.
     */
    private class FaceLinkViewHolder extends ViewHolder {
        public TextView linkTitle;
        public ImageView linkCover;
        public ImageView faceType;
        public View linkFrame;

        private FaceLinkViewHolder() {
            super();
        }
    }

    /**
     * Holder for link rows: link title, cover, and the frame whose tap opens the link.
     */
    private class LinkViewHolder extends ViewHolder {
        public TextView linkTitle;
        public ImageView linkCover;
        public View linkFrame;

        private LinkViewHolder() {
            super();
        }
    }

    /**
     * Views that every row layout shares, so the common bind steps work on any holder. Fields a
     * layout does not fill stay null. For example, only homework rows fill tv_pingfen and
     * tv_voice_score, and imUp is filled only for link rows or in topic-detail mode.
     */
    public class ViewHolder {
        public TextView topicTitle;
        public TextView userName;
        public CircleImageView userAvatar;
        public TextView date;
        public TextView messageDelete;
        public TextView topicPraiseNames;
        public ListView topicCommentsList;
        public LinearLayout topic_comment_expand_layout;
        public ImageView image_topic_comment_expand;
        public TextView topic_comment_expand;
        public View praiseContainer;
        public TextView huatiTitle;
        public View zan;
        public View comment;
        public ImageView im_voice;
        public TextView voice_content, tv_homework_time, tv_pingfen, tv_voice_score;
        public View ll_zan_comment;
        public View ll_line;
        public ImageView imUp;
        //每个item的下面分割线
        public View bottom_line;
        public ImageView im_white_num;

        protected ViewHolder() {
        }
    }

    /**
     * Grid adapter for one topic's images. Each cell loads the resized thumbnail and is tagged
     * with its attachment id, which checkPhoto uses to find the cell again.
     */
    private class TopicImageAdapter extends EXBaseAdapter<TopicAttachMent> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_image_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            final TopicAttachMent item = getItem(position);
            ExImageLoader.getInstance().displayImage(item.getAddress() + THUMBNAIL_PATH, viewHolder.image);
            viewHolder.image.setTag(item.getId());//把ID设置为标记，查看大图时据此找到原始图片控件
            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
        }
    }

    /**
     * Callbacks used in class mode. onTopicItemClick receives the image addresses and the tapped
     * index; onTopicHuaTiClick receives the topic whose header was tapped.
     */
    public interface OnTopicItemClickListener {
        public void onTopicItemClick(List<String> imageUrls, int selectedIndex);

        public void onTopicHuaTiClick(Topic topic);
    }

    private OnTopicItemClickListener onTopicItemClickListener;

    public void setOnTopicItemClickListener(OnTopicItemClickListener onTopicItemClickListener) {
        this.onTopicItemClickListener = onTopicItemClickListener;
    }

    /**
     * 获取图片在屏幕上的位置，不可见时先滚动到该位置
     *
     * @param mGridView
     * @param position
     */
    private ImgLocation getLoction(GridView mGridView, int position) {
        // tag starts true and is cleared only once the image is found on screen, so the scroll
        // listener installed by smooth keeps retrying until then.
        tag = true;
        ImgLocation imgLocation = null;
        // Visible positions map to grid children by their offset from the first visible one: with
        // first visible 3, position 5 is child 2. That child's on-screen x and y, width and height
        // make up the ImgLocation.
        if (position >= mGridView.getFirstVisiblePosition() && position <= mGridView.getLastVisiblePosition()) {
            View view = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);
            imgLocation = new ImgLocation();
            imgLocation.setHeight(imageView.getHeight());
            imgLocation.setWidth(imageView.getWidth());
            imgLocation.setLocationX(location[0]);
            imgLocation.setLocationY(location[1]);
            tag = false;//不用滑动了
            // UiUtils keeps the last posted position under the key 'position' (default -1), so the
            // same position is not posted twice in a row, and a location is posted only when its x
            // coordinate is positive. The location is returned either way, and null is returned
            // when the image was not visible.
            int positionNum = (int) UiUtils.get("position", -1);
            if (positionNum != position) {//防止一直调多次
                if (location[0] > 0) {
                    UiUtils.put("position", position);
                    EventBus.getDefault().post(imgLocation);
                }
            }
        } else {
            //滑动item到可见区域
            smooth(mGridView, position);
        }
        return imgLocation;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public void smooth(final GridView mGridView, final int position) {
        // Scrolls the grid and installs a scroll listener, which replaces any earlier listener on
        // that grid. When scrolling settles, the listener calls getLoction again while tag is
        // still true.
        mGridView.smoothScrollToPosition(position);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (tag)
                            getLoction(mGridView, position);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setOnClickAvatar(
            OnClickAvatarListener onClickAvatarListener) {
        // Receives the publisher when an avatar is tapped; it is only called for teacher and
        // student publishers.
        this.onClickAvatarListener = onClickAvatarListener;
    }

    private OnClickAvatarListener onClickAvatarListener;

    public interface OnClickAvatarListener {
        public void onClickAvatar(Users users);
    }

    /**
     * Shows the first attachment as a link card: its content as the title (empty when null), its
     * cover image, and a frame tap that opens the attachment address in WebViewFragment. The topic
     * must have at least one attachment, since get(0) throws on an empty list.
     */
    private void populateTopicLink(final Context conotext, final LinkViewHolder holder, final Topic topic) {
        final TopicAttachMent attach = topic.getAttachMents().get(0);
        if (attach != null) {
            holder.linkTitle.setText(attach.getContent() == null ? "" : attach.getContent());
            App.getInstance(conotext).getBitmapUtils().display(holder.linkCover, attach.getCover());
            Log.d("kk", "populateTopicLink: title:" + (attach.getContent() == null ? "" : attach.getContent()) + ".." + "cover:" + attach.getCover());
            holder.linkFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LittleAntActivity) conotext).startFragment(new WebViewFragment(attach.getAddress()));
                }
            });
        }
    }

    /**
     * A link card like populateTopicLink, with role rules. A student opening someone else's topic
     * gets FaceSendWebViewFragment with the attachment id, and everyone else gets the plain web
     * view. The face icon shows only to the teacher who published the topic, and it opens the face
     * topic page for that attachment id.
     */
    private void populateFaceTopicLink(final Context conotext, final FaceLinkViewHolder holder, final Topic topic) {
        final TopicAttachMent attach = topic.getAttachMents().get(0);
        if (attach != null) {
            holder.linkTitle.setText(attach.getContent() == null ? "" : attach.getContent());
            App.getInstance(conotext).getBitmapUtils().display(holder.linkCover, attach.getCover());
            holder.linkFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topic.getFromUserId() != App.getInstance(conotext).getLoginUsers().getColUid()) {
                        if (App.getInstance(conotext).getLoginUsers().getColUtype().equals("STUD")) {
                            ((LittleAntActivity) conotext).startFragment(new FaceSendWebViewFragment(attach.getAddress(), attach.getId()));
                        } else {
                            ((LittleAntActivity) conotext).startFragment(new WebViewFragment(attach.getAddress()));
                        }
                    } else {
                        ((LittleAntActivity) conotext).startFragment(new WebViewFragment(attach.getAddress()));
                    }
                }
            });
            if (holder.faceType != null) {
                if (topic.getFromUserId() == App.getInstance(conotext).getLoginUsers().getColUid() && App.getInstance(conotext).getLoginUsers().getColUtype().equals("TEAC")) {
                    holder.faceType.setVisibility(View.VISIBLE);
                } else {
                    holder.faceType.setVisibility(View.GONE);
                }
                holder.faceType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LittleAntActivity) conotext).startFragment(new WebViewFragment(App.FACE_TOPIC_URL + "?aid=" + attach.getId()));
                    }
                });
            }

        }
    }

    /**
     * Renders the content in #424242 through TextBrowUtils.setBrowText and binds a long press that
     * offers to copy the content.
     */
    private void setTextContent(Context context, TextView textView, String content) {
        final Context colpy = context;
        final String msg = content;
        TextBrowUtils.getInstance(App.getContext()).setBrowText("#424242", textView, content);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTextdialog(colpy, msg);
                return true;
            }
        });

    }

    @Override
    public int getViewTypeCount() {
        // ListView needs this to exceed every value getItemViewType returns; getView handles
        // attachment types 0 through 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The topic's attachment type doubles as the view type, so rows are recycled only between
        // topics with the same attachment type.
        return getItem(position).getAttachmentType();
    }

    /***
     * 接收图片位置事件
     *
     * @param position
     */
    public void onEventMainThread(Integer position) {
        // EventBus calls this on the main thread for each posted Integer, taken as an image index
        // within the grid of the row at listviewPosition. The row's child index is its position
        // minus the first visible position; for example, 7 minus 4 gives child 3. Nothing happens
        // when that row is off screen or is not an image row.
        Log.d("kk", "onEventMainThread: " + position);
        if (listView != null) {
            View view = listView.getChildAt(listviewPosition - listView.getFirstVisiblePosition());
            int itemViewType = getItemViewType(listviewPosition);
            GridView gridView;
            if (itemViewType == 1) {
                gridView = view != null ? (GridView) view.findViewById(R.id.grid) : null;
                if (gridView != null) {
                    getLoction(gridView, position);
                }
            }

        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Delegates to the base adapter. Praise, playback and delete-flag changes call this to
        // rebind the visible rows.
        super.notifyDataSetChanged();
    }

    public void unregisterReceiver() {
        // Undoes the EventBus registration made by the ListView constructors; call it when the
        // list is torn down.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delete requests from a row's delete control; the adapter removes nothing itself.
     */
    public interface OnTopicOperateListener {
        public void onDelete(Topic topic);
    }

    /**
     * Pin requests from the pin icon shown in topic-detail mode.
     */
    public interface OnTopicTopListener {
        public void onMakeTop(Topic topic);
    }

}
