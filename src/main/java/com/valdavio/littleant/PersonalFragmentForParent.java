/*
 * Builds a parent's personal menu as a grid of sections and opens the matching screen for a tapped
 * section, using the selected student or, if none is set, the logged-in user. After the grid is
 * filled, two one-time guides run in sequence: the first highlights the third tile and the second
 * the fourth. Each guide's seen state lives in a preference flag. showGuide1 loads the preferences
 * into sp and showGuide2 reuses them, so showGuide2 runs only after showGuide1. Clicking a guide,
 * pressing back or rotating dismisses it and sets its flag. Dismissing the first guide by click or
 * back leads on to the second.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.guide.GuideView;
import com.valdavio.littleant.utils.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragmentForParent extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Section ids are kept in each Section and matched in onItemClick. The grid here gets ids 4,
     * 2, 7 and 10, and tapping a section whose id has no branch starts nothing.
     */
    private static final int tab_xuexi_qikuang = 1;// 学习概况
    private static final int tab_zaixiao_biaoxian = 2;// 校内表现
    private static final int tab_biji = 3;// 笔记
    private static final int tab_zuoye_qingkuang = 4;// 作业情况
    private static final int tab_class_jiangyi = 5;// 讲义
    private static final int tab_class_homework = 6;// 作业
    private static final int tab_class_qingkuang = 7;// 课堂统计
    private static final int tab_class_xuexiguiji = 8;// 学习轨迹
    private static final int tab_ar_hongbao = 9;
    private static final int tab_class_jiaowu = 10;
    /**
     * Null or 0 means no student has been chosen; onItemClick then stores the logged-in user's uid
     * here and keeps it for later taps.
     */
    private Long studentId;
    private GridView mGrid;
    private SectionAdapter mAdapter;

    /**
     * Both beat views are hidden right after inflation.
     */
    private TextView beatPercentView;

    private View beatView;

    /**
     * Name and icon are passed only to the school performance screen.
     */
    private String studentName;
    private String studentIcon;

    /**
     * Chosen in onActivityPrepared (rectangle on tablets, ellipse on phones) and read by both
     * guide builders.
     */
    private GuideView.MyShape myShape;
    /**
     * These stay non-null after hide, so back checks isShown before acting on them.
     */
    private GuideView guideView1;
    private GuideView guideView2;
    /**
     * Assigned in showGuide1 and read without reassignment in showGuide2.
     */
    private SharePreferencesUtils sp;

    public PersonalFragmentForParent(Long studentId) {
        this.studentId = studentId;
    }

    public PersonalFragmentForParent(Long studentId, String studentName, String icon) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentIcon = icon;
    }

    /**
     * Leaves studentId null until a setter runs or the first tap falls back to the login user.
     */
    public PersonalFragmentForParent() {
        super();
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    /**
     * Sets all three student fields together so the name and icon match the id.
     */
    public void setStudentInfo(Long id, String name, String icon) {
        studentId = id;
        studentName = name;
        studentIcon = icon;
    }

    /**
     * Caches a cell's views on its tag so recycled cells skip findViewById.
     */
    private class ViewHolder {
        TextView text;
        ImageView image;
    }

    private class SectionAdapter extends BaseAdapter {

        /**
         * Insertion order is grid position.
         */
        private List<Section> datas = new ArrayList<PersonalFragmentForParent.Section>();

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Section getItem(int arg0) {
            return datas.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Position serves as the id, so ids run from 0 to count minus 1.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a cell and tags a holder only for a new cell; a recycled cell already
            // carries its holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        com.valdavio.littleant.parent.R.layout.personal_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(touchvg.core.R.id.text);
                holder.image = (ImageView) convertView.findViewById(touchvg.core.R.id.image);
                convertView.setTag(holder);
            }

            Section section = getItem(position);

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(section.getTitle());
            holder.image.setImageResource(section.getIcon());

            return convertView;
        }

        /**
         * Notifies on each add, so the grid refreshes once per section.
         */
        public void add(Section section) {
            datas.add(section);
            notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                com.valdavio.littleant.parent.R.layout.personal_grid_layout, container, false);
        mGrid = (GridView) root.findViewById(com.valdavio.littleant.parent.R.id.grid);
        beatPercentView = (TextView) root.findViewById(com.valdavio.littleant.parent.R.id.beat_percent);
        beatView = root.findViewById(com.valdavio.littleant.parent.R.id.beat);
        beatView.setVisibility(View.GONE);
        beatPercentView.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        // Both null and 0 fall back to the login user's uid, and the value is kept for later taps.
        if (studentId == null || studentId == 0) {
            studentId = App.getInstance(getActivity()).getLoginUsers()
                    .getColUid();
        }

        // The tapped position indexes the adapter list, so with the four sections added here,
        // position 2 gives id 7.
        Section section = mAdapter.getItem(position);
        int sectionId = section.getSectionId();

        Log.d("xgw2", "::::" + getStudentId());

        // Each branch opens its own screen for the student id; a section id matched by no branch
        // does nothing.
        if (sectionId == tab_zaixiao_biaoxian) {
            startFragment(new EvaluationListFragment(getStudentId(),
                    studentName, studentIcon) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public void onActivityPrepared(Bundle savedInstanceState) {
                    super.onActivityPrepared(savedInstanceState);

                    getRightLogo().setVisibility(View.GONE);
                }
            });
        } else if (sectionId == tab_class_qingkuang) {
            // The class list gets -1 as its type plus the student id, so its pager pages are built
            // for this student.
            startFragment(new ParentClassListFragment(-1, getStudentId()) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.parent.R.string.choice_class);
                }

                @Override
                public void onActivityPrepared(Bundle savedInstanceState) {
                    super.onActivityPrepared(savedInstanceState);

                    getRightLogo().setVisibility(View.GONE);
                }
            });
        } else if (sectionId == tab_zuoye_qingkuang) {
            startFragment(new HomeworkDoneListFragment(getStudentId()) {
                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.homework_tongji);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public void onActivityPrepared(Bundle savedInstanceState) {
                    super.onActivityPrepared(savedInstanceState);
                    getRightLogo().setVisibility(View.GONE);
                }
            });
        } else if (sectionId == tab_class_xuexiguiji) {
            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT
                    + "/user/studytrack/" + getStudentId()) {

                @Override
                protected void onActivityPrepared(Bundle data) {
                    super.onActivityPrepared(data);
                    getRightLogo().setVisibility(View.GONE);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.parent.R.string.learning_trajectory);
                }

            });
        } else if (sectionId == tab_class_jiaowu) {
            // Unlike the other branches, this URL uses the logged-in user's uid, not studentId.
            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT
                    + "/permission/functionTabList/"
                    + App.getInstance(getActivity()).getLoginUsers()
                    .getColUid()));
        }
    }

    /**
     * Depends on mGrid from onCreateContentView, so that method must have run first.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (App.isTablet(getActivity())) {
            myShape = GuideView.MyShape.RECTANGULAR;
        } else {
            myShape = GuideView.MyShape.ELLIPSE;
        }
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);

        // Add order fixes positions: 0 is homework, 1 school performance, 2 classroom performance
        // and 3 learning management. The guides point at positions 2 and 3.
        mAdapter.add(new Section(tab_zuoye_qingkuang, getString(R.string.operation_condition), R.drawable.icon_kuai_zuoye));
        mAdapter.add(new Section(tab_zaixiao_biaoxian, getString(R.string.school_performance), com.valdavio.littleant.parent.R.drawable.ic_xiti_tongji));
        mAdapter.add(new Section(tab_class_qingkuang, getString(R.string.classroom_performance), com.valdavio.littleant.parent.R.drawable.icon_class));
        mAdapter.add(new Section(tab_class_jiaowu, getString(R.string.Learning_management), com.valdavio.littleant.parent.R.drawable.icon_jiaoxue_guanli_student));
        // Posted so the grid has laid out its cells before the guides call getChildAt.
        post(new Runnable() {
            @Override
            public void run() {
                showGuide1();
            }
        });

    }

    /**
     * An unset flag shows the first guide; a set flag moves straight on to the second.
     */
    private void showGuide1() {
        sp = SharePreferencesUtils
                .getInstance(getActivity());
        boolean resault = sp.getBoolean(
                "yindaoyedongtai", "xuexiguiji");
        if (!resault) {
            showGuideView1();
        } else {
            showGuide2();
        }
    }

    private void showGuideView1() {
        Log.d("kk", "showGuideView1");
        View rootView = LayoutInflater.from(getActivity()).inflate(
                com.valdavio.littleant.parent.R.layout.index_guide_layout, null);
        ImageView image = (ImageView) rootView.findViewById(touchvg.core.R.id.image);
        // Phones size the guide image by orientation: 400 by 280 in landscape, and 770 by 770 in
        // portrait or an undefined orientation. Tablets keep the layout's size.
        if (!App.isTablet(getActivity()) && isScreenChange()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = 400;
            layoutParams.height = 280;
            image.setLayoutParams(layoutParams);
        }
        if (!App.isTablet(getActivity()) && !isScreenChange()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = 770;
            layoutParams.height = 770;
            image.setLayoutParams(layoutParams);
        }

        // getChildAt counts visible cells, so index 2 is the classroom performance tile while the
        // grid shows from its first item.
        guideView1 = GuideView.Builder.newInstance(getActivity())
                .setTargetView(mGrid.getChildAt(2))
                .setCustomGuideView(rootView)
                .setDirction(GuideView.Direction.BOTTOM).setShape(myShape)
                .setBgColor(getResources().getColor(com.valdavio.littleant.parent.R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Hides the guide, marks the first guide seen and posts the second guide
                        // to run after this click returns.
                        guideView1.hide();
                        SharePreferencesUtils
                                .getInstance(getActivity())
                                .put("yindaoyedongtai", "xuexiguiji", true);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showGuide2();
                            }
                        });
                    }
                }).build();
        guideView1.show();

    }

    /**
     * Shows the second guide only if its flag is unset; nothing follows it.
     */
    private void showGuide2() {
        boolean resault = sp.getBoolean(
                "yindaoyedongtai", "ketangbiaoxian");
        if (!resault) {
            showGuideView2();
        }
    }

    private void showGuideView2() {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                com.valdavio.littleant.parent.R.layout.index_guide_layout, null);
        ImageView image = (ImageView) rootView.findViewById(touchvg.core.R.id.image);
        if (!App.isTablet(getActivity()) && isScreenChange()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = 400;
            layoutParams.height = 280;
            image.setLayoutParams(layoutParams);
        }
        if (!App.isTablet(getActivity()) && !isScreenChange()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = 770;
            layoutParams.height = 770;
            image.setLayoutParams(layoutParams);
        }
        // Index 3 is the learning management tile, under the same visibility condition as the
        // first guide.
        guideView2 = GuideView.Builder.newInstance(getActivity())
                .setTargetView(mGrid.getChildAt(3))
                .setCustomGuideView(rootView)
                .setDirction(GuideView.Direction.BOTTOM).setShape(myShape)
                .setBgColor(getResources().getColor(com.valdavio.littleant.parent.R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Marks the second guide seen; guideView2 keeps its reference.
                        guideView2.hide();
                        SharePreferencesUtils
                                .getInstance(getActivity())
                                .put("yindaoyedongtai", "ketangbiaoxian", true);
                    }
                }).build();
        guideView2.show();

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only beatView opens the evaluation list, and it passes no student arguments.
        if (v == beatView) {
            startFragment(new EvaluationListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        }
    }

    /**
     * One grid tile: an id for dispatch, the title text and a drawable resource for the icon.
     */
    private class Section {
        private int sectionId;
        private String title;
        private int icon;

        public Section(int sectionId, String title, int icon) {
            super();
            this.sectionId = sectionId;
            this.title = title;
            this.icon = icon;
        }

        public int getSectionId() {
            return sectionId;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any guide already built is hidden and marked seen on rotation, so neither returns at the
        // new size; the second guide is not started from here.
        if (guideView1 != null) {
            guideView1.hide();
            SharePreferencesUtils
                    .getInstance(getActivity())
                    .put("yindaoyedongtai", "xuexiguiji", true);
        }
        if (guideView2 != null) {
            guideView2.hide();
            SharePreferencesUtils
                    .getInstance(getActivity())
                    .put("yindaoyedongtai", "ketangbiaoxian", true);
        }

    }

    @Override
    public boolean back() {
        // A visible first guide is hidden, marked seen and followed by the second through
        // showGuide2; back is consumed.
        if (guideView1 != null && guideView1.isShown()) {
            guideView1.hide();
            SharePreferencesUtils
                    .getInstance(getActivity())
                    .put("yindaoyedongtai", "xuexiguiji", true);
            showGuide2();
            return true;
        } else if (guideView2 != null && guideView2.isShown()) {
            guideView2.hide();
            SharePreferencesUtils
                    .getInstance(getActivity())
                    .put("yindaoyedongtai", "ketangbiaoxian", true);
            return true;
        } else {
            // With no guide visible, back goes to the superclass.
            return super.back();
        }
    }

    /**
     * @return true 代表屏幕旋转90度，false代表屏幕正常显示未旋转
     */
    public boolean isScreenChange() {
        // Only landscape returns true; portrait and any other value return false, which takes the
        // 770 by 770 branch on phones.
        Configuration mConfiguration = this.getResources()
                .getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

}
