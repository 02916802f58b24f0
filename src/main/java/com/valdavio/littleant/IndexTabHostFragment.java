/*
 * Builds the parent-side home screen: four tabs with their own action bar, badge counts, a
 * first-run guide overlay and pickers for choosing which bound student the topic and performance
 * tabs show. onActivityPrepared registers a badge broadcast receiver and a socket listener, adds
 * the tabs, then fetches the bound children into two adapters that back dropdown popups anchored
 * under the action bar. Picking a student writes the static studentId and updates the matching tab
 * fragment. The nested tab fragments read static fields (studentId, title_parent,
 * childStudentIdForTab, mStudentName, mStudentIcon) when they are constructed, so those values
 * must be set before a tab fragment is built. onDestroy undoes the registrations made in
 * onActivityPrepared.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.broadcast.BadgeBroadCast;
import com.valdavio.littleant.guide.GuideView;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.SharePreferencesUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ContactHeaderView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.keyboard.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class IndexTabHostFragment extends TabHostFragment implements OnWSListener, IndexPage, BaseFragment.OnBroadcastRecieverListener {
    /**
     * Tab tags passed to addTab, getTabView and findTabFragment; onTabChanged compares against
     * them to decide which title layout to show.
     */
    private static final String INDEX_TAB = "index";
    private static final String PENGYOUQUAN = "pengyouquan";
    private static final String PERSONAL = "personal";
    private static final String CONTACTS = "contacts";
    private TextView title;
    private View logo_container;
    private LinearLayout parentTitleLayout;
    /**
     * Static so that ParentTopicListFragment and MyStudentAdapter can reach it. It is set in
     * onCreateActionBar and cleared in onDestroy, so it is null before the action bar is inflated.
     */
    private static TextView title_parent;
    private TextView title_child_parent;
    /**
     * Evaluated once, when the class is loaded, from the logged-in user's uid. Row clicks in
     * either student list overwrite it, and back() resets it to the login user's uid.
     * ParentTopicListFragment reads it when it is constructed.
     */
    private static long studentId = App.getInstance(App.getContext()).getLoginUsers().getColUid();
    private PopupWindow mPop_area;
    private PopupWindow mPop_child;
    private ListView mLv_area;
    private ListView mLv_Child;
    private GuideView guideView;
    /**
     * Points at the most recently constructed instance. The BiuListPagerFragment callbacks in
     * onClick reach the host through it, and onDestroy clears it only if it still points at the
     * instance being destroyed.
     */
    private static IndexTabHostFragment tabHost;
    private SharePreferencesUtils sp;
    /**
     * Filled from the first bound child in BindedChildren's response and read by the
     * ParentPersonalFragment constructor. Until that response arrives, the id is 0 and the name
     * and icon are null.
     */
    private static String mStudentIcon;
    private static String mStudentName;
    private static long childStudentIdForTab;
    private ImageView right_left_logo;
    private FrameLayout right_left_layout;
    private TextView badger_actionBar;
    /**
     * Backs the topic-tab picker. Its first row is always the logged-in user, followed by the
     * bound children.
     */
    private MyStudentAdapter myYiChaoStudentAdapter;
    /**
     * Backs the performance-tab picker. It holds only the bound children, with no entry for the
     * logged-in user.
     */
    private MyStudentAdapter myChildStudentAdapter;
    private ViewGroup actionBarView;

    public IndexTabHostFragment() {
        tabHost = this;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // title is set in onCreateActionBar and used below, so the action bar must already be
        // inflated when this runs.
        super.onActivityPrepared(savedInstanceState);
        startBadgeCast();
        MsgConnection.getInstance(getActivity()).addWSListener(this);
        addOnBroadcastRecieverListener(this);
        addTab(INDEX_TAB, getString(R.string.dynamic), R.drawable.icon_dongtai, RecentChatFragment.class);
        addTab(PENGYOUQUAN, getString(com.valdavio.littleant.parent.R.string.formicary), R.drawable.icon_yichao, ParentTopicListFragment.class);
        addTab(PERSONAL, getString(R.string.child_performance), R.drawable.icon_jiaoxuekongjian, ParentPersonalFragment.class);
        addTab(CONTACTS, getString(R.string.lianxiren), R.drawable.icon_yiqun, DetailUserContactsFragment.class);

        // BindedChildrenForTab3 must run first. BindedChildren's response only fills
        // myChildStudentAdapter and the childStudentIdForTab/mStudentName/mStudentIcon fields when
        // that adapter is non-null.
        BindedChildrenForTab3();
        BindedChildren();

        updateBadge();
        updateVideoNum();
        LoginUser user = App.getInstance(getActivity()).getLoginUsers();
        String userName = user.getUserName();
        title.setText(getString(R.string.welcome) + userName + getString(R.string.login_in));

        showGuideView();
    }

    /**
     * Only intents carrying the extra "notify" equal to "notifyMessage" refresh the badges. Other
     * intents on the same action are ignored apart from the superclass handling.
     */
    private BadgeBroadCast badgeBroadCast = new BadgeBroadCast() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String key = intent.getStringExtra("notify");
            if (key != null && key.equals("notifyMessage")) {
                updateBadge();
            }
        }
    };

    /**
     * Unregisters the receiver registered by startBadgeCast. It is called from onDestroy to pair
     * with the registration in onActivityPrepared.
     */
    private void stopBadgeCast() {
        if (badgeBroadCast != null) {
            getActivity().unregisterReceiver(badgeBroadCast);
        }
    }

    private void startBadgeCast() {
        // Listens for the action string "badgeBroadCast" only.
        getActivity().registerReceiver(badgeBroadCast, new IntentFilter("badgeBroadCast"));
    }

    /**
     * 初始化第二个tab
     */
    //已绑定的学生
    private void BindedChildren() {
        //一超的学生列表
        mLv_area = new ListView(getActivity());
        // The login user is added before the request is sent, so index 0 of this list is the
        // parent even when no child is bound.
        myYiChaoStudentAdapter = new MyStudentAdapter();
        mLv_area.setDividerHeight(0);
        mLv_area.setAdapter(myYiChaoStudentAdapter);
        myYiChaoStudentAdapter.add(App.getInstance(getActivity()).getLoginUsers());
        mLv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismissYichaoPopwindow();
                // A row click closes the popup, makes the chosen uid the shared studentId and
                // title, and passes the uid as a string to the topic tab. For example, uid 57
                // calls setIdent("57"). The tab fragment is updated only if it exists and is a
                // TopicListFragment.
                studentId = myYiChaoStudentAdapter.getItem(i).getColUid();
                title_parent.setText(myYiChaoStudentAdapter.getItem(i).getName());
                Fragment fragment = findTabFragment(PENGYOUQUAN);
                if (fragment instanceof TopicListFragment) {
                    ((TopicListFragment) fragment).setIdent("" + myYiChaoStudentAdapter.getItem(i).getColUid());
                }
            }
        });
        //发送请求
        WebService.getInsance(getActivity()).getBindedChildren(new ObjectRequest<Users, QXResponse<List<Users>>>() {
                                                                   @Override
                                                                   public void onErrorResponse(VolleyError error) {
                                                                       super.onErrorResponse(error);
                                                                       dismissLoadingDialog();
                                                                   }

                                                                   @Override
                                                                   public void onResponse(QXResponse<List<Users>> response) {
                                                                       super.onResponse(response);
                                                                       dismissLoadingDialog();
                                                                       // An empty or null result opens a dialog that cannot
                                                                       // be cancelled by touching outside or pressing back.
                                                                       // Its "bound" button opens BoundStudentFragment and
                                                                       // its "cancel_bound" button just dismisses it.
                                                                       if (response.getResult() == null || response.getResult().size() == 0) {
                                                                           //没有绑定的学生
                                                                           final View checkIfBoundView = LayoutInflater.from(getActivity()).inflate(com.valdavio.littleant.parent.R.layout.check_if_bound_layout, null);
                                                                           TextView bound = (TextView) checkIfBoundView.findViewById(com.valdavio.littleant.parent.R.id.bound);
                                                                           final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                                                           alertDialog.setView(checkIfBoundView);
                                                                           alertDialog.setCanceledOnTouchOutside(false);
                                                                           alertDialog.setCancelable(false);
                                                                           alertDialog.show();
                                                                           bound.setOnClickListener(new View.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(View view) {
                                                                                   alertDialog.dismiss();
                                                                                   BoundStudentFragment boundStudentFragment = new BoundStudentFragment();
                                                                                   startFragment(boundStudentFragment);
                                                                               }
                                                                           });

                                                                           TextView cancel_bound = (TextView) checkIfBoundView.findViewById(com.valdavio.littleant.parent.R.id.cancel_bound);
                                                                           cancel_bound.setOnClickListener(new View.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(View view) {
                                                                                   alertDialog.dismiss();
                                                                               }
                                                                           });
                                                                       } else {
                                                                           // Each child is appended to both pickers. The
                                                                           // child-tab fields are set from index 0 on every
                                                                           // pass, so they end up describing the first returned
                                                                           // child. With three children, both lists gain three
                                                                           // rows and the fields are set three times to the
                                                                           // same values.
                                                                           for (int i = 0; i < response.getResult().size(); i++) {
                                                                               myYiChaoStudentAdapter.add(response.getResult().get(i));
                                                                               if (myChildStudentAdapter != null) {
                                                                                   myChildStudentAdapter.add(response.getResult().get(i));
                                                                                   childStudentIdForTab = response.getResult().get(0).getColUid();
                                                                                   mStudentName = response.getResult().get(0).getUserName();
                                                                                   mStudentIcon = response.getResult().get(0).getAvatar();
                                                                               }
                                                                           }
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onRequestStart() {
                                                                       super.onRequestStart();
                                                                       // Paired with dismissLoadingDialog in both
                                                                       // onResponse and onErrorResponse, so the loading
                                                                       // dialog closes whether or not the request succeeds.
                                                                       showLoadingDialog();
                                                                   }

                                                               }, App.getInstance(getActivity()).getLoginUsers().getColUid()
        );
    }


    /**
     * The guide shows only while the boolean under the "yindaoyedongtai"/"dongtai" preference key
     * is false. Each path that dismisses the guide sets it to true.
     */
    private void showGuideView() {
        sp = SharePreferencesUtils.getInstance(getActivity());
        //判断是否是第一次进入应用
        if (!sp.getBoolean("yindaoyedongtai", "dongtai")) {
            // Posted so the guide is built on a later pass of the message queue, after the calls
            // in onActivityPrepared have returned.
            post(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });
        }
    }

    private void showGuide() {
        final View rootView = LayoutInflater.from(getActivity()).inflate(com.valdavio.littleant.parent.R.layout.index_guide_layout, null);
        ImageView imageView = (ImageView) rootView.findViewById(touchvg.core.R.id.image);
        //修改imageview的宽和高
        if (!App.isTablet(getActivity()) && isScreenChange()) {
            LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            vParams.width = 400;
            vParams.height = 280;
            imageView.setLayoutParams(vParams);
        }
        if (!App.isTablet(getActivity()) && !isScreenChange()) {
            LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            vParams.width = 770;
            vParams.height = 770;
            imageView.setLayoutParams(vParams);
        }
        // Highlights the PENGYOUQUAN tab's label with an ellipse, places the custom view above it
        // and dims the rest with the shadow colour. The tab must already exist, which it does
        // because showGuide runs from a post after the addTab calls.
        guideView = GuideView.Builder.newInstance(getActivity())
                .setTargetView(getTabView(PENGYOUQUAN).getmText())
                .setCustomGuideView(rootView)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.ELLIPSE)
                .setBgColor(getResources().getColor(com.valdavio.littleant.parent.R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // guideView is hidden and cleared, so back() no longer consumes the press.
                        guideView.hide();
                        guideView = null;
                        //记录已经不是第一次进入应用
                        SharePreferencesUtils.getInstance(getActivity()).put("yindaoyedongtai", "dongtai", true);

                    }
                })
                .build();
        guideView.show();
    }

    /**
     * 初始化第三个tab
     */
    //已绑定的学生
    private void BindedChildrenForTab3() {
        // This list starts empty. BindedChildren and refreshStudent fill it with bound children
        // only.
        mLv_Child = new ListView(getActivity());
        myChildStudentAdapter = new MyStudentAdapter();
        mLv_Child.setDividerHeight(0);
        mLv_Child.setAdapter(myChildStudentAdapter);
        mLv_Child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismissChildPopwindow();
                // Choosing a child also overwrites the shared static studentId, then passes uid,
                // name and avatar to the performance tab. That only happens if the tab fragment
                // exists and is a PersonalFragmentForParent.
                studentId = myChildStudentAdapter.getItem(i).getColUid();
                title_child_parent.setText(myChildStudentAdapter.getItem(i).getName());
                Fragment fragment = findTabFragment(PERSONAL);
                if (fragment instanceof PersonalFragmentForParent) {
                    ((PersonalFragmentForParent) fragment).setStudentInfo(myChildStudentAdapter.getItem(i).getColUid(), myChildStudentAdapter.getItem(i).getName(), myChildStudentAdapter.getItem(i).getAvatar());
                }
            }
        });
    }

    private void updateVideoNum() {
        // Runs 100 ms later. It reads App's statistics at that time, so a count updated within the
        // delay is still picked up.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The badge is shown only when statistics exist and the video count is non-zero.
                // Otherwise it is hidden.
                TextView badget = (TextView) getTabView(PERSONAL).findViewById(com.valdavio.littleant.parent.R.id.badger);
                if (App.getInstance(getActivity()).getStatistics() != null) {
                    if (App.getInstance(getActivity()).getStatistics().getVideoClassCount() != 0) {
                        badget.setText("" + App.getInstance(getActivity()).getStatistics().getVideoClassCount());
                        badget.setVisibility(View.VISIBLE);
                    } else {
                        badget.setVisibility(View.GONE);
                    }
                } else {
                    badget.setVisibility(View.GONE);
                }
            }
        }, 100);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An "app_launched" message goes out over the shared MsgConnection as soon as the fragment
        // is created, before any view exists.
        MessageProtocol protocol = new MessageProtocol("app_launched");
        MsgConnection.getInstance(getActivity()).send(protocol);
    }

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {

        // Inflates the custom bar and keeps references that later code needs: title
        // (onActivityPrepared, onTabChanged, onReceive), the two title text views (row clicks,
        // onTabChanged, adapters), badger_actionBar (updateBadge) and actionBarView (the anchor
        // for both popups).
        actionBarView = (ViewGroup) inflater.inflate(com.valdavio.littleant.parent.R.layout.tab_host_bar_parent, container, false);
        CircleImageView logo = (CircleImageView) actionBarView.findViewById(com.valdavio.littleant.parent.R.id.logo);
        App.getInstance(getActivity()).getBitmapUtils().display(logo, App.getInstance(getActivity()).getLoginUsers().getAvatar());
        logo_container = actionBarView.findViewById(com.valdavio.littleant.parent.R.id.logo_container);
        right_left_layout = (FrameLayout) actionBarView.findViewById(R.id.right_left_layout);
        right_left_logo = (ImageView) actionBarView.findViewById(com.valdavio.littleant.parent.R.id.right_left_logo);
        badger_actionBar = (TextView) actionBarView.findViewById(R.id.badger_actionBar);
        parentTitleLayout = (LinearLayout) actionBarView.findViewById(com.valdavio.littleant.parent.R.id.parentTitleLayout);
        title_parent = (TextView) actionBarView.findViewById(com.valdavio.littleant.parent.R.id.title_parent);
        title_child_parent = (TextView) actionBarView.findViewById(com.valdavio.littleant.parent.R.id.title_child_parent);
        // Both clickable areas are routed to this fragment's onClick, which tells them apart by
        // view id.
        logo_container.setOnClickListener(this);
        right_left_layout.setOnClickListener(this);
        title = (TextView) actionBarView.findViewById(touchvg.core.R.id.title);
        return actionBarView;
    }

    @Override
    public void onClick(View v) {
        // The logo opens the user's own space. The right area opens the Biu list in an anonymous
        // subclass that refreshes this host's badges both when the list resumes and when it is
        // destroyed. Reading the static tabHost with a null check lets those callbacks run safely
        // after this host is gone.
        if (v.getId() == com.valdavio.littleant.parent.R.id.logo_container) {
            SelfSpaceFragment selfSpaceFragment = new SelfSpaceFragment();
            startFragment(selfSpaceFragment);
        } else if (v.getId() == R.id.right_left_layout) {
            BiuListPagerFragment biuListPagerFragment = new BiuListPagerFragment() {
                @Override
                public void onResume() {
                    super.onResume();
                    if (tabHost != null) {
                        tabHost.updateBadge();
                    }
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    if (tabHost != null) {
                        tabHost.updateBadge();
                    }
                }
            };
            startFragment(biuListPagerFragment);
        }
    }

    @Override
    public void onReceive(JsonProtocol data) {
        // For "command_index_receiver", status "video" refreshes the performance-tab badge right
        // away, using the same rules as updateVideoNum, and "chat" re-reads the message badges.
        // "command_change_name" sets the plain user name as the title, without the welcome prefix
        // and suffix used elsewhere.
        if (data.getCommand().equals("command_index_receiver")) {
            String status = (String) data.get("status");
            if (status.equals("video")) {
                TextView badget = (TextView) getTabView(PERSONAL).findViewById(com.valdavio.littleant.parent.R.id.badger);
                if (App.getInstance(getActivity()).getStatistics() != null) {
                    if (App.getInstance(getActivity()).getStatistics().getVideoClassCount() != 0) {
                        badget.setText("" + App.getInstance(getActivity()).getStatistics().getVideoClassCount());
                        badget.setVisibility(View.VISIBLE);
                    } else {
                        badget.setVisibility(View.GONE);
                    }
                } else {
                    badget.setVisibility(View.GONE);
                }
            } else if (status.equals("chat")) {
                updateBadge();
            }

        } else if (data.getCommand().equals("command_change_name")) {
            String userName = (String) data.get("userName");
            title.setText(userName);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == com.valdavio.littleant.parent.R.id.menu_baiye) {
            // Both menu items capture the current tab content as a bitmap saved under a fresh
            // random UUID. "menu_baiye" opens NotesFragment with true at once. "menu_dangqianye"
            // opens it with false only if a file named "<uuid>.jpg" exists in App's save folder.
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mContentContainer), uuid);
            startFragment(new NotesFragment(uuid, true));
            return true;

        } else if (item.getItemId() == com.valdavio.littleant.parent.R.id.menu_dangqianye) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mContentContainer), uuid);
            if (new File(App.getSaveFolder(), uuid + ".jpg").exists()) {
                startFragment(new NotesFragment(uuid, false));
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onTabChanged(final String tabId) {
        // The topic and performance tabs swap the single welcome title for the student title
        // layout, showing title_parent on the topic tab and title_child_parent on the performance
        // tab. Other tabs restore the welcome text.
        if (tabId.equals(PENGYOUQUAN) || tabId.equals(PERSONAL)) {
            title.setVisibility(View.GONE);
            parentTitleLayout.setVisibility(View.VISIBLE);
            // An empty topic title falls back to row 0 of the topic list, which is the logged-in
            // user added in BindedChildren.
            if ("".equals(title_parent.getText().toString())) {
                title_parent.setText(myYiChaoStudentAdapter.getItem(0).getUserName());
            }
            if (tabId.equals(PENGYOUQUAN)) {
                title_child_parent.setVisibility(View.GONE);
                title_parent.setVisibility(View.VISIBLE);
            } else {
                title_child_parent.setVisibility(View.VISIBLE);
                title_parent.setVisibility(View.GONE);
            }
            // Without bound children, the performance title shows the same welcome text as the
            // plain title. Otherwise an empty title takes the first child's user name.
            if (myChildStudentAdapter.getDatas() == null || myChildStudentAdapter.getDatas().size() == 0) {
                //没有绑定的学生就把自己的名字显示
                title_child_parent.setText(getString(R.string.welcome) + App.getInstance(getActivity()).getLoginUsers().getUserName() + getString(R.string.login_in));
            } else {
                if ("".equals(title_child_parent.getText().toString())) {
                    title_child_parent.setText(myChildStudentAdapter.getItem(0).getUserName());
                }
            }
            // The click listener is replaced on every tab change and captures that tab's id.
            // Tapping the title therefore re-fetches the children and opens the picker that
            // belongs to the visible tab.
            parentTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabId.equals(PENGYOUQUAN)) {
                        refreshStudent(v, true);
                    } else {
                        refreshStudent(v, false);
                    }
                }
            });
        } else {
            parentTitleLayout.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            LoginUser u = App.getInstance(getActivity()).getLoginUsers();
            String n = u.getUserName();
            title.setText(getString(R.string.welcome) + n + getString(R.string.login_in));
        }
    }

    /**
     * Reloads the bound children before each popup is shown. An empty or null result leaves both
     * lists untouched and shows a toast instead of a popup.
     */
    public void refreshStudent(final View v, final boolean isYiChao) {
        WebService.getInsance(getActivity()).getBindedChildren(new ObjectRequest<Users, QXResponse<List<Users>>>() {
                                                                   @Override
                                                                   public void onErrorResponse(VolleyError error) {
                                                                       super.onErrorResponse(error);
                                                                       dismissLoadingDialog();
                                                                   }

                                                                   @Override
                                                                   public void onResponse(QXResponse<List<Users>> response) {
                                                                       super.onResponse(response);
                                                                       dismissLoadingDialog();
                                                                       //给第二个tab上的列表设置数据
                                                                       if (response.getResult() == null || response.getResult().size() == 0) {
                                                                           ToastUtils.getInstance(getActivity()).show(getString(R.string.students_can_be_switched_to_bind_students));
                                                                       } else {
                                                                           // Both lists are rebuilt from scratch. The topic
                                                                           // list gets the login user first again, then every
                                                                           // child; the child list gets the children only. With
                                                                           // two children, the lists hold 3 and 2 rows.
                                                                           myYiChaoStudentAdapter.clear();
                                                                           myChildStudentAdapter.clear();
                                                                           myYiChaoStudentAdapter.add(App.getInstance(getActivity()).getLoginUsers());
                                                                           for (int i = 0; i < response.getResult().size(); i++) {
                                                                               myYiChaoStudentAdapter.add(response.getResult().get(i));
                                                                               //给第三个tab上的列表设置数据
                                                                               myChildStudentAdapter.add(response.getResult().get(i));
                                                                           }
                                                                           if (isYiChao) {
                                                                               showPoparea(v);
                                                                           } else {
                                                                               showChildPoparea(v);
                                                                           }
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onRequestStart() {
                                                                       super.onRequestStart();
                                                                       showLoadingDialog();
                                                                   }

                                                               }, App.getInstance(getActivity()).getLoginUsers().getColUid()
        );
    }


    /**
     * Of the socket callbacks, only onReceive does anything. Messages, warnings, errors, closes
     * and connects leave this screen unchanged.
     */
    @Override
    public void onMessage(JsonProtocol protocol) {
    }

    @Override
    public void onWarn(String msg) {
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean isFirst) {
    }

    /**
     * Contacts tab with a header of group, class, friends and public-account entries. Its back()
     * returns false, so a back press is never consumed here.
     */
    @SuppressLint("ValidFragment")
    public static class DetailUserContactsFragment extends LayerContactsFragment {
        LinearLayout headerLayout;

        @Override
        public boolean hasHeaderView() {
            return true;
        }

        @Override
        public boolean back() {
            return false;
        }


        @Override
        protected void onItemClick(int position, ShareUser shareUser) {

            // Type 0 entries open by user type: "SGZH" opens a public-account chat, "TEAC" a
            // teacher space, "STUD" a student space, and "SGZH_WEB" a web page at
            // PHONE_SERVICE_ROOT/gongzhonghao/show/<user uid>/<login uid>. For example, uid 12
            // viewed by login uid 34 ends in /12/34. Any other type opens a plain chat. Type 1
            // opens the group chat, and other types do nothing.
            if (shareUser.getType() == 0) {
                Users users = shareUser.getUser();

                if (users != null) {
                    if (users.getColUtype().equals("SGZH")) {
                        startFragment(new PublicUserChatFragment(users));
                    } else if (users.getColUtype().equals("TEAC")) {
                        startFragment(new MySelfSpaceFragment(users, true));
                    } else if (users.getColUtype().equals("STUD")) {
                        startFragment(new StudentSelfSpaceFragment(users, true));
                    } else if (users.getColUtype().equals("SGZH_WEB")) {
                        startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show" + "/" + users.getColUid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                    } else {
                        startFragment(new UserChatFragment(users));
                    }
                }
            } else if (shareUser.getType() == 1) {
                ChatGroup group = shareUser.getChatGroup();
                if (group != null) {
                    startFragment(new UserChatFragment(group));
                }
            }
        }

        @Override
        public View onCreateHeaderView() {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.index_header_layout, null);
            LinearLayout frameWorkLayout = (LinearLayout) view.findViewById(R.id.frameWorkLayout);
            LinearLayout groupLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.parent.R.id.groupLayout);
            TextView title = (TextView) view.findViewById(touchvg.core.R.id.title);
            View lineView = view.findViewById(com.valdavio.littleant.parent.R.id.lineView);
            LinearLayout clazzLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.parent.R.id.clazzLayout);
            LinearLayout contactsLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.parent.R.id.contactsLayout);
            // headerLayout is assigned before initHeaderView, because that method's response
            // callback fills this layout.
            headerLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.parent.R.id.headerLayout);
            initHeaderView();
            lineView.setVisibility(View.VISIBLE);
            // The framework entry and the divider both end up hidden. Only the group, class,
            // friends and public-account header areas remain visible.
            frameWorkLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            TextView tv_my_clazz = (TextView) view.findViewById(R.id.tv_my_clazz);
            tv_my_clazz.setText("学生班级");
            clazzLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class and friends entries open anonymous subclasses that turn on their
                    // action bar and return a fixed title string.
                    startFragment(new SelectClazzContactFragment(null) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "学生班级";
                        }
                    });
                }
            });
            contactsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(new ContactNewFragment() {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "我的好友";
                        }
                    });
                }
            });

            title.setText(ResUtils.getString(R.string.Group_chat));
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the soft keyboard is posted, so it runs after the group chat
                    // fragment has been started below.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.closeSoftKeyboard(getActivity());
                        }
                    });
                    SelfGroupChatFragment groupChatFragment = new SelfGroupChatFragment();
                    startFragment(groupChatFragment);
                }
            });
            return view;
        }

        public void getBoundedStudent2getClazz() {
            //发送请求
            WebService.getInsance(getActivity()).getBindedChildren(new ObjectRequest<Users, QXResponse<List<Users>>>() {
                                                                       @Override
                                                                       public void onErrorResponse(VolleyError error) {
                                                                           super.onErrorResponse(error);
                                                                           dismissLoadingDialog();
                                                                       }

                                                                       @Override
                                                                       public void onResponse(QXResponse<List<Users>> response) {
                                                                           super.onResponse(response);
                                                                           dismissLoadingDialog();
                                                                           // An empty or null result only shows the "bind
                                                                           // students" toast.
                                                                           if (response.getResult() == null || response.getResult().size() == 0) {
                                                                               ToastUtils.getInstance(getActivity()).show(getString(R.string.students_can_be_switched_to_bind_students));
                                                                           } else {
                                                                               List<Users> users = response.getResult();
                                                                           }
                                                                       }

                                                                       @Override
                                                                       public void onRequestStart() {
                                                                           super.onRequestStart();
                                                                           showLoadingDialog();
                                                                       }

                                                                   }, App.getInstance(getActivity()).getLoginUsers().getColUid()
            );

        }


        @Override
        public void refreshHeaderView() {
            initHeaderView();
        }

        private void initHeaderView() {
            // Fetches the public accounts for the login uid, passed as a string. A non-empty
            // result replaces all header views with one ContactHeaderView per non-null user. An
            // empty or null result keeps the current header views.
            WebService.getInsance(getActivity()).getGongZhongHaoUsers(new ObjectRequest<Users, QXResponse<List<Users>>>() {
                @Override
                public void onResponse(QXResponse<List<Users>> response) {
                    super.onResponse(response);
                    if (response.getResult() != null && response.getResult().size() != 0) {
                        List<Users> users = response.getResult();
                        headerLayout.removeAllViews();
                        for (int i = 0; i < users.size(); i++) {
                            final Users user = users.get(i);
                            if (users.get(i) != null) {
                                ContactHeaderView header = new ContactHeaderView(getActivity());
                                header.setAvatar(users.get(i).getAvatar());
                                header.setTitle(users.get(i).getName());
                                headerLayout.addView(header);
                                header.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the same routing as onItemClick, except that the
                                        // teacher and student spaces are opened without the extra
                                        // true argument.
                                        if (user.getColUtype().equals("SGZH")) {
                                            startFragment(new PublicUserChatFragment(user));
                                        } else if (user.getColUtype().equals("TEAC")) {
                                            startFragment(new MySelfSpaceFragment(user));
                                        } else if (user.getColUtype().equals("STUD")) {
                                            startFragment(new StudentSelfSpaceFragment(user));
                                        } else if (user.getColUtype().equals("SGZH_WEB")) {
                                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show" + "/" + user.getColUid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                                        } else {
                                            startFragment(new UserChatFragment(user));

                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
        }
    }

    public static class ParentTopicListFragment extends TopicListFragment {
        public ParentTopicListFragment() {
            // The id and the title view are read from IndexTabHostFragment's statics when the tab
            // fragment is constructed. A later change to studentId reaches an existing fragment
            // only through setIdent.
            super("" + IndexTabHostFragment.studentId, IndexTabHostFragment.title_parent);
        }
    }

    public static class ParentPersonalFragment extends PersonalFragmentForParent {
        public ParentPersonalFragment() {
            // Takes the first bound child's id, name and avatar as they are at construction time:
            // 0, null and null if BindedChildren's response has not arrived yet.
            super(IndexTabHostFragment.childStudentIdForTab, IndexTabHostFragment.mStudentName, IndexTabHostFragment.mStudentIcon);
        }
    }

    public void showPoparea(View v) {
        if (App.isTablet(getActivity())) {
            // The popup is as wide as this fragment's root view and as tall as its rows, and it
            // drops down from the action bar rather than from v. Being focusable with a non-null
            // background lets an outside touch or back press close it.
            mPop_area = new PopupWindow(mLv_area, getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            if (!isScreenChange()) {
                mPop_area = new PopupWindow(mLv_area, getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                mPop_area = new PopupWindow(mLv_area, getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        mPop_area.setTouchable(true);
        mPop_area.setFocusable(true);
        mPop_area.setBackgroundDrawable(new ColorDrawable());
        mPop_area.showAsDropDown(actionBarView);
    }

    public void showChildPoparea(View v) {
        if (App.isTablet(getActivity())) {
            // Same sizing and anchoring as showPoparea, but for the child list. Each call builds a
            // new PopupWindow and replaces the previous reference.
            mPop_child = new PopupWindow(mLv_Child, getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            if (!isScreenChange()) {
                mPop_child = new PopupWindow(mLv_Child, getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                mPop_child = new PopupWindow(mLv_Child, getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        mPop_child.setTouchable(true);
        mPop_child.setFocusable(true);
        mPop_child.setBackgroundDrawable(new ColorDrawable());
        mPop_child.showAsDropDown(actionBarView);
    }


    /**
     * Inner, not static, because getView reads the outer title views and compares itself with
     * myChildStudentAdapter to decide which title marks the selected row.
     */
    public class MyStudentAdapter extends EXBaseAdapter<Users> {
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.parent.R.layout.parent_title_layout, parent, false);
                viewHolder.userName = (TextView) convertView.findViewById(com.valdavio.littleant.parent.R.id.tv_pulldown);
                viewHolder.cb_check = (CheckBox) convertView.findViewById(com.valdavio.littleant.parent.R.id.cb_check);
                // The checkbox stays checked. Only its visibility changes below, so it acts as a
                // selection mark rather than a toggle.
                viewHolder.cb_check.setChecked(true);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.userName.setText(getItem(position).getName());
            // Each list compares against its own tab's title. A row shows the check when that
            // title text equals the row's name.
            TextView selectedTitle = this == myChildStudentAdapter ? title_child_parent : title_parent;
            viewHolder.cb_check.setVisibility(selectedTitle.getText().toString().equals(getItem(position).getName()) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        public class ViewHolder {
            TextView userName;
            CheckBox cb_check;
        }
    }

    @Override
    public boolean back() {
        // Every back press first resets studentId to the login user's uid, including the press
        // that only closes the guide. If the guide is showing, that press just hides it, records
        // the preference and is consumed.
        studentId = App.getInstance(getActivity()).getLoginUsers().getColUid();
        if (guideView != null) {
            guideView.hide();
            guideView = null;
            SharePreferencesUtils.getInstance(getActivity()).put("yindaoyedongtai", "dongtai", true);

            return true;
        }
        return super.back();
    }

    /**
     * 判断横屏还是竖屏
     */
    @Override
    public boolean isScreenChange() {

        Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Orientations other than landscape or portrait, such as undefined, also return false, so
        // every caller treats them as portrait.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏显示
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏显示
            return false;
        }
        return false;
    }

    private void dismissYichaoPopwindow() {
        // Safe to call before any popup has been created. The check skips both a null reference
        // and a popup that is already closed.
        if (mPop_area != null && mPop_area.isShowing()) {
            mPop_area.dismiss();
        }
    }

    private void dismissChildPopwindow() {
        if (mPop_child != null && mPop_child.isShowing()) {
            mPop_child.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, the socket listener and the broadcast listener added in
        // onActivityPrepared. Statics are cleared only if tabHost still points to this instance,
        // so destroying an older instance after a newer one was constructed keeps the newer one's
        // references.
        super.onDestroy();
        stopBadgeCast();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
        removeOnBroadcastRecieverListener(this);
        if (tabHost == this) {
            tabHost = null;
            title_parent = null;
        }
    }

    private void updateBadge() {
        // After 100 ms, the first tab's badge shows SaveBadgeUtils' message count and the
        // action-bar badge shows the Biu count. A count of 3 shows "3"; 0 or less hides the badge.
        postDelayed(new Runnable() {
            @SuppressWarnings("ResourceType")
            @Override
            public void run() {
                TextView badge = (TextView) getTabView(INDEX_TAB).findViewById(com.valdavio.littleant.parent.R.id.badger);
                if (SaveBadgeUtils.getInstance(getActivity()).getBadgeCount() > 0) {

                    Log.d("xgw2", "count:::" + SaveBadgeUtils.getInstance(getActivity()).getBadgeCount());
                    badge.setText("" + SaveBadgeUtils.getInstance(getActivity()).getBadgeCount());
                    badge.setVisibility(View.VISIBLE);

                } else {
                    badge.setVisibility(View.GONE);
                }

                if (SaveBadgeUtils.getInstance(getActivity()).getBiuBadgeCount() > 0) {
                    badger_actionBar.setText("" + SaveBadgeUtils.getInstance(getActivity()).getBiuBadgeCount());
                    badger_actionBar.setVisibility(View.VISIBLE);
                } else {
                    badger_actionBar.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation drops the guide and marks it as seen, so it is
        // not rebuilt with the old size.
        if (guideView != null) {
            guideView.hide();
            guideView = null;
            //记录已经不是第一次进入应用
            SharePreferencesUtils.getInstance(getActivity()).put("yindaoyedongtai", "dongtai", true);
        }
    }
}
