/*
 * Displays a user's grade level and score, plus a two-tab list of scoring rules, inside a
 * swipe-to-refresh screen. The user arrives through the constructor and is stored in the arguments
 * bundle, and onCreate restores it from there. onCreateContentView inflates the layout and binds
 * every view through initView. After that, onActivityPrepared builds both rule lists, shows the
 * avatar and name, and starts an automatic refresh. refreshData fetches the level and score from
 * the web service. The tab texts swap which prebuilt list the single shared adapter shows, and the
 * grade image and score text open web pages keyed by the user's id.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.UserAntLevel;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click and refresh listener; initView registers it on four views and on
 * the refresh layout.
 */
public class GradeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView userName;
    private ImageView userAvatar;
    private TextView gradeText;
    private TextView scoreNum;
    private ExSwipeRefreshLayout refreshLayout;
    private ImageView image_grade;
    private TextView guiZeText;
    private TextView shengJiText;
    private RelativeLayout all_layout;
    private ScrollView scrollView;
    private ListView guizeListView;
    /**
     * Both lists are filled once, in initListData, and are never changed afterwards; tab clicks
     * copy one of them into the adapter rather than handing the list over.
     */
    private List<ShengJiItemData> dataShengJi = new ArrayList<ShengJiItemData>();
    private List<ShengJiItemData> dataGuiZe = new ArrayList<ShengJiItemData>();
    /**
     * One adapter serves both tabs, and onClick replaces its contents, so the ListView is never
     * given a second adapter.
     */
    private listAdapter guiZeAdapter;

    /**
     * The user whose grade is shown; its uid builds the request and both web page URLs, and its
     * avatar and name fill the header.
     */
    private Users users;

    /**
     * Android needs a public no-argument constructor to recreate a fragment; after recreation,
     * users comes back from the arguments in onCreate.
     */
    public GradeFragment() {
    }

    /**
     * Besides setting the field, the user is put in the arguments under "users", so a fragment
     * rebuilt by the system through the empty constructor still gets it back.
     */
    public GradeFragment(Users users) {
        this.users = users;
        Bundle args = new Bundle();
        args.putSerializable("users", users);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // users must arrive through the arguments (or the constructor) before onActivityPrepared,
        // because that method, onClick and refreshData all read it without a null check.
        if (getArguments() != null) {
            users = (Users) getArguments().getSerializable("users");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.grade_layout, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        userName = (TextView) rootView.findViewById(R.id.userName);
        userAvatar = (ImageView) rootView.findViewById(R.id.userAvatar);
        gradeText = (TextView) rootView.findViewById(R.id.gradeText);
        scoreNum = (TextView) rootView.findViewById(R.id.scoreNum);
        refreshLayout = (ExSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        image_grade = (ImageView) rootView.findViewById(R.id.image_grade);
        guiZeText = (TextView) rootView.findViewById(R.id.guiZeText);
        shengJiText = (TextView) rootView.findViewById(R.id.shengJiText);
        all_layout = (RelativeLayout) rootView.findViewById(R.id.all_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        guizeListView = (ListView) rootView.findViewById(R.id.guizeListView);
        refreshLayout.setOnRefreshListener(this);
        image_grade.setOnClickListener(this);
        scoreNum.setOnClickListener(this);
        // Pulling to refresh is enabled here; the refresh itself runs through onRefresh.
        refreshLayout.setCanRefresh(true);
        guiZeText.setOnClickListener(this);
        shengJiText.setOnClickListener(this);
    }

    /**
     * initListData must run after initView, since it attaches the adapter to guizeListView;
     * autoRefresh comes last, once the views exist to receive the result.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        initListData();
        App.getInstance(getActivity()).getBitmapUtils().display(userAvatar, users.getAvatar());
        userName.setText(users.getName());
        refreshLayout.autoRefresh();
    }


    /**
     * One list row: a title, a score text, and a drawable id, where an id of 0 marks a section
     * heading rather than an entry (see getView).
     */
    public class ShengJiItemData {
        public ShengJiItemData(String title, String score, int img) {
            this.title = title;
            this.score = score;
            this.resource = img;
        }

        private String title;
        private String score;
        private int resource;

        public String getTitle() {
            return title;
        }

        public String getScore() {
            return score;
        }

        public int getResource() {
            return resource;
        }

    }

    /**
     * Builds the rules list for everyone and the upgrade list according to the logged-in account's
     * type, then shows the rules list first.
     */
    private void initListData() {
        // Rows with resource 0, such as this one, act as headings; the entries under them in this
        // list have an empty score, so their right-hand text shows nothing.
        dataGuiZe.add(new ShengJiItemData("禁言", "", 0));
        dataGuiZe.add(new ShengJiItemData("课前蚁巢刷屏、发布不良话题或评论", "", R.drawable.icon_guize_add));
        dataGuiZe.add(new ShengJiItemData("视频开课弹幕刷屏或无关言论、老师可关闭弹幕", "", R.drawable.icon_guize_add));
        dataGuiZe.add(new ShengJiItemData("视频开课被踢出课堂", "", 0));
        dataGuiZe.add(new ShengJiItemData("视频开课中公屏或弹幕刷屏或发布不良言论、多次警告无效、可踢出课堂", "", R.drawable.icon_guize_add));
        dataGuiZe.add(new ShengJiItemData("封号", "", 0));
        dataGuiZe.add(new ShengJiItemData("被踢出课堂或禁言1次、封号3天", "", R.drawable.icon_guize_add));
        dataGuiZe.add(new ShengJiItemData("连续被踢出课堂或禁言>=2次、封号1个周", "", R.drawable.icon_guize_add));
        dataGuiZe.add(new ShengJiItemData("连续被踢出课堂或禁言>=5次、封号1个月", "", R.drawable.icon_guize_add));
        dataGuiZe.add(new ShengJiItemData("在校期间出现严重警告、违纪、盗号、不服从老师管理、故意损坏小蚂蚁设备(平板、充电柜、无线AP)等封号1个月", "", R.drawable.icon_guize_add));
        // The choice depends on the logged-in account from App, not on the displayed users; an
        // account whose type is "TEAC" gets the teacher list, and every other type gets the
        // student list.
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
            dataShengJi.add(new ShengJiItemData("升级攻略", "", 0));
            dataShengJi.add(new ShengJiItemData("上传教案,每一个", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("课外使用课件", "+10积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("发布话题,分享教学资源,每一条", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("学生参与此话题,并评论", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("上传微课,每一个", "+2积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("微课校内点击", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("微课校外点击", "+10积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("上传题目,每一个", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("校内使用此题,每次", "+5积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("校外使用此题,每次", "+3积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("课后布置作业,每题", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("开课一次", "+50积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("在线解决学生提问", "+20积分", R.drawable.icon_guize_add));
        } else {
            // Student rows mark point gains with icon_guize_add and deductions with
            // icon_guize_cut; the score column holds display text, not numbers that are added up
            // anywhere.
            dataShengJi.add(new ShengJiItemData("课中", "", 0));
            dataShengJi.add(new ShengJiItemData("逃课一次", "-10积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("课堂练习答错一题", "＋1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("课堂练习答对一题", "＋3积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("被送花一次", "＋5积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("被批评一次", "－3积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("课下", "", 0));
            dataShengJi.add(new ShengJiItemData("评论教师话题说说（>10字/条）", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("发布蚁巢内容被老师点赞一次", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("课后作业答错一次", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("课后作业答对一次", "+3积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("看微课一个（≥70%）", "+2积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("看PPT一个（≥70%）", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("提问获教师解答（16蚁币/个）", "+50积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("表扬一次（≤2/科/天）", "+10积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("批评一次（≤2/科/天）", "-3积分", R.drawable.icon_guize_cut));
            //装备增益
            dataShengJi.add(new ShengJiItemData("自主做题错一题（3个/科/天）", "+1积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("自主做题对一题（3个/科/天）", "+难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("用装备做错一题（3蚁币/个）", "+2积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("用装备做对一题（同上）", "难度分＊2积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("装备换题错一题（1蚁币/个）", "+2积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("装备换题对一题（同上）", "难度分＊2积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("翻倍道具做题（3蚁币/个）", "总分翻倍", R.drawable.icon_guize_add));
            //技能增益
            dataShengJi.add(new ShengJiItemData("技能", "", 0));
            dataShengJi.add(new ShengJiItemData("每个技能使用一次", "+2积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("斗转星移（1次/人/天）", "", 0));
            dataShengJi.add(new ShengJiItemData("使用装备不做题(1蚁币/个)", "不扣分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("不用装备不做题", "-2积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("不用装备做错一题", "-1积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("不用装备做对一题", "+难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("不用装备做对一题，发起人得", "+难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("决斗（2蚁币/次）", "", 0));
            dataShengJi.add(new ShengJiItemData("发起人不做题", "－使用技能所得积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("对手使用防守装备不做题", "不扣分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("对手不使用防守装备不做题", "-2积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("对手不使用防守装备且做错", "-1积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("发起人做对，对手错，发起人", "＋2倍难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("发起人做错，对手对，发起人", "＋0积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("发起人做错，对手对，对手", "＋难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("两人都做对", "＋难度分/人", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("两人都做错，发起人", "＋0积分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("两人都做错，对手，发起人", "-1积分", R.drawable.icon_guize_cut));

            dataShengJi.add(new ShengJiItemData("万箭齐发", "", 0));
            dataShengJi.add(new ShengJiItemData("发起人不做题", "－使用技能所得积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("对手使用防守装备不做题", "不扣分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("对手不使用防守装备不做题", "－2积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("对手不使用防守装备且做错题", "－1积分", R.drawable.icon_guize_cut));
            dataShengJi.add(new ShengJiItemData("全班正确率<30%,对手对", "难度分+平摊扣分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("全班正确率<30%，发起人", "＋5倍难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("全班正确率<30%，发起人", "＋5倍难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("全班正确率>30%，对手对", "＋难度分", R.drawable.icon_guize_add));
            dataShengJi.add(new ShengJiItemData("正确率>30%，发起人对", "难度分＋扣分", R.drawable.icon_guize_add));
        }
        // The rules list is loaded first, which matches the tab shown before any tab is tapped.
        guiZeAdapter = new listAdapter();
        guizeListView.setAdapter(guiZeAdapter);
        guiZeAdapter.addAll(dataGuiZe);

    }

    /**
     * Renders headings and entries from one item layout and tells them apart only by getResource()
     * being 0.
     */
    public class listAdapter extends EXBaseAdapter<ShengJiItemData> {
        public class ViewHolder {
            public ImageView image;
            public TextView title;
            public TextView rightText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder is made only when a row view is first inflated; recycled views bring
            // theirs back through the tag, which saves repeating findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grade_list_item_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.rightText = (TextView) convertView.findViewById(R.id.rightText);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ShengJiItemData item = getItem(position);
            // Heading branch: hides the icon and score, removes the indent, and uses larger black
            // text, 14 on phones and 18 on tablets (setTextSize with one argument takes sp).
            if (item.getResource() == 0) {  //0代表是title，没有图片的
                holder.image.setVisibility(View.GONE);
                holder.rightText.setVisibility(View.GONE);
                holder.title.setText(item.getTitle());
                if (!App.isTablet(getActivity())) {
                    holder.title.setTextSize(14);
                } else {
                    holder.title.setTextSize(18);
                }
                // The cast requires the title's parent in grade_list_item_layout to be a
                // LinearLayout; any other parent type would make this line throw
                // ClassCastException.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.title.getLayoutParams(); //取控件textView当前的布局参数
                linearParams.leftMargin = 0;// 标题不缩进
                holder.title.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                holder.title.setTextColor(Color.BLACK);

            } else {
                // Because row views are recycled, this branch must reset everything the heading
                // branch changes. For example, a view first used for the heading "禁言" and later
                // reused for an entry would otherwise keep the hidden icon, zero margin and black
                // text.
                holder.image.setVisibility(View.VISIBLE);
                holder.rightText.setVisibility(View.VISIBLE);
                holder.image.setImageResource(item.getResource());
                holder.title.setText(item.getTitle());
                //数据内容缩进
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.title.getLayoutParams(); //取控件textView当前的布局参数
                // The dimension resource is turned into pixels, since LayoutParams margins are in
                // pixels.
                linearParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);// 左边距设为dp_10
                holder.title.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                if (!App.isTablet(getActivity())) {
                    holder.title.setTextSize(12);
                } else {
                    holder.title.setTextSize(15);
                }
                // getColor(int) on Resources is the older, theme-less overload; it returns the
                // plain entry text color.
                holder.title.setTextColor(getResources().getColor(R.color.text_all));


                // For rule entries this is an empty string, so the visible score view shows no
                // text.
                holder.rightText.setText(item.getScore());
            }
            return convertView;
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getResources().getString(R.string.Grade_integral);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields bound in initView; a click from any
        // other view does nothing.
        if (v == image_grade) {
            // The URL is the service root plus a path and the user's uid, opened in an in-app
            // WebViewFragment; the score text below opens the score history path the same way.
            WebViewFragment fragment = new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/personalGrade/" + users.getColUid());
            startFragment(fragment);
        } else if (v == scoreNum) {
            WebViewFragment fragment = new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserScores/" + users.getColUid());
            startFragment(fragment);
        } else if (v == guiZeText) {
            // The tapped tab gets the "_af_" background and white text, and the other tab gets the
            // "_bf_" background and the normal text color. The shengJi branch mirrors this, so
            // exactly one tab looks selected.
            guiZeText.setBackgroundResource(R.drawable.left_grade_item_af_bg);
            guiZeText.setTextColor(Color.WHITE);
            shengJiText.setTextColor(getResources().getColor(R.color.text_all));
            shengJiText.setBackgroundResource(R.drawable.right_grade_item_bf_bg);
            // Clearing before addAll replaces the rows instead of adding to them. The source lists
            // stay untouched, so tapping the same tab again just reloads the same rows.
            guiZeAdapter.clear();
            guiZeAdapter.addAll(dataGuiZe);

        } else if (v == shengJiText) {
            shengJiText.setTextColor(Color.WHITE);
            guiZeText.setTextColor(getResources().getColor(R.color.text_all));
            guiZeText.setBackgroundResource(R.drawable.left_grade_item_bf_bg);
            shengJiText.setBackgroundResource(R.drawable.right_grade_item_af_bg);
            guiZeAdapter.clear();
            guiZeAdapter.addAll(dataShengJi);
        }
    }

    /**
     * Loads the shown user's level and score. The grade panel becomes visible only once a non-null
     * result arrives; the spinner is stopped on every response and on errors.
     */
    public void refreshData() {
        // The level request is sent for the displayed user's uid. The anonymous callback updates
        // the header views in place and must always stop the refresh spinner, whether the request
        // succeeds or fails.
        WebService.getInsance(getActivity()).getUserAntLevelByUserId(new ObjectRequest<UserAntLevel, QXResponse<UserAntLevel>>() {
            @Override
            public void onResponse(QXResponse<UserAntLevel> response) {
                super.onResponse(response);
                // A response with no result leaves the grade panel and texts as they were, so
                // older values stay visible after an empty refresh.
                if (response.getResult() != null) {
                    all_layout.setVisibility(View.VISIBLE);
                    // This assumes every non-null result carries a level; the grade icon and name
                    // both come from it.
                    App.getInstance(getActivity()).getBitmapUtils().display(image_grade, response.getResult().getLevel().getIcon());
                    gradeText.setText(response.getResult().getLevel().getName());
                    // The score number gets "积分" appended to it as plain text; no formatting is
                    // applied.
                    scoreNum.setText(response.getResult().getScore() + "积分");
                }
                // Called after the result check so that the spinner stops even when the result is
                // null.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The error's message is shown as it is in a toast before the spinner is stopped.
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
                refreshLayout.setRefreshing(false);
            }
        }, users.getColUid() + "");
    }

    @Override
    public void onRefresh() {
        // Each pull, and the autoRefresh started in onActivityPrepared if it reaches this
        // listener, sends a fresh level request; overlapping pulls are not merged here.
        refreshData();
    }

}
