/*
 * Shows a user's related knowledge points as one tab per top-level point, with a row of breadcrumb
 * views in the action bar that tracks how deep the user has gone inside the current tab. initData
 * requests the points for the colUid of users and drops every point whose description is exactly
 * two characters long. It then rebuilds the pager through initFragment and keeps the list as
 * boindedKnowldge for the add and remove management pages. Each tab's KnowledgeListFragment
 * reports moves down and back up through a listener, which pushes or pops a breadcrumb so that
 * knowledge_layout and knowledges stay in step as parallel stacks. Pull-to-refresh and closing a
 * management page both call initData again.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.CustomSwipeRefresh;
import com.valdavio.littleant.widget.ExViewPager;
import com.valdavio.littleant.widget.KnowledgeLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NewKnowledgePointFragment extends PagerFragment implements
        View.OnClickListener {




    /**
     * Set to refreshing when a request starts and cleared on both response and error; its refresh
     * callback remembers the current tab before reloading.
     */
    private CustomSwipeRefresh refreshLayout;
    /**
     * When non-empty, its size is shown in the action bar as the selected count while the action
     * bar is built.
     */
    private List<PushSubject> subjects;
    private RelativeLayout rl_manage;
    private LinearLayout ll_add;
    private LinearLayout ll_remove;
    private TextView chooseSubjectNumTextView;
    /**
     * When true, the action bar shows the selected count and right_text, and tapping right_text
     * finishes with an empty result bundle.
     */
    private boolean isDoSubject;
    /**
     * Passed to KnowledgeManagementFragment; TYPE_ADD opens even with no loaded list, while
     * TYPE_REMOVE needs boindedKnowldge to be non-null.
     */
    public static int TYPE_ADD = 1;
    public static int TYPE_REMOVE = 2;
    private KnowledgeFragment.OnActionBarPreparedListener actionBarPreparedListener;
    /**
     * The user whose related points are requested; the two-argument constructor replaces this
     * default with another user.
     */
    private Users users = App.getInstance(getActivity()).getLoginUsers();
    /**
     * colUid (viewed user) and logingUid (logged-in user) are captured in onPagerPrepared and
     * compared in initManage to decide whether the management bar is shown.
     */
    private long colUid;
    private long logingUid;
    private ViewGroup actionBarView;
    /**
     * Holds the last non-empty, already filtered result, or null after an empty result, so remove
     * mode can refuse to open.
     */
    private List<KnowledgePoint> boindedKnowldge;
    private ScrollView view_content;

    public NewKnowledgePointFragment(boolean isDoSubject) {
        this.isDoSubject = isDoSubject;
    }

    public NewKnowledgePointFragment(boolean isDoSubject, Users users) {
        this.isDoSubject = isDoSubject;
        this.users = users;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.knowledge_point_layout_new, null);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.pager_indicator);
        mPager = (ExViewPager) view.findViewById(R.id.pager);
        rl_manage = (RelativeLayout) view.findViewById(R.id.rl_manage);
        ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
        ll_remove = (LinearLayout) view.findViewById(R.id.ll_remove);
        refreshLayout = (CustomSwipeRefresh) view.findViewById(R.id.refresh);
        view_content = (ScrollView) view.findViewById(R.id.view_content);
        // Remembering the current tab in proItem lets initFragment reselect the same tab after the
        // pager is rebuilt.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {

            @Override
            public void onRefresh() {
                proItem = getCurrentItem();
                initData();
            }
        });
        ll_add.setOnClickListener(this);
        ll_remove.setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean isShowaAllindicator() {
        return true;
    }

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = (ViewGroup) inflater.inflate(R.layout.knowledge_actionbar_new, container, false);
        actionBarView.findViewById(R.id.logo_container).setOnClickListener(this);

        knowledge_layout = (LinearLayout) actionBarView.findViewById(R.id.knowledge_layout);
        right_text = (TextView) actionBarView.findViewById(R.id.right_text);
        rightLogo = (ImageView) actionBarView.findViewById(R.id.right_logo);
        chooseSubjectNumTextView = (TextView) actionBarView.findViewById(R.id.chooseSubjectNum);
        rightLogo.setVisibility(isShowIndexes() ? View.VISIBLE : View.GONE);
        right_text.setOnClickListener(this);
        rightLogo.setOnClickListener(this);
        rightLogo.setVisibility(View.GONE);
        // Only subject-choosing mode shows the selected count and the confirm text.
        if (isDoSubject) {
            chooseSubjectNumTextView.setVisibility(View.VISIBLE);
            right_text.setVisibility(View.VISIBLE);

        } else {
            chooseSubjectNumTextView.setVisibility(View.GONE);
            right_text.setVisibility(View.GONE);

        }

        if (subjects != null && subjects.size() != 0) {
            chooseSubjectNumTextView.setText(ResUtils.getString(R.string.already_selected) + "(" + subjects.size() + ")");
        }

        // Hands the built action bar to a host that registered a listener, so the host can place
        // it itself.
        if (actionBarPreparedListener != null)
            actionBarPreparedListener.actionBarPrepared(actionBarView);
        return actionBarView;
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {

        // logingUid always comes from the app's login, while colUid comes from users, which may be
        // another user passed to the constructor. initData's response reads actionBarView, so the
        // action bar must already exist when this runs.
        refreshLayout.setPagerFragment(this);
        colUid = users.getColUid();
        logingUid = App.getInstance(getActivity()).getLoginUsers().getColUid();
        initData();

    }

    private TextView right_text;
    private ImageView rightLogo;

    /**
     * Rebuilds the breadcrumbs from the newly selected tab's saved path; for example, a tab whose
     * temp list is [A, B] gets two breadcrumb views, A then B, after the old ones are cleared.
     */
    @Override
    protected void onPageSelected(int position) {
        int childCount = knowledge_layout.getChildCount();
        if (childCount > 0) {
            knowledge_layout.removeAllViews();
        }
        knowledges.clear();
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof KnowledgeListFragment) {
            KnowledgeListFragment knowledge = (KnowledgeListFragment) fragment;
            List<KnowledgePoint> temp = knowledge.getTempKnowledgePoint();
            int count = temp.size();
            if (temp.size() != 0) {
                for (int i = 0; i < count; i++) {
                    KnowledgePoint kPoint = temp.get(i);
                    setActionbarKnowledge(kPoint);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.logo_container) {
            back();

        } else if (id == R.id.all_knowledge) {
            // Showing all points resets the breadcrumbs and asks the current tab to go back to its
            // top level.
            knowledge_layout.removeAllViews();
            knowledges.clear();
            KnowledgeListFragment fragment = (KnowledgeListFragment) getCurrentFragment();
            if (fragment != null)
                fragment.addAllKnowledge();
        } else if (v.getId() == R.id.right_text) {
            if (isDoSubject) {
                Bundle bundle = new Bundle();
                finishForResult(bundle);
            }
        } else if (id == R.id.ll_add) {
            enterManage(TYPE_ADD);
        } else if (id == R.id.ll_remove) {
            enterManage(TYPE_REMOVE);

        }

    }

    /**
     * Each management page overrides onDestroy to call initData, so the tabs reload with any
     * changes once that page closes; remove mode shows a toast instead when no list is loaded.
     */
    private void enterManage(int type) {
        if (type == TYPE_ADD) {
            startFragment(new KnowledgeManagementFragment(type, boindedKnowldge) {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    initData();
                }
            });
        } else {
            if (boindedKnowldge != null)
                startFragment(new KnowledgeManagementFragment(type, boindedKnowldge) {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        initData();
                    }
                });
            else
                EXToastUtils.getInstance(getActivity()).show(getString(R.string.failed_to_acquire_knowledge_points));
        }
    }

    /**
     * While breadcrumbs exist, back is passed to the current tab so it can step up one level; with
     * no breadcrumbs the whole fragment finishes. The method returns true in both cases.
     */
    @Override
    public boolean back() {
        int childCount = knowledge_layout.getChildCount();
        if (childCount > 0) {
            BaseFragment fragment = getCurrentFragment();
            fragment.back();
        } else finish();
        return true;
    }

    private LinearLayout knowledge_layout;

    public boolean isShowManage() {
        return true;
    }


    /**
     * -1 means no tab to restore; only the pull-to-refresh callback sets it.
     */
    private int proItem = -1;

    /**
     * The request is keyed by the viewed user's colUid sent as a string.
     */
    private void initData() {
        WebService.getInsance(getActivity()).getUserRalatedPoints(new ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>>() {
            @Override
            public void onResponse(QXResponse<List<KnowledgePoint>> response) {
                super.onResponse(response);
                refreshLayout.setRefreshing(false);
                initManage();
                // Every response clears the breadcrumbs, because the tabs they pointed into are
                // about to be replaced.
                knowledge_layout.removeAllViews();
                knowledges.clear();
                List<KnowledgePoint> knowledgePoints = response.getResult();
                if (knowledgePoints != null)
                    filterOldKnowledge(knowledgePoints);
                // A null result and an empty result (including one that filtering emptied) both
                // lead to the empty view.
                if (knowledgePoints != null && knowledgePoints.size() != 0) {
                    mPager.setVisibility(View.VISIBLE);
                    mIndicator.setVisibility(View.VISIBLE);
                    view_content.setVisibility(View.GONE);
                    dismissEmptyView();
                    // The adapter is cleared before tabs are added, so a reload does not add a
                    // second copy of each tab.
                    mAdapter.clear();
                    // This is the same list object that filterOldKnowledge has already shrunk, so
                    // the management page sees the filtered list.
                    boindedKnowldge = knowledgePoints;
                    initFragment(knowledgePoints);
                } else {
                    // Cleared so that remove mode shows its failure toast rather than opening with
                    // stale points.
                    boindedKnowldge = null;
                    mPager.setVisibility(View.GONE);
                    mIndicator.setVisibility(View.GONE);
                    view_content.setVisibility(View.VISIBLE);
                    showEmptyView();
                }
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                refreshLayout.setRefreshing(true);

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showEmptyView();
                refreshLayout.setRefreshing(false);
                mPager.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
                view_content.setVisibility(View.VISIBLE);
                Log.d("wtf", "error:" + error.getMessage());
            }
        }, users.getColUid() + "");
    }


    private ArrayList<KnowledgeLinearLayout> knowledges = new ArrayList<>();

    /**
     * Runs on each successful response; the management bar shows only when the viewed user is the
     * logged-in user, because the else branch hides it for anyone else.
     */
    private void initManage() {
        actionBarView.findViewById(R.id.all_knowledge).setOnClickListener(this);
        if (colUid == logingUid)
            rl_manage.setVisibility(isShowManage() ? View.VISIBLE : View.GONE);
        else
            rl_manage.setVisibility(View.GONE);
    }

    /**
     * Each tab starts from its top-level point's children and takes its title from
     * parseKnowledgeName; the listener connects the tab's moves down and back to the breadcrumb
     * stack.
     */
    private void initFragment(List<KnowledgePoint> knowledgePoints) {
        for (int i = 0; i < knowledgePoints.size(); i++) {
            final KnowledgePoint pp = knowledgePoints.get(i);
            KnowledgeListFragment fragment = new KnowledgeListFragment(pp.getChildren()) {
                @Override
                public String getTitle(Context context) {
                    return parseKnowledgeName(pp);
                }

                @Override
                protected boolean hasActionBar() {
                    return false;
                }
            };

            fragment.setOnKnowledgeSelectListener(new KnowledgeListFragment.onKnowledgeSelectListener() {
                @Override
                public void onKnowledgeSelect(KnowledgePoint knowledgePoint) {
                    // Selections pass straight to the outside listener; with none set they are
                    // ignored.
                    if (mListener != null)
                        mListener.onSelect(knowledgePoint);
                }

                @Override
                public void onKnowledgeNext(KnowledgePoint knowledge) {
                    setActionbarKnowledge(knowledge);
                }

                // Pops the last breadcrumb from both the view row and the parallel list so they
                // keep the same length.
                @Override
                public void oKnowledgeBack() {
                    int count = knowledge_layout.getChildCount();
                    View view = knowledge_layout.getChildAt(count - 1);
                    knowledge_layout.removeView(view);
                    knowledges.remove(view);
                }
            });
            addFragment(fragment);

        }
        // Restores the tab that was showing before a pull-to-refresh reload.
        if (-1 != proItem)
            setCurrentItem(proItem);
    }

    /**
     * Adds a parent prefix to the title: a parent description in the nine listed names gives
     * "(P)D", any other parent gives the fixed prefix joined directly to D with no brackets, and a
     * point with no parent keeps its description alone.
     */
    private String parseKnowledgeName(KnowledgePoint point) {
        String parentName = point.getDescription();
        KnowledgePoint parent = point.getParent();
        if (parent != null) {
            Log.d("kk", "!null");
            String gradeName = parent.getDescription();
            if (gradeName.equals("语文") || gradeName.equals("数学")
                    || gradeName.equals("英语") || gradeName.equals("物理")
                    || gradeName.equals("化学") || gradeName.equals("历史") ||
                    gradeName.equals("地理") || gradeName.equals("生物") || gradeName.equals("政治")) {
                parentName = "(" + gradeName + ")" + parentName;
            } else {
                parentName = "其他" + parentName;
            }
        }
        return parentName;
    }

    //去掉描述只有两个字的知识点
    private void filterOldKnowledge(List<KnowledgePoint> knowledgePoints) {
        if (knowledgePoints.size() != 0) {
            List<KnowledgePoint> deletePoint = new ArrayList<>();
            for (KnowledgePoint point : knowledgePoints) {
                if (point.getDescription().length() == 2) {
                    deletePoint.add(point);
                }
            }
            for (KnowledgePoint dPoint : deletePoint) {
                knowledgePoints.remove(dPoint);
            }
        }

    }

    /**
     * Appends one breadcrumb for the given point to both the view row and the knowledges list.
     * Tapping a breadcrumb cuts the trail back to that crumb and shows that point's children in
     * the current tab.
     */
    private void setActionbarKnowledge(KnowledgePoint knowledgepoint) {
        final KnowledgeLinearLayout knowledgeLinearLayout = new KnowledgeLinearLayout(getActivity());
        knowledgeLinearLayout.setKnowledgeText(knowledgepoint.getDescription());
        knowledgeLinearLayout.setKnowledgePoint(knowledgepoint);
        knowledge_layout.addView(knowledgeLinearLayout);
        knowledges.add(knowledgeLinearLayout);

        knowledgeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KnowledgeListFragment fragment = (KnowledgeListFragment) getCurrentFragment();
                int num = 0;
                // Finds the tapped crumb's index; num stays 0 if the crumb is no longer in the
                // list.
                for (int i = 0; i < knowledges.size(); i++) {
                    if (knowledges.get(i) == knowledgeLinearLayout) {
                        num = i;
                    }
                }
                // With crumbs [A, B, C] and A tapped, num is 0 and s is 3, so the loop runs twice,
                // each time removing index 1 from the views, the list and the tab's saved path,
                // which leaves [A].
                if (num + 1 < knowledge_layout.getChildCount()) {
                    int s = knowledge_layout.getChildCount() - num;
                    for (int i = 1; i < s; i++) {
                        knowledge_layout.removeViewAt(num + 1);
                        knowledges.remove(num + 1);
                        fragment.removeTemplast(num + 1);
                    }
                }
                fragment.addKnowledge(knowledgeLinearLayout.getKnowledgePoint().getChildren());
            }
        });
    }

    /**
     * The listener must be set before the action bar is built, because it is called only from
     * onCreateActionBar.
     */
    public void setOnActionBarPreparedListener(KnowledgeFragment.OnActionBarPreparedListener listener) {
        actionBarPreparedListener = listener;
    }

    public boolean isShowIndexes() {
        return true;
    }

    private onSelectListener mListener;

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    /**
     * Receives a point the user selects in any tab; the fragment set through setOnSelectListener
     * is notified.
     */
    public interface onSelectListener {
        void onSelect(KnowledgePoint knowledgePoint);
    }
}
