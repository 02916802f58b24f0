/*
 * Builds a swipe-to-refresh personal page for one Users and keeps it in step with the server.
 * onActivityPrepared turns on the spinner, starts a contacts check that sets isFriend and isInit,
 * and calls init. For another user, init asks whether the logged-in user follows them; on every
 * call it fetches the personal-center data through initTeacherInfo and shows or hides the rows
 * that fit an own or a foreign page. initTeacherInfo fills the profile fields and then blurs the
 * avatar into the header background. onClick sends each row to a new fragment or activity, sends
 * follow and unfollow requests, and opens the introduction editor, whose replies update the same
 * views.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.PersonalCenter;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.BlurUtil;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.RenderscriptUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.keyboard.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal page for one Users. It shows the owner's own entries (settings, wallet, downloads,
 * notes, mistakes) when the shown colUid equals the logged-in user's, and follow and message
 * controls otherwise. Lint is silenced because the app builds the fragment through the constructors
 * that take the user; they keep it in the arguments, which a re-created fragment reads back.
 */
@SuppressLint("ValidFragment")
public class StudentSelfSpaceFragment extends BaseFragment implements OnClickListener {
    private TextView userName;
    private TextView myCardText;
    private TextView jifenNum;
    private TextView jifenName;
    private LinearLayout shezhiLayout;
    private LinearLayout xuexiguijiLayout;
    private TextView school;
    private TextView kemu;
    private TextView grade;
    private TextView jianjieText;
    private ImageView guanzhuImage;
    private TextView guanzhuTypeText;
    private ImageView changeJianJie;
    private LinearLayout isGuanZhu;
    private LinearLayout shoucangLayout;
    private LinearLayout notesLayout;
    private ImageView userAvatar;
    private LinearLayout cuoTiLayout;
    /**
     * Holds the latest non-null PersonalCenter result; it is set only in initTeacherInfo's
     * onResponse and read there to fill the profile fields.
     */
    private PersonalCenter teachers;
    /**
     * The user whose page is shown, taken from a constructor or from the arguments in onCreate;
     * every request and title here keys on its colUid.
     */
    private Users users;
    private TextView topicText;
    private LinearLayout topicLayout;
    private RelativeLayout layout;
    private TextView guanzhuTextView;
    private LinearLayout guanzhuLayout;
    private TextView xuexiguijiText;
    private LinearLayout selfLayout;
    private LinearLayout userLayout;
    private LinearLayout qianbaoLayout;
    private TextView selfShouCangText;
    private RelativeLayout allLayout;
    /**
     * Read back from the arguments in onCreate, and consulted only when isFriend is false.
     */
    private boolean isCanSend;//是否能发送消息
    /**
     * Turns true once the contacts reply arrives, whether or not it contains this user. Until then
     * the message row only shows a wait toast. Only onResponse sets it, so a failed contacts
     * request leaves it false.
     */
    private boolean isInit = false;
    /**
     * Set true when any contact's colUid matches the shown user. Nothing in this class sets it
     * back to false.
     */
    private boolean isFriend = false;
    private LinearLayout selfShoucanglayout;
    private LinearLayout downloadLayout;

    /**
     * Separators that init hides on another user's page.
     */
    private View line1, line2;

    private ImageView imGuanzhu;
    /**
     * Its text also serves as the follow state: onClick compares it with already_concern to choose
     * between follow and unfollow.
     */
    private TextView tvGuanzhu;
    private LinearLayout llguanzhulayout;
    private LinearLayout messgeLayout;
    /**
     * Separator beside the message row, hidden together with it on the owner's page.
     */
    private View msgLine;

    /**
     * Each reply in init and initTeacherInfo turns the spinner off, so whichever answers first
     * stops it.
     */
    private ExSwipeRefreshLayout refreshLayout;

    /**
     * No-argument constructor used when the framework re-creates the fragment; onCreate then
     * restores users and isCanSend from the arguments.
     */
    public StudentSelfSpaceFragment() {
    }

