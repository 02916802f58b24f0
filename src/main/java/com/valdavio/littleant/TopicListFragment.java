/*
 * Shows a paginated feed of topics in a pull-to-refresh list. Pages are requested from WebService
 * for the current ident and displayed by a TopicAdapter that is built once, in onActivityPrepared.
 * The add button opens a bottom dialog with a grid of publish types, read from string arrays
 * chosen by user type. Each publish fragment started from it scrolls the list to the top and
 * refreshes it when it reports success. Websocket messages from MsgConnection update topic
 * authors' avatars in place, and context menu items delete, reply to or copy comments. One-time
 * guide overlays for "TEAC" and "PAREN" users are flagged as seen in SharePreferencesUtils when
 * dismissed.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.adapter.TopicAdapter;
import com.valdavio.littleant.adapter.TopicAdapter.OnClickAvatarListener;
import com.valdavio.littleant.adapter.TopicAdapter.OnTopicOperateListener;
import com.valdavio.littleant.guide.GuideView;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicComment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SharePreferencesUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses reshape the feed through the overridable hooks hasPublish, showHuatiTitle, isDetail,
 * showSetUpButton and onCreateHeaderView, which this class and its adapter consult instead of
 * fixed values.
 */
public class TopicListFragment extends RequestFragment<Topic> implements OnWSListener, OnClickListener, OnTopicOperateListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    protected TopicAdapter mAdapter;
    protected View mAddTopic;
    /**
     * Whose topics are requested; an empty value is replaced by the logged-in user's uid on the
     * first requestData call and keeps that value afterwards.
     */
    private String ident = "";
    /**
     * Created together with the dialog in showPushTypeWindow and read by PopItemClickListener to
     * map a clicked position back to its PublishItem.
     */
    private PopGridAdapter popGridAdapter;
    /**
     * One dialog instance is reused across showings; it is created lazily by showPushTypeWindow or
     * showPopupWindow and dismissed on configuration changes.
     */
    private AlertDialog dialog;
    /**
     * Inflated only once, when showPushTypeWindow first creates the dialog, so the grid and its
     * items persist between showings.
     */
    private View dialogView;
    /**
     * Anchor view for the parent guide overlay; only the two-argument constructor sets it.
     */
    private TextView titleParent;
    private SharePreferencesUtils sp2;
    /**
     * Teacher guide anchored on the add button; while it is shown, back() consumes the back press
     * to hide it.
     */
    GuideView guideView;
    /**
     * Parent guide anchored on titleParent; it is hidden by back() and by configuration changes
     * without consuming the back press.
     */
    private GuideView parentGuideView;

    public TopicListFragment(String ident) {
        this.ident = ident;

    }

    public TopicListFragment(String ident, TextView title) {
        this.ident = ident;
        this.titleParent = title;

    }

    public TopicListFragment() {
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Views are looked up here and handed to the base class later through
        // onCreatePullToRefreshView and onCreateAbsListView, so they must exist before those are
        // called.
        View rootView = inflater.inflate(R.layout.topic_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mAddTopic = rootView.findViewById(R.id.add_topic);
        mListView.setDividerHeight(0);

        // The default hook returns null, so a header is added only when a subclass supplies one.
        if (onCreateHeaderView(inflater) != null) {
            mListView.addHeaderView(onCreateHeaderView(inflater));
        }

        // Fragments whose hasPublish returns false hide the add button; the same hook also gates
        // both guide overlays.
        mAddTopic.setVisibility(hasPublish() ? View.VISIBLE : View.GONE);
        mAddTopic.setOnClickListener(this);
        // Lets the add button open a context menu; its items are handled in onContextItemSelected.
        mAddTopic.setOnCreateContextMenuListener(this);


        return rootView;
    }

    /**
     * 配置变化时关闭弹窗并隐藏引导页
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Dismissing the dialog makes its next showing apply window attributes again against the
        // new configuration.
        super.onConfigurationChanged(newConfig);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Same condition that decides in onActivityPrepared whether the parent guide may appear;
        // hiding it here also sets its seen flag, so a rotation counts as having seen it.
        if (!App.getInstance(getActivity()).isInclass()
                && App.getInstance(getActivity()).getLoginUsers()
                .getColUtype().equals("PAREN") && hasPublish()) {
            if (parentGuideView != null) {
                parentGuideView.hide();
                SharePreferencesUtils.getInstance(getActivity()).
                        put("yindaoyedongtai", "yichao", true);
            }
        }
        // Unlike back(), this does not check isShown; any existing teacher guide is hidden and its
        // seen flag set.
        if (guideView != null) {
            Log.d("xgw2", "=-==-");
            guideView.hide();
            SharePreferencesUtils.getInstance(getActivity()).
                    put("yindaoye", "yichao", true);
        }


    }

    //  引导页功能
    public void showGuideView() {
        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.index_guide_layout,
                        null);
        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon_topic_new_guide);
        // The overlay highlights mAddTopic with a circle and places the custom image above it on a
        // shadow background.
        guideView = GuideView.Builder
                .newInstance(getActivity())
                .setTargetView(mAddTopic)
                .setCustomGuideView(rootView)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    // Tapping the overlay writes the same "yindaoye"/"yichao" flag that
                    // onActivityPrepared reads, so the teacher guide is shown at most until first
                    // dismissal.
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        SharePreferencesUtils.getInstance(getActivity()).
                                put("yindaoye", "yichao", true);
                    }
                })
                .build();
        guideView.show();
    }

    //未显示过时才显示家长引导页
    public void showYiChaoGuideView() {
        // The flag is read again here because this method runs from a posted runnable, and the
        // guide may have been flagged as seen since the first check.
        sp2 = SharePreferencesUtils.getInstance(getActivity());
        if (!sp2.getBoolean("yindaoyedongtai", "yichao")) {
            showYiChaoGuide();
        }
    }

    /**
     * 家长引导页，点击后记录已显示标记
     */
    public void showYiChaoGuide() {
        // Builds the parent guide the same way as showGuideView, but as an ellipse below
        // titleParent with the layout's own image.
        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.index_guide_layout,
                        null);
        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        parentGuideView = GuideView.Builder
                .newInstance(getActivity())
                .setTargetView(titleParent)
                .setCustomGuideView(rootView)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.ELLIPSE)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Persists "yindaoyedongtai"/"yichao", the flag showYiChaoGuideView and
                        // onActivityPrepared check before showing this guide again.
                        parentGuideView.hide();
                        SharePreferencesUtils.getInstance(getActivity()).
                                put("yindaoyedongtai", "yichao", true);
                    }
                })
                .build();
        parentGuideView.show();
    }

    /**
     * Hook for subclasses; it is called from onCreateContentView, before the adapter is attached,
     * because ListView headers are added ahead of setAdapter.
     */
    protected View onCreateHeaderView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public boolean back() {
        // Defaults to true, which is returned when the back press only closes the visible teacher
        // guide.
        boolean hide=true;
        // For a parent user, the parent guide is hidden and flagged here, but the back press still
        // falls through to super.back() below unless a teacher guide is also visible.
        if (!App.getInstance(getActivity()).isInclass()
                && App.getInstance(getActivity()).getLoginUsers()
                .getColUtype().equals("PAREN") && hasPublish()) {
            if (parentGuideView != null) {
                parentGuideView.hide();
                SharePreferencesUtils.getInstance(getActivity()).
                        put("yindaoyedongtai", "yichao", true);
            }
        }
        if (guideView != null && guideView.isShown()) {
            guideView.hide();
            SharePreferencesUtils.getInstance(getActivity()).
                    put("yindaoye", "yichao", true);
        } else {
            hide = super.back();
        }
        return hide;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    public String getIdent() {
        return ident;
    }

    /**
     * Changing the ident starts an automatic refresh, so the feed reloads for the new owner; the
     * view must already be created because mPullToRefreshView is used.
     */
    public void setIdent(String ident) {
        this.ident = ident;
        mPullToRefreshView.autoRefresh();

    }

    @Override
    protected void requestData(
            ObjectRequest<Topic, QXResponse<List<Topic>>> request,
            Pagination pagination) {
        // Example: ident "" and logged-in uid 42 give ident "42", and every later page is
        // requested for "42".
        if (ident.equals("")) {
            ident =
                    "" + App.getInstance(getActivity()).getLoginUsers().getColUid()
            ;
        }
        // The page number from the base class's Pagination is sent as a string; the response is
        // handled by the request object the base class supplies.
        String colUpage = "" + pagination.getPageNo();
        WebService.getInsance(getActivity()).getTopics(request, getIdent(), colUpage);
    }

    protected boolean showHuatiTitle() {
        return true;
    }

    /**
     * Overridden by subclasses that must not publish; returning false hides the add button and
     * suppresses both guide overlays.
     */
    protected boolean hasPublish() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "朋友圈";
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        /**
         * 首次登录，老师引导页
         */
        if (!App.getInstance(getActivity()).isInclass()
                && App.getInstance(getActivity()).getLoginUsers()
                .getColUtype().equals("TEAC") && hasPublish()) {
            boolean yichao = SharePreferencesUtils.getInstance(getActivity()).
                    getBoolean("yindaoye", "yichao");
            if (!yichao) {
                // Deferred through post so the overlay is built after this method finishes,
                // including adapter setup, rather than inline.
                post(new Runnable() {

                    @Override
                    public void run() {
                        showGuideView();
                    }
                });

            }
        }

        /**
         * 首次登录，家长引导页
         */
        if (!App.getInstance(getActivity()).isInclass()
                && App.getInstance(getActivity()).getLoginUsers()
                .getColUtype().equals("PAREN") && hasPublish()) {
            boolean result = SharePreferencesUtils.getInstance(getActivity()).
                    getBoolean("yindaoyedongtai", "yichao");
            if (!result) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        showYiChaoGuideView();
                    }
                });

            }
        }

        // The adapter, first request and websocket registration happen only the first time; later
        // preparations keep the loaded topics and just redraw them.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            // The anonymous adapter forwards isDetail and showHuatiTitle to this fragment, so a
            // fragment subclass that overrides them also changes how the adapter renders rows.
            mAdapter = new TopicAdapter(mListView, getActivity(), showSetUpButton()) {
                @Override
                protected boolean isDetail() {
                    return TopicListFragment.this.isDetail();
                }

                @Override
                protected boolean showHuatiTitle() {
                    return TopicListFragment.this.showHuatiTitle();
                }
            };
            // Delete requests from adapter rows come back through onDelete on this fragment.
            mAdapter.setOnTopicOperateListener(this);
            mListView.setAdapter(mAdapter);
            mAdapter.setOnClickAvatar(new OnClickAvatarListener() {

                @Override
                public void onClickAvatar(Users users) {
                    // Avatars of "TEAC" users open MySelfSpaceFragment and those of "STUD" users
                    // open StudentSelfSpaceFragment; any other user type, such as "PAREN", leaves
                    // the tap without effect.
                    if (users.getColUtype().equals("TEAC")) {
                        startFragment(new MySelfSpaceFragment(users));
                    } else if (users.getColUtype().equals("STUD")) {
                        startFragment(new StudentSelfSpaceFragment(users));
                    }

                }
            });

            requestFirstData();
            // Registers for websocket callbacks; onDestroy removes the listener, so the two calls
            // stay paired with the single adapter creation.
            MsgConnection.getInstance(getActivity()).addWSListener(this);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwarded into the adapter's isDetail; the default is the list view rather than a detail
     * view.
     */
    public boolean isDetail() {
        return false;

    }

    /**
     * Passed to the TopicAdapter constructor when the adapter is first created; later changes have
     * no effect on an existing adapter.
     */
    public boolean showSetUpButton() {
        return false;
    }

    protected TopicAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onDestroy() {
        // Releases what onActivityPrepared registered: the adapter's receiver and this fragment's
        // websocket listener.
        super.onDestroy();
        mAdapter.unregisterReceiver();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

    @Override
    protected boolean hasFooterView() {
        return true;
    }

    @Override
    protected String onCreateEmptyMessage() {
        // Text the base class shows when the feed has no topics.
        return ResUtils.getString(R.string.no_one_sends_message);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        String command = protocol.getCommand();

        // A live avatar change sets the new avatar, carried in the message content, on every
        // loaded topic whose author uid matches the sender. Example: three loaded topics by uid 7
        // and a message from uid 7 update all three authors.
        if (protocol.getCommand().equals("userChangeAvatar")) {
            Message message = protocol.getObject("message", Message.class);
            List<Topic> topics = mAdapter.getDatas();
            for (Topic topic : topics) {
                if (topic.getFromUser().getColUid() == message.getFromUser().getColUid()) {
                    topic.getFromUser().setAvatar(message.getContent());
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (command.equals("messagerConnect")) {
            List<Message> unreadMessages = protocol.getArray("messages", Message.class);
            // A null or empty batch leaves the list untouched; otherwise one notify redraws after
            // all messages are applied.
            if (unreadMessages != null && unreadMessages.size() > 0) {
                for (Message message : unreadMessages) {
                    if (message.getCommand().equals("userChangeAvatar")) {
                        List<Topic> topics = mAdapter.getDatas();
                        for (Topic topic : topics) {
                            if (topic.getFromUser().getColUid() == message.getFromUser().getColUid()) {
                                topic.getFromUser().setAvatar(message.getContent());
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * The remaining OnWSListener callbacks are required by the interface and intentionally do
     * nothing here.
     */
    @Override
    public void onWarn(String warn) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean connected) {

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the add button is handled below.
        super.onClick(v);
        if (v == mAddTopic) {
            // Teachers who have not seen the "shuoshuo" guide get GuideActivity first. This method
            // does not set that flag, and the publish dialog below opens in either case.
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {//老师朋友圈指引页
                boolean yichao = SharePreferencesUtils.getInstance(getActivity()).
                        getBoolean("yindaoye", "shuoshuo");
                if (!yichao) {
                    Intent intent = new Intent(getActivity(), GuideActivity.class);
                    intent.putExtra("type", "shuoshuo");
                    startActivity(intent);
                }
            }
            showPushTypeWindow();
        }
    }

    @SuppressWarnings("deprecation")
    private void showPopupWindow() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic,
                null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }

        TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        View voice_homework_view = dialogView.findViewById(R.id.voice_homework_view);
        View view_mohuHomework = dialogView.findViewById(R.id.v_homework_mohu);
        TextView mohuHomeworkTextView = (TextView) dialogView.findViewById(R.id.tv_homework_mohu);
        TextView publish_voice_homework = (TextView) dialogView
                .findViewById(R.id.publish_voice_homework);
        View v_vlazz_preview = dialogView.findViewById(R.id.v_clazz_preview);
        TextView publish_clazz_preview = (TextView) dialogView
                .findViewById(R.id.publish_clazz_preview);
        // Teachers see the voice and fuzzy homework entries with their dividers; every other user
        // type has them removed from layout with GONE.
        if ("TEAC".equals(App.getInstance(getActivity()).getLoginUsers()
                .getColUtype())) {
            voice_homework_view.setVisibility(View.VISIBLE);
            view_mohuHomework.setVisibility(View.VISIBLE);
            publish_voice_homework.setVisibility(View.VISIBLE);
            mohuHomeworkTextView.setVisibility(View.VISIBLE);
        } else {
            voice_homework_view.setVisibility(View.GONE);
            mohuHomeworkTextView.setVisibility(View.GONE);
            view_mohuHomework.setVisibility(View.GONE);
            publish_voice_homework.setVisibility(View.GONE);
        }
        publish_voice_homework.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Each entry starts its publish fragment with a type code and, when that fragment
                // finishes with isPublishSuccess, scrolls to the first row and reloads so the new
                // post shows at the top.
                startFragment(new PublishAudioTopicFragment(3) {
                    @Override
                    public void finish() {
                        super.finish();
                        if (isPublishSuccess) {
                            mListView.smoothScrollToPosition(0);
                            autoRefreshData();
                        }
                    }
                });

            }
        });

        mohuHomeworkTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startFragment(new PublishTopicFuzzHomeworkFragment(7) {
                    @Override
                    public void finish() {
                        super.finish();
                        if (isPublishSuccess) {
                            mListView.smoothScrollToPosition(0);
                            autoRefreshData();
                        }
                    }
                });
            }
        });

        shuoshuo.setText(getResources().getString(R.string.release_status));
        shuoshuo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startFragment(new PublishTopicFragment(0) {

                    @Override
                    public boolean isShowVoiceModeDialog() {
                        return false;
                    }

                    @Override
                    public void finish() {
                        super.finish();
                        if (isPublishSuccess) {
                            mListView.smoothScrollToPosition(0);
                            autoRefreshData();

                        }
                    }
                });
            }
        });


        TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
        huati.setText(getResources().getString(R.string.release_topic));
        huati.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startFragment(new PublishTopicFragment(1) {
                    @Override
                    public boolean isShowVoiceModeDialog() {
                        return false;
                    }

                    @TargetApi(Build.VERSION_CODES.FROYO)
                    @Override
                    public void finish() {
                        super.finish();
                        if (isPublishSuccess) {
                            mListView.smoothScrollToPosition(0);
                            autoRefreshData();
                        }
                    }
                });
            }
        });


        String colUtype = App.getInstance(getActivity()).getLoginUsers().getColUtype();
        // Teachers also get the homework and class preview entries; the middle-corner backgrounds
        // are applied so these entries sit between others visually.
        if ("TEAC".equals(colUtype)) {
            publish_voice_homework.setBackgroundResource(R.drawable.white_corner_middle_selector);
            //多一个课前预习
            v_vlazz_preview.setVisibility(View.VISIBLE);
            publish_clazz_preview.setVisibility(View.VISIBLE);
            huati.setBackgroundResource(R.drawable.white_corner_middle_selector);
            View v_homework = dialogView.findViewById(R.id.v_homework);
            v_homework.setVisibility(View.VISIBLE);
            final TextView tv_homework = (TextView) dialogView.findViewById(R.id.publish_homework);

            tv_homework.setVisibility(View.VISIBLE);
            tv_homework.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    startFragment(new PublishTopicFragment(11) {
                        @Override
                        public boolean isHomeWork() {
                            return true;
                        }

                        @Override
                        public boolean isShowVoiceModeDialog() {
                            return false;
                        }

                        @Override
                        @TargetApi(Build.VERSION_CODES.FROYO)
                        public void finish() {
                            super.finish();
                            if (isPublishSuccess) {
                                mListView.smoothScrollToPosition(0);
                                autoRefreshData();
                            }
                        }
                    });

                }
            });

            publish_clazz_preview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    // The class preview fragment reports success through onAddSuccess instead of a
                    // finish override, so the list reloads as soon as an item is added.
                    startFragment(new PublishTopicFaceFragment() {
                        @Override
                        public void onAddSuccess() {
                            mListView.smoothScrollToPosition(0);
                            autoRefreshData();
                        }
                    });
                }
            });
        }
        // The window exists once the dialog is shown, so its attributes can be edited only after
        // this call.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        LayoutParams layoutParams = window.getAttributes();
        // Without the forward-navigation flag, edits go to a copy that has the flag added; with
        // the flag, the window's own attributes are edited. Either way setAttributes applies the
        // result.
        if ((layoutParams.softInputMode & LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            LayoutParams params = new LayoutParams();
            params.copyFrom(layoutParams);
            params.softInputMode |= LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            layoutParams = params;
        }
        // On phones the dialog is ten thirteenths of this fragment's view width, for example 1040
        // px gives 800 px. Tablets always use 800 px.
        if (!App.isTablet(getActivity())) {
            layoutParams.width = getView().getWidth() * 10 / 13;
        } else {
            layoutParams.width = 800;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.softInputMode |= LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(layoutParams);
        // The custom view is set after show(), so it replaces the content the AlertDialog created
        // when shown.
        dialog.setContentView(dialogView);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu entries for a status or topic start the same publish fragments as the
        // dialog, with the same refresh on success.
        if (item.getItemId() == R.id.menu_topic_shuoshuo) {
            startFragment(new PublishTopicFragment(0) {
                @Override
                public void finish() {
                    super.finish();
                    if (isPublishSuccess) {
                        mListView.smoothScrollToPosition(0);
                        autoRefreshData();
                    }
                }
            });
        } else if (item.getItemId() == R.id.menu_topic_huati) {
            startFragment(new PublishTopicFragment(1) {
                @TargetApi(Build.VERSION_CODES.FROYO)
                @Override
                public void finish() {
                    super.finish();
                    if (isPublishSuccess) {
                        mListView.smoothScrollToPosition(0);
                        autoRefreshData();
                    }
                }
            });
        } else if (item.getItemId() == R.id.menu_delete_topic_comment) {
            // The comment arrives as a serializable extra on the menu item's intent. The delete is
            // requested under the logged-in user's uid, not the feed's ident.
            final TopicComment comment = (TopicComment) item.getIntent()
                    .getSerializableExtra("topicComment");
            String ident = "" + App.getInstance(getActivity()).getLoginUsers().getColUid();
            WebService.getInsance(getActivity()).deleteTopicComment(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                                                        @Override
                                                                        public void onRequestStart() {
                                                                            super.onRequestStart();
                                                                            // Loading is shown at request start and dismissed on
                                                                            // both error and response, so the indicator never
                                                                            // outlives the request.
                                                                            showLoading();
                                                                        }

                                                                        @Override
                                                                        public void onErrorResponse(
                                                                                VolleyError error) {
                                                                            super.onErrorResponse(error);
                                                                            dismissLoading();
                                                                        }

                                                                        @Override
                                                                        public void onResponse(
                                                                                QXResponse<Boolean> response) {
                                                                            super.onResponse(response);
                                                                            dismissLoading();
                                                                            List<Topic> topics = mAdapter.getDatas();
                                                                            // The comment is removed locally, not by reloading:
                                                                            // the topic whose id equals comment.getTopicId()
                                                                            // drops every comment with the deleted id.
                                                                            if (topics != null && topics.size() > 0) {
                                                                                for (Topic topic : topics) {
                                                                                    if (topic.getId() == comment.getTopicId()) {
                                                                                        List<TopicComment> comments = topic
                                                                                                .getComments();
                                                                                        if (comments != null && comments.size() > 0) {
                                                                                            // Matches are collected first and removed afterwards
                                                                                            // with removeAll, because removing from the list
                                                                                            // inside its own for-each loop would throw
                                                                                            // ConcurrentModificationException.
                                                                                            List<TopicComment> toBereoved = new ArrayList<TopicComment>();
                                                                                            for (TopicComment ct : comments) {
                                                                                                if (ct.getId() == comment.getId()) {
                                                                                                    toBereoved.add(ct);
                                                                                                }
                                                                                            }
                                                                                            topic.getComments().removeAll(
                                                                                                    toBereoved);

                                                                                            mAdapter.notifyDataSetChanged();

                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                    , ident, comment.getId());

        } else if (item.getItemId() == R.id.menu_reply_topic_comment) {
            Topic topic = (Topic) item.getIntent().getSerializableExtra("topic");
            TopicComment comment = (TopicComment) item.getIntent()
                    .getSerializableExtra("topicComment");
            // When the reply input fragment returns a result, the list is only redrawn and not
            // reloaded.
            startFragment(new TopicCommentInputFragment(topic, comment) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else if (item.getItemId() == R.id.menu_copy_topic_comment) {
            TopicComment comment = (TopicComment) item.getIntent()
                    .getSerializableExtra("topicComment");
            // The comment text becomes a plain-text clip with no label, and a toast confirms the
            // copy.
            ClipboardManager cmb = (ClipboardManager) UiUtils.getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, comment.getContent()));
            ToastUtils.getInstance(getActivity()).show("复制成功");

        }
        // Every item, matched or not, is reported as handled.
        return true;
    }

    @Override
    public void onDelete(final Topic topic) {
        // Deletion runs only after the user confirms in the message dialog.
        showMessageDialog(getResources().getString(R.string.sure_delete_information),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebService.getInsance(getActivity()).deleteTopic(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onRequestStart() {
                                // The loading dialog is shown with false, the same argument for
                                // every delete, and is closed on both the error and the response
                                // path.
                                showLoadingDialog(false);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                            }

                            @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                dismissLoadingDialog();
                                // The topic is removed from the adapter only when the server
                                // returns a true result; a false result leaves the list as it is.
                                // Errors show their message in a toast.
                                if (response.getResult()) {
                                    mAdapter.remove(topic);
                                }
                            }
                        }, App.getInstance(getActivity()).getIdent(), topic.getId());

                    }
                });
    }

    private void showPushTypeWindow() {
        // The dialog, its grid and the publish items are built only on the first call. Later calls
        // reuse them, so the item list reflects the user type at that first build.
        if (dialog == null) {
            dialogView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.push_topic_popwindow_layout, null);
            dialog = new AlertDialog.
                    Builder(getActivity())
                    .create();
            ImageView image = (ImageView) dialogView.findViewById(R.id.image);
            // The image in the popup layout closes the dialog when tapped.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            WrapContentGridView grid = (WrapContentGridView) dialogView.findViewById(R.id.grid);
            grid.setOnItemClickListener(new PopItemClickListener());
            popGridAdapter = new PopGridAdapter();
            // Items are computed before the adapter is attached and then added in one call.
            List<PublishItem> publishItems = initUserPushType();
            grid.setAdapter(popGridAdapter);
            popGridAdapter.addAll(publishItems);
        }
        dialog.show();
        Window window = dialog.getWindow();
        // Animation, bottom gravity, background and full width are applied again on every showing,
        // because window attributes are set after show().
        window.setWindowAnimations(R.style.topic_dialog_anim);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        LayoutParams layoutParams = window.getAttributes();
        if ((layoutParams.softInputMode & LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            LayoutParams params = new LayoutParams();
            params.copyFrom(layoutParams);
            params.softInputMode |= LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            layoutParams = params;
        }
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.softInputMode |= LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(layoutParams);
        dialog.setContentView(dialogView);
    }

    /**
     * Builds one PublishItem per entry of the type array, paired by index with the icon array, so
     * the icon array must be at least as long. Returns null when no user is logged in.
     */
    private List<PublishItem> initUserPushType() {
        LoginUser loginUsers = App.getInstance().
                getLoginUsers();
        List<PublishItem> list = null;
        if (loginUsers != null) {
            String colUtype = loginUsers.getColUtype();
            String[] types;
            String[] icons;
            // "TEAC" users get the teacher arrays; any other user type gets the student arrays.
            if ("TEAC".equals(colUtype)) {
                //老师发布说说类型
                types = getResources().getStringArray(R.array.push_topic_teacher_type);
                icons = getResources().getStringArray(R.array.push_topic_teacher_icons);
            } else {//学生
                types = getResources().getStringArray(R.array.push_topic_student_type);
                icons = getResources().getStringArray(R.array.push_topic_student_icons);
            }
            list = new ArrayList<>();
            for (int i = 0, len = types.length; i < len; i++) {
                PublishItem item = new PublishItem();
                item.setName(types[i]);
                item.setIcon(icons[i]);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The name is both the text shown in the grid and the key PopItemClickListener matches on. The
     * icon is a drawable resource name, not an id.
     */
    private static class PublishItem {
        private String icon;
        private String name;

        public PublishItem() {

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * View holder kept in each grid cell's tag, so recycled cells skip findViewById.
     */
    private static class Holder {
        TextView tv_name;
        ImageView image;
    }

    private class PopGridAdapter extends EXBaseAdapter<PublishItem> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is inflated and given a holder only when no recycled view is passed in;
            // recycled cells reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.push_topic_popwindow_type_item_layout, null);
                Holder h = new Holder();
                h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                h.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(h);
            }
            Holder h = (Holder) convertView.getTag();
            PublishItem item = getItem(position);
            h.tv_name.setText(item.getName());
            // The icon is resolved by name among this package's drawables; getIdentifier returns 0
            // when no drawable has that name.
            int resID = convertView.getContext().getResources().
                    getIdentifier(item.getIcon(), "drawable",
                            getActivity().getPackageName());
            h.image.setImageResource(resID);
            return convertView;
        }
    }

    private class PopItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is dismissed before the click is handled, so it closes even when no
            // action matches.
            dialog.dismiss();
            PublishItem item = popGridAdapter.
                    getItem(position);
            if (item != null) {
                String name = item.getName();
                // Dispatch compares the item's display name against these fixed labels, so the
                // string-array entries must match them exactly. A name that matches none only
                // closes the dialog.
                if ("发布说说".equals(name)) {
                    pushTopic();
                } else if ("发布话题".equals(name)) {
                    pushHuati();
                } else if ("发布作业".equals(name)) {
                    pushHomework();
                } else if ("朗读作业".equals(name)) {
                    pushVoiceHomeWork();
                } else if ("课前预习".equals(name)) {
                    pushClazzPreview();
                } else if ("模糊作业".equals(name)) {
                    pushFuzzyHomeWork();
                }
            }
        }
    }

    private void pushTopic() {
        // Type code 0 with the voice-mode dialog disabled. On a successful publish, the list
        // scrolls to the first row and reloads.
        startFragment(new PublishTopicFragment(0) {

            @Override
            public boolean isShowVoiceModeDialog() {
                return false;
            }

            @Override
            public void finish() {
                super.finish();
                if (isPublishSuccess) {
                    mListView.smoothScrollToPosition(0);
                    autoRefreshData();

                }
            }
        });
    }

    private void pushHuati() {
        // Same flow with type code 1.
        startFragment(new PublishTopicFragment(1) {
            @Override
            public boolean isShowVoiceModeDialog() {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public void finish() {
                super.finish();
                if (isPublishSuccess) {
                    mListView.smoothScrollToPosition(0);
                    autoRefreshData();
                }
            }
        });
    }

    private void pushHomework() {
        // Type code 11, also flagged through isHomeWork so the publish fragment treats the post as
        // homework.
        startFragment(new PublishTopicFragment(11) {
            @Override
            public boolean isHomeWork() {
                return true;
            }

            @Override
            public boolean isShowVoiceModeDialog() {
                return false;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public void finish() {
                super.finish();
                if (isPublishSuccess) {
                    mListView.smoothScrollToPosition(0);
                    autoRefreshData();
                }
            }
        });
    }

    private void pushVoiceHomeWork() {
        // The audio publish fragment with type code 3 keeps its own isShowVoiceModeDialog
        // behaviour.
        startFragment(new PublishAudioTopicFragment(3) {
            @Override
            public void finish() {
                super.finish();
                if (isPublishSuccess) {
                    mListView.smoothScrollToPosition(0);
                    autoRefreshData();
                }
            }
        });
    }

    private void pushClazzPreview() {
        // Reloads from onAddSuccess instead of finish, so it does not depend on an
        // isPublishSuccess flag.
        startFragment(new PublishTopicFaceFragment() {
            @Override
            public void onAddSuccess() {
                mListView.smoothScrollToPosition(0);
                autoRefreshData();
            }
        });
    }

    private void pushFuzzyHomeWork() {
        // The fuzzy homework fragment with type code 7 refreshes the feed on a successful finish.
        startFragment(new PublishTopicFuzzHomeworkFragment(7) {
            @Override
            public void finish() {
                super.finish();
                if (isPublishSuccess) {
                    mListView.smoothScrollToPosition(0);
                    autoRefreshData();
                }
            }
        });
    }
}