    /**
     * Puts the user in the arguments but no isCanSend, so the value read back later is
     * getBoolean's default of false.
     */
    public StudentSelfSpaceFragment(Users users) {
        this.users = users;
        Bundle args = new Bundle();
        args.putSerializable("users", users);
        setArguments(args);
    }

    /**
     * Keeps both the user and the messaging flag in the arguments, so both survive re-creation.
     */
    public StudentSelfSpaceFragment(Users users, boolean isCanSend) {
        this.users = users;
        this.isCanSend = isCanSend;
        Bundle args = new Bundle();
        args.putSerializable("users", users);
        args.putBoolean("isCanSend", isCanSend);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over the constructor-set fields. A missing "isCanSend" key reads as false,
        // so a fragment built with the one-argument constructor never lets a non-friend open a
        // chat.
        if (getArguments() != null) {
            users = (Users) getArguments().getSerializable("users");
            isCanSend = getArguments().getBoolean("isCanSend");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the layout and looks up every view that init, initTeacherInfo and onClick touch
        // later; the view fields are null until this runs.
        View mainView = inflater.inflate(R.layout.student_new_space_layout, container, false);
        layout = (RelativeLayout) mainView.findViewById(R.id.layout);
        allLayout = (RelativeLayout) mainView.findViewById(R.id.allLayout);
        userLayout = (LinearLayout) mainView.findViewById(R.id.userLayout);
        downloadLayout = (LinearLayout) mainView.findViewById(R.id.downloadLayout);
        userAvatar = (ImageView) mainView.findViewById(R.id.userAvatar);
        userName = (TextView) mainView.findViewById(R.id.userName);
        myCardText = (TextView) mainView.findViewById(R.id.myCardText);
        jifenNum = (TextView) mainView.findViewById(R.id.jifenNum);
        jifenName = (TextView) mainView.findViewById(R.id.jifenName);
        selfLayout = (LinearLayout) mainView.findViewById(R.id.selfLayout);
        topicLayout = (LinearLayout) mainView.findViewById(R.id.topicLayout);
        qianbaoLayout = (LinearLayout) mainView.findViewById(R.id.qianbaoLayout);
        shoucangLayout = (LinearLayout) mainView.findViewById(R.id.shoucangLayout);
        notesLayout = (LinearLayout) mainView.findViewById(R.id.notesLayout);
        cuoTiLayout = (LinearLayout) mainView.findViewById(R.id.cuoTiLayout);
        school = (TextView) mainView.findViewById(R.id.school);
        topicText = (TextView) mainView.findViewById(R.id.topicText);
        kemu = (TextView) mainView.findViewById(R.id.kemu);
        grade = (TextView) mainView.findViewById(R.id.grade);
        jianjieText = (TextView) mainView.findViewById(R.id.jianjieText);
        guanzhuImage = (ImageView) mainView.findViewById(R.id.guanzhuImage);
        guanzhuTypeText = (TextView) mainView.findViewById(R.id.guanzhuTypeText);
        changeJianJie = (ImageView) mainView.findViewById(R.id.changeJianJie);
        isGuanZhu = (LinearLayout) mainView.findViewById(R.id.isGuanZhu);
        selfShoucanglayout = (LinearLayout) mainView.findViewById(R.id.selfShoucanglayout);
        guanzhuLayout = (LinearLayout) mainView.findViewById(R.id.guanzhuLayout);
        guanzhuTextView = (TextView) mainView.findViewById(R.id.guanzhuTextView);
        xuexiguijiLayout = (LinearLayout) mainView.findViewById(R.id.xuexiguijiLayout);
        xuexiguijiText = (TextView) mainView.findViewById(R.id.xuexiguijiText);
        selfShouCangText = (TextView) mainView.findViewById(R.id.selfShouCangText);
        shezhiLayout = (LinearLayout) mainView.findViewById(R.id.shezhiLayout);
        messgeLayout = (LinearLayout) mainView.findViewById(R.id.ll_messgelayout);
        llguanzhulayout = (LinearLayout) mainView.findViewById(R.id.ll_guanzhu_layout);
        msgLine = mainView.findViewById(R.id.msg_line);

        line1 = mainView.findViewById(R.id.line1);
        line2 = mainView.findViewById(R.id.line2);

        imGuanzhu = (ImageView) mainView.findViewById(R.id.im_guanzhu);
        tvGuanzhu = (TextView) mainView.findViewById(R.id.et_guanzhu);

        refreshLayout = (ExSwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);

        // A pull only calls init, which repeats the follow check and the profile fetch; the
        // contacts check in isFriend runs once, from onActivityPrepared.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                init();
            }
        });

        // Every tappable row uses this fragment as its listener, and onClick tells them apart by
        // identity.
        llguanzhulayout.setOnClickListener(this);
        messgeLayout.setOnClickListener(this);
        guanzhuLayout.setOnClickListener(this);
        shoucangLayout.setOnClickListener(this);
        notesLayout.setOnClickListener(this);
        selfShoucanglayout.setOnClickListener(this);
        shezhiLayout.setOnClickListener(this);
        xuexiguijiLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        cuoTiLayout.setOnClickListener(this);
        isGuanZhu.setOnClickListener(this);
        changeJianJie.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        qianbaoLayout.setOnClickListener(this);
        // The score number and the level name both open the same grade page.
        jifenNum.setOnClickListener(this);
        jifenName.setOnClickListener(this);

        Log.d("xgw2", "学生");
        return mainView;
    }

    /**
     * Fetches the logged-in user's contacts and scans the whole list for the shown colUid. With a
     * null or empty list, isFriend keeps its value and isInit still turns true.
     */
    public void isFriend() {
        BusinessService.getInstance(getActivity()).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                super.onResponse(response);
                List<Users> list = response.getResult();
                if (list != null && list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Compares each contact with the shown user. The loop has no break, so it
                        // visits every entry even after a match.
                        if (list.get(i).getColUid() == users.getColUid()) {
                            isFriend = true;
                        }
                    }
                }

                isInit = true;

            }
        });

    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The spinner is shown before the asynchronous requests start, and their replies hide it.
        refreshLayout.setRefreshing(true);
        // isFriend and init both return before their replies arrive, so the message row may be
        // tapped while isInit is still false.
        isFriend();
        init();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        // Another user's page gets a title made from their user name, the R.string.de connector
        // and personal_center. The owner's page gets personal_center alone.
        if (App.getInstance(getActivity()).getLoginUsers().getColUid() != users.getColUid()) {
            return users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.personal_center);

        } else {
            return ResUtils.getString(R.string.personal_center);
        }
    }

    /**
     * For another user this sends two requests (isFollow and the profile), and for the owner only
     * the profile request. The row visibility below is set at once, before either reply.
     */
    private void init() {

        if (App.getInstance(getActivity()).getLoginUsers().getColUid() != users.getColUid()) {
            // Sends the logged-in colUid and then the shown colUid, both as strings.
            WebService.getInsance(getActivity()).isFollow(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    refreshLayout.setRefreshing(false);
                    // A true result shows the followed icon and already_concern, which is the text
                    // onClick later checks to decide to unfollow.
                    if (response.getResult()) {
                        imGuanzhu.setImageResource(R.drawable.icon_yiguanzhu);
                        tvGuanzhu.setText(ResUtils.getString(R.string.already_concern));
                    } else {
                        imGuanzhu.setImageResource(R.drawable.icon_weiguanzhu);
                        tvGuanzhu.setText(ResUtils.getString(R.string.click_attention));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // On failure the follow controls keep whatever icon and text they had before.
                    refreshLayout.setRefreshing(false);

                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.error_getting_student_information));
                }
            }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + users.getColUid());

        }


        // Called on each refresh, so the profile fields are fetched and rewritten every time.
        initTeacherInfo();
        // The owner's page shows settings, downloads and the introduction editor, and hides the
        // follow and message controls. The wallet row shows only when isHanWangType is false.
        if (users.getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
            myCardText.setText(ResUtils.getString(R.string.my_business_card));
            selfShoucanglayout.setVisibility(View.GONE);
            selfShouCangText.setText(ResUtils.getString(R.string.my_collection));
            guanzhuTextView.setText(ResUtils.getString(R.string.my_attention));
            xuexiguijiText.setText(ResUtils.getString(R.string.my_learning_track));
            isGuanZhu.setVisibility(View.GONE);
            shezhiLayout.setVisibility(View.VISIBLE);
            changeJianJie.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
            // The topic row label is a hard-coded Chinese string chosen by isHanWangType, not a
            // string resource.
            if (BaseActivity.isHanWangType(getActivity())) {
                topicText.setText("我的朋友圈");
            } else {
                topicText.setText("我的蚁巢");
            }

            if (BaseActivity.isHanWangType(getActivity())) {
                qianbaoLayout.setVisibility(View.GONE);

            } else {
                qianbaoLayout.setVisibility(View.VISIBLE);
            }

            messgeLayout.setVisibility(View.GONE);
            llguanzhulayout.setVisibility(View.GONE);
            msgLine.setVisibility(View.GONE);

        } else {
            // Another user's page hides the private rows: settings, collection, notes, mistakes,
            // downloads and wallet.
            shezhiLayout.setVisibility(View.GONE);
            shoucangLayout.setVisibility(View.GONE);
            notesLayout.setVisibility(View.GONE);
            cuoTiLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            qianbaoLayout.setVisibility(View.GONE);

            if (BaseActivity.isHanWangType(getActivity())) {
                // Prefixes the shown user's getName to the hard-coded suffix. The labels below use
                // getUserName instead.
                topicText.setText(users.getName() + "的朋友圈");

            } else {
                topicText.setText(users.getName() + "的蚁巢");
            }

            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            // Each label joins the user name, the R.string.de connector and a resource noun.
            selfShouCangText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.collection));
            guanzhuTextView.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.follow));
            xuexiguijiText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.learning_trajectory));
            changeJianJie.setVisibility(View.GONE);

            selfShoucanglayout.setVisibility(View.VISIBLE);
            myCardText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.business_card));
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch matches the tapped view by reference against the fields filled in
        // onCreateContentView; a view not listed does nothing.
        if (v == guanzhuLayout) {
            // An anonymous subclass overrides only the title, switching between the shown user's
            // name plus follow and my_attention.
            BaseFragment fragment = new AttentionTeacherFragment(users) {
                @Override
                public String getTitle(Context context) {
                    if (App.getInstance(getActivity()).getLoginUsers().getColUid() != StudentSelfSpaceFragment.this.users.getColUid()) {
                        return StudentSelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.follow);

                    } else {
                        return ResUtils.getString(R.string.my_attention);
                    }
                }

            };
            startFragment(fragment);
        } else if (v == shoucangLayout) {//我的收藏
            // Collection page for the shown user. The row is hidden on other users' pages, so this
            // branch runs only for the owner.
            startFragment(new CollectFragment(users) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    if (App.getInstance(getActivity()).getLoginUsers().getColUid() != StudentSelfSpaceFragment.this.users.getColUid()) {
                        return StudentSelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.collection);

                    } else {
                        return ResUtils.getString(R.string.my_collection);
                    }
                }
            });
        } else if (v == notesLayout) {//我的笔记
            // Opens the notes list for the shown colUid with isShowDelete returning true. The
            // notes row is hidden on other users' pages, so this runs only for the owner.
            startFragment(new StudentNotesCategoryListFragment(users.getColUid()) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    if (App.getInstance(getActivity()).getLoginUsers().getColUid() != StudentSelfSpaceFragment.this.users.getColUid()) {
                        return StudentSelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.note);

                    } else {
                        return ResUtils.getString(R.string.my_notes);
                    }
                }

                @Override
                protected boolean isShowDelete() {
                    return true;
                }
            });
        } else if (v == selfShoucanglayout) {//其它学生的收藏

            // Shown only on another user's page; it opens the same CollectFragment as
            // shoucangLayout, with the same title rule.
            startFragment(new CollectFragment(users) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    if (App.getInstance(getActivity()).getLoginUsers().getColUid() != StudentSelfSpaceFragment.this.users.getColUid()) {
                        return StudentSelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.collection);

                    } else {
                        return ResUtils.getString(R.string.my_collection);
                    }
                }
            });
        } else if (v == shezhiLayout) {//设置页面
            // Settings opens with no user, so it always concerns the logged-in account.
            startFragment(new StudentSettingFragment());
        } else if (v == xuexiguijiLayout) {
            // The web page address is App.PHONE_SERVICE_ROOT, then "/user/studytrack/", then the
            // shown colUid.
            BaseFragment base_f = new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/studytrack/" + users.getColUid());
            startFragment(base_f);
        } else if (v == cuoTiLayout) {
            // The mistakes schedule is built for the shown colUid, and an action bar is forced on.
            startFragment(new TeachScheduleFragmentForWrongSubjects(users.getColUid()) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (v == changeJianJie) {
            showChangeNameDialog();

        } else if (v == messgeLayout) {
            //点击发消息
            if (isInit) {
                // Once the contacts reply is in, a chat opens when the user is a contact or when
                // the caller passed isCanSend true. For example, isInit true, isFriend false and
                // isCanSend false gives the not-a-friend toast.
                if (isFriend) {
                    startFragment(new UserChatFragment(users));
                } else {
                    if (isCanSend) {
                        startFragment(new UserChatFragment(users));
                    } else {
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.is_not_friend_cant_message));
                    }
                }
            } else {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.is_not_init_finish_tips_friend));
            }
        } else if (v == llguanzhulayout) {
            // The follow state is read back from the label text, so the already_concern text set
            // in init and in these callbacks must match exactly for unfollow to be chosen.
            if (tvGuanzhu.getText().toString().equals(ResUtils.getString(R.string.already_concern))) {
                //发请求取消关注
                WebService.getInsance(getActivity()).unFollow(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        if (response.getResult()) {
                            imGuanzhu.setImageResource(R.drawable.icon_weiguanzhu);
                            tvGuanzhu.setText(ResUtils.getString(R.string.click_attention));
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.cancel_attention_success));

                        }
                    }
                }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + users.getColUid());


            } else {
                //发请求关注
                WebService.getInsance(getActivity()).follow(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        if (response.getResult()) {
                            imGuanzhu.setImageResource(R.drawable.icon_yiguanzhu);
                            tvGuanzhu.setText(ResUtils.getString(R.string.already_concern));
                            ToastUtils.getInstance(getActivity()).show("关注成功");
                        } else {
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.attention_to_failure));
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                    }
                }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + users.getColUid());
            }
        } else if (v == qianbaoLayout) {
            //钱包
            startFragment(new SelfWalletFragment());

        } else if (v == jifenNum || v == jifenName) {
            //积分规则
            startFragment(new GradeFragment(users));

        } else if (v == topicLayout) {
            // An anonymous TopicListFragment replaces requestData to load the shown user's topics
            // one page at a time. It also returns false from hasPublish, and its title follows the
            // same hard-coded naming as the topic row label.
            TopicListFragment topicListFragment = new TopicListFragment() {
                @Override
                protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> objectRequest, Pagination pagination) {
                    // Passes the shown colUid and the current page number, both as strings, so
                    // each page the list asks for is fetched for this user only.
                    WebService.getInsance(getActivity()).getTopicsByUserId(objectRequest, "" + StudentSelfSpaceFragment.this.users.getColUid(), "" + pagination.getPageNo());
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                protected boolean hasPublish() {
                    return false;
                }

                @Override
                public String getTitle(Context context) {
                    if (BaseActivity.isHanWangType(context)) {
                        if (StudentSelfSpaceFragment.this.users.getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                            return "我的朋友圈";
                        } else {
                            return StudentSelfSpaceFragment.this.users.getUserName() + "的朋友圈";
                        }
                    } else {
                        if (StudentSelfSpaceFragment.this.users.getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                            return "我的蚁巢";
                        } else {
                            return StudentSelfSpaceFragment.this.users.getUserName() + "的蚁巢";
                        }
                    }

                }
            };
            startFragment(topicListFragment);

        } else if (v == userAvatar) {
            // The photo viewer gets a one-item list holding the avatar URL, and that same URL as
            // the current item, so it opens on the only image.
            List<String> data = new ArrayList<>();
            data.add(users.getAvatar());
            Intent intent = new Intent(getActivity(), PhotoSlideActivity.class);
            intent.putExtra("datas", (ArrayList<String>) data);
            intent.putExtra("currentData", users.getAvatar());
            getActivity().startActivity(intent);
        } else if (v == downloadLayout) {
            startFragment(new TaskUploadAndDownloadFragment());
        }
    }

    /**
     * Above API 17, RenderscriptUtils blurs the avatar straight into layout. At API 17 and below,
     * oldBlur does the work on the CPU.
     */
    private void showBlurBackground() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RenderscriptUtils instance = RenderscriptUtils.getInstance(getActivity());

            instance.setImageVague(layout, users.getAvatar());

        } else {
            oldBlur();
        }
    }

    /**
     * Loads the avatar bitmap, blurs it in ExAsyncTask's doInBackground with BlurUtil.doBlur, and
     * sets the result as layout's background in onPostExecute. A failed or cancelled load does
     * nothing, so the background stays as it was.
     */
    private void oldBlur() {
        App.getInstance(getActivity()).getBitmapUtils().loadImage(users.getAvatar(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, final Bitmap needBlurBitmap) {


                new ExAsyncTask<Bitmap>() {

                    @Override
                    public Bitmap doInBackground() {
                        // Any exception from the blur is printed and leaves newImg null.
                        // onPostExecute then skips the background change.
                        Bitmap newImg = null;
                        try {
                            newImg = BlurUtil.doBlur(needBlurBitmap,
                                    3, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return newImg;
                    }

                    // setBackground needs API 16, which the annotation marks. This path runs only
                    // at API 17 and below, as chosen by showBlurBackground.
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPostExecute(Bitmap newImg) {
                        if (newImg != null) {
                            try {
                                layout.setBackground(new BitmapDrawable(
                                        getResources(), newImg));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }.execute();
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }
        });
    }

    /**
     * Requests the personal-center data for the shown colUid. On error it stops the spinner and
     * shows a toast; on reply it reveals allLayout even when the result is null, but fills the
     * fields and blurs the background only for a non-null result.
     */
    public void initTeacherInfo() {
        WebService
                .getInsance(getActivity())
                .getPersonalCenterData(
                        new ObjectRequest<PersonalCenter, QXResponse<PersonalCenter>>() {
                            @Override
                            public void onRequestStart() {
                                super.onRequestStart();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                refreshLayout.setRefreshing(false);
                                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.error_getting_student_information));
                            }

                            @Override
                            public void onResponse(
                                    QXResponse<PersonalCenter> response) {
                                super.onResponse(response);
                                refreshLayout.setRefreshing(false);
                                allLayout.setVisibility(View.VISIBLE);
                                if (response.getResult() != null) {
                                    teachers = response.getResult();
                                    //设置简介
                                    if (teachers.getIntroduction() != null && !"".equals(teachers.getIntroduction())) {
                                        jianjieText.setText(teachers.getIntroduction());
                                    } else {
                                        if (users.getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                                            jianjieText.setText(ResUtils.getString(R.string.teacher_no_personal_profile_tips));
                                        } else {
                                            jianjieText.setText(ResUtils.getString(R.string.the_man_had_no_personal_profile));
                                        }
                                    }

                                    //设置其他信息
                                    if (teachers.getUser() != null) {
                                        App.getInstance(getActivity()).getBitmapUtils().display(userAvatar, users.getAvatar());
                                        userName.setText(teachers.getUser().getName());
                                        // A null school, or one that trims to empty, hides the
                                        // row. Otherwise the text is the school label, " :" and
                                        // the value.
                                        if (teachers.getSchool() == null) {
                                            school.setVisibility(View.GONE);
                                        } else {
                                            if (teachers.getSchool().trim().equals("")) {
                                                school.setVisibility(View.GONE);
                                            } else {
                                                school.setText(ResUtils.getString(R.string.school) + " :" + teachers.getSchool());
                                            }
                                        }
                                        // Course and grade each hide on null or "", and otherwise
                                        // show the label, " :" and the value.
                                        if (teachers.getCourse() == null || "".equals(teachers.getCourse())) {
                                            kemu.setVisibility(View.GONE);
                                        } else {
                                            kemu.setText(ResUtils.getString(R.string.kemu) + " :" + teachers.getCourse());
                                            kemu.setVisibility(View.VISIBLE);
                                        }
                                        if (teachers.getGrade() == null || "".equals(teachers.getGrade())) {
                                            grade.setVisibility(View.GONE);
                                        } else {
                                            grade.setVisibility(View.VISIBLE);
                                            grade.setText(ResUtils.getString(R.string.grade) + " :" + teachers.getGrade());
                                        }
                                        // The level name hides when the level is null or its name
                                        // is "". With a named level and isHanWangType, both the
                                        // level name and the score number are hidden.
                                        if (teachers.getLevel() == null || "".equals(teachers.getLevel().getName())) {
                                            jifenName.setVisibility(View.GONE);
                                        } else {
                                            if (BaseActivity.isHanWangType(getActivity())) {
                                                jifenName.setVisibility(View.GONE);
                                                jifenNum.setVisibility(View.GONE);
                                            } else {
                                                jifenName.setText(teachers.getLevel().getName());
                                                jifenName.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        //数字未使用国际化
                                        if (teachers.getScore() != 0) {
                                            jifenNum.setText(teachers.getScore() + ResUtils.getString(R.string.integral));
                                        } else {
                                            jifenNum.setText("0 " + ResUtils.getString(R.string.integral));
                                        }
                                    }

                                    // Runs after the fields are filled and only for a non-null
                                    // result, so a failed fetch leaves the header background as it
                                    // was.
                                    showBlurBackground();

                                }

                            }
                        }, users.getColUid() + "");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showChangeNameDialog() {

        // Returns without a dialog when the fragment has no activity, the BaseActivity reports
        // isDead, or the view is gone.
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead() || getView() == null) {
            return;
        }
        // Dialog with a custom view. Its confirm button sends the new introduction, and its cancel
        // button only dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View changeNameView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);

        // 初始化View 设置点击事件
        TextView title = (TextView) changeNameView.findViewById(R.id.title);
        final EditText editMessage = (EditText) changeNameView.findViewById(R.id.edit_message);
        TextView editSure = (TextView) changeNameView.findViewById(R.id.edit_sure);
        TextView editCancel = (TextView) changeNameView.findViewById(R.id.edit_cancel);
        title.setText(ResUtils.getString(R.string.please_input_your_profile));
        editMessage.setInputType(InputType.TYPE_CLASS_TEXT);
        editCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        editSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String message = editMessage.getText().toString();
                // Only an exactly empty entry is rejected; text made only of spaces is sent as is.
                if ("".equals(message)) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.please_input_profile));
                } else {
                    // The dialog closes and the keyboard hides before the request starts, so the
                    // loading dialog shows on the page itself.
                    alertDialog.dismiss();
                    Utils.closeSoftKeyboard(getActivity());
                    WebService.getInsance(getActivity()).updateUserIntroducation(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }

                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            // On success the new text is written into jianjieText directly,
                            // without refetching the profile. A false result and a network error
                            // both show modify_profile_failed.
                            if (response.getResult()) {
                                jianjieText.setText(message);
                                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.modify_profile_success));
                            } else {
                                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.modify_profile_failed));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.modify_profile_failed));
                        }
                    }, "" + users.getColUid(), message);
                }
            }
        });
        // 显示
        alertDialog.setView(changeNameView);
        alertDialog.show();
    }

}
