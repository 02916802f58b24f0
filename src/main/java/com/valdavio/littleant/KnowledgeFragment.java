/*
 * Shows the knowledge points bound to a user in a list and lets the user drill down through their
 * children. The user is either the logged-in user or a user passed to the constructor.
 * onActivityPrepared works out the role and whether the viewer is looking at their own points,
 * then initTeacherBindPoint fetches the points and fills the adapter and the tip and setting rows.
 * Tapping a point that has children pushes a breadcrumb view into knowledge_layout and the same
 * view into knowledges, and shows that point's children. back(), breadcrumb taps and the
 * all-knowledge button pop or reset those two lists together. Tapping a point with no children
 * goes to OnKnowledgeSelectListener. back(), onItemClick and the all-knowledge reset all
 * dereference knowledge_layout, which is assigned only in onCreateActionBar.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.KnowledgeLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeFragment extends RequestFragment<KnowledgePoint> implements AdapterView.OnItemClickListener {

    protected ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private KnowledgeAdapter mAdapter;
    private TextView tvTip;
    private ViewGroup actionBarView;
    private ImageButton btnSet;
    private boolean isTeacher;//是否是老师身份
    /**
     * Top-level points from the last non-empty response; the list returns to these when the
     * breadcrumb is emptied or reset.
     */
    private List<KnowledgePoint> knowledgePoints;
    /**
     * Read once, when the fragment is constructed; its uid is the fallback when users is null.
     */
    private Users loginUsers = App.getInstance(App.getContext()).getLoginUsers();
    private RelativeLayout llSetting;
    private TextView tvsetting;
    /**
     * True when users is null or has the same uid as the logged-in user.
     */
    private boolean isSerlf;
    /**
     * User whose points are shown; null means the logged-in user.
     */
    private Users users;
    private OnKnowledgeSelectListener listener;
    private LinearLayout llLine;
    private ImageView rightLogo;
    private TextView chooseSubjectNumTextView;
    private TextView right_text;
    private boolean isDoSubject;
    private LinearLayout knowledge_layout;
    /**
     * Kept parallel to knowledge_layout's children: same order, one entry per drilled level, so
     * index i in one list matches child i in the other.
     */
    private List<KnowledgeLinearLayout> knowledges = new ArrayList<KnowledgeLinearLayout>();
    /**
     * Drill depth: incremented on each drill into children, decremented by back(), set to 0 by the
     * all-knowledge reset.
     */
    private int clickTemp;
    /**
     * Only its size is read, to show the selected count in the action bar.
     */
    private List<PushSubject> subjects;//已选择的题目
    private OnActionBarPreparedListener actionBarPreparedListener;

    /**
     * isDoSubject puts the action bar in selection mode: it shows the selected count, and
     * right_text returns a result instead of opening the binding screen.
     */
    public KnowledgeFragment(boolean isDoSubject) {
        this.isDoSubject = isDoSubject;
    }

    public KnowledgeFragment(boolean isDoSubject, Users users) {//传递的是老师的userinfo
        this.isDoSubject = isDoSubject;
        this.users = users;
    }

    public TextView getChooseSubjectNumTextView() {
        return chooseSubjectNumTextView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    /**
     * Left empty: the list is filled by initTeacherBindPoint, not by the base class's paged
     * request.
     */
    @Override
    protected void requestData(ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> request, Pagination pagination) {

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates with container's context, so container must be non-null here.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_point_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        btnSet = (ImageButton) rootView.findViewById(R.id.btn_set);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        tvsetting = (TextView) rootView.findViewById(R.id.tv_setting);
        llSetting = (RelativeLayout) rootView.findViewById(R.id.ll_setting);
        llLine = (LinearLayout) rootView.findViewById(R.id.ll_line);
        llUpdate = (LinearLayout) rootView.findViewById(R.id.ll_update);
        line = rootView.findViewById(R.id.line);
        // Clicks on the update row go to this fragment's onClick, which opens the binding screen.
        llUpdate.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Pops the deepest breadcrumb and shows the level above it. For example, with breadcrumbs A >
     * B, one call removes B and lists A's children, and a second call lists knowledgePoints. With
     * no breadcrumb it notifies parentNode and finishes. The back event is always reported as
     * handled.
     */
    @Override
    public boolean back() {
        if (knowledge_layout.getChildCount() > 0) {

            // Both indexes are computed before removeView, so knowledges and knowledge_layout drop
            // the same position; running removeView first would shift the count by one.
            knowledges.remove(knowledge_layout.getChildCount() - 1);
            knowledge_layout.removeView(knowledge_layout.getChildAt(knowledge_layout.getChildCount() - 1));
            mAdapter.clear();
            if (knowledge_layout.getChildCount() == 0) {
                mAdapter.addAll(knowledgePoints);
            } else {
                KnowledgeLinearLayout kl = (KnowledgeLinearLayout) knowledge_layout.getChildAt(knowledge_layout.getChildCount() - 1);
                mAdapter.addAll(kl.getKnowledgePoint().getChildren());
            }

            clickTemp--;
        } else {
            if (actionBarPreparedListener != null) {
                actionBarPreparedListener.parentNode();
            }
            finish();
        }
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(false);
        mAdapter = new KnowledgeAdapter();
        mListView.setAdapter(mAdapter);
        // Only the values TEAC and STUD are checked; any other value leaves isTeacher at its field
        // value.
        if (loginUsers.getColUtype().equals("TEAC")) {
            isTeacher = true;
        } else if (loginUsers.getColUtype().equals("STUD")) {
            isTeacher = false;
        }
        // Uses getActivity(), so the fragment must be attached when this runs.
        long loginUid = App.getInstance(this.getActivity()).getLoginUsers().getColUid();
        if (users != null) {
            isSerlf = loginUid == users.getColUid() ? true : false;
        } else {
            isSerlf = true;
        }
        initTeacherBindPoint();
    }

    /**
     * The three hooks below all return true here. A subclass that overrides isShowModify or
     * isShowModifyButon to return false hides the setting rows or the update button once the
     * response arrives.
     */
    public boolean isShowModify() {
        return true;
    }

    public boolean isShowIndexes() {
        return true;
    }

    public boolean isShowModifyButon() {
        return true;
    }

    /**
     * 初始化老师绑定的知识点
     */
    private void initTeacherBindPoint() {
        // Shows a loading dialog, then fetches the bound points of the user given by the uid
        // string on the last argument. The response picks the tip text and which setting views are
        // visible from three things: an empty or non-empty result, isTeacher, and isSerlf.
        WebService.getInsance(App.getContext()).getUserRalatedPoints(new ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<List<KnowledgePoint>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                List<KnowledgePoint> result = response.getResult();
                Log.d("kk", "result:" + result.size() + (result == null));
                // On an empty result, knowledgePoints and the adapter keep whatever they held
                // before.
                if (result.size() == 0) {
                    if (isTeacher) {
                        //如果他是老师身份的话  还要判断是我查看还是别人查看的
                        if (isSerlf) {
                            tvTip.setText(ResUtils.getString(R.string.you_are_not_bound_to_the_knowledge_points));
                            llSetting.setVisibility(View.VISIBLE);
                            llLine.setVisibility(View.VISIBLE);
                            tvsetting.setText(ResUtils.getString(R.string.bound_knowledge_points));
                            tvsetting.setVisibility(View.VISIBLE);
                            btnSet.setBackgroundResource(R.drawable.knowled_point_setting);
                        } else {
                            //老师的设置消失
                            tvTip.setText(ResUtils.getString(R.string.teacher_has_not_yet_bound_knowledge_points));
                            llSetting.setVisibility(View.VISIBLE);
                            llLine.setVisibility(View.GONE);
                            tvsetting.setText(ResUtils.getString(R.string.bound_knowledge_points));
                            tvsetting.setVisibility(View.GONE);
                            btnSet.setBackgroundResource(R.drawable.knowled_point_setting);
                        }
                    } else {
                        //对学生身份的处理
                        tvTip.setText(ResUtils.getString(R.string.teacher_has_not_yet_bound_knowledge_points));
                        llSetting.setVisibility(View.GONE);
                        llLine.setVisibility(View.GONE);
                        tvsetting.setVisibility(View.GONE);
                    }
                } else {
                    if (isTeacher) {
                        knowledgePoints = result;
                        if (isSerlf) {
                            tvTip.setText(ResUtils.getString(R.string.the_knowledge_points_you_bind_please_check));
                        } else {
                            // users is non-null here, because isSerlf is false only when users was
                            // given.
                            tvTip.setText("以下是" + users.getUserName() + "老师绑定的知识点，请参考");
                        }
                        llSetting.setVisibility(View.VISIBLE);
                        llLine.setVisibility(View.VISIBLE);
                        btnSet.setBackgroundResource(R.drawable.knowled_point_update);
                        tvsetting.setText(ResUtils.getString(R.string.modify_knowledge_points));
                        tvsetting.setVisibility(View.VISIBLE);
                        if (knowledgePoints.size() == 0) {
                            EXToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.branch_does_not_upload_knowledge_points));
                        }

                    } else {
                        //对学生身份的处理
                        knowledgePoints = result;
                        llLine.setVisibility(View.VISIBLE);//分割线
                        // When a student views their own points, the setting row keeps the
                        // visibility it already has.
                        if (!isSerlf) {
                            llSetting.setVisibility(View.VISIBLE);
                            tvTip.setText("以下是" + users.getUserName() + "老师绑定的知识点，请参考");
                        }
                    }
                    // The adapter is replaced, not appended to, so a refetch after binding does
                    // not duplicate rows.
                    mAdapter.clear();
                    mAdapter.addAll(knowledgePoints);
                }

                // Checked after the role branches so an override hides these rows whatever those
                // branches set.
                if (!isShowModify()) {
                    llSetting.setVisibility(View.GONE);
                    llLine.setVisibility(View.GONE);
                }

                if (!isShowModifyButon()) {
                    llUpdate.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On error only the dialog is dismissed; the list and tip keep their previous
                // state.
                dismissLoadingDialog();
                Log.d("kk", "error" + error.toString());
            }
        }, users == null ? "" + loginUsers.getColUid() : "" + users.getColUid());
    }

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        // Wires the back logo, the all-knowledge button, right_text and rightLogo to this
        // fragment's onClick, and keeps knowledge_layout as the breadcrumb container.
        actionBarView = (ViewGroup) inflater.inflate(R.layout.knowledge_actionbar, container, false);
        actionBarView.findViewById(R.id.logo_container).setOnClickListener(this);
        knowledge_layout = (LinearLayout) actionBarView.findViewById(R.id.knowledge_layout);
        chooseSubjectNumTextView = (TextView) actionBarView.findViewById(R.id.chooseSubjectNum);
        actionBarView.findViewById(R.id.all_knowledge).setOnClickListener(this);
        right_text = (TextView) actionBarView.findViewById(R.id.right_text);
        rightLogo = (ImageView) actionBarView.findViewById(R.id.right_logo);
        rightLogo.setVisibility(isShowIndexes() ? View.VISIBLE : View.GONE);
        right_text.setOnClickListener(this);
        rightLogo.setOnClickListener(this);
        rightLogo.setVisibility(View.GONE);
        if (isDoSubject) {
            chooseSubjectNumTextView.setVisibility(View.VISIBLE);
            right_text.setVisibility(View.VISIBLE);
        } else {
            chooseSubjectNumTextView.setVisibility(View.GONE);
            right_text.setVisibility(View.GONE);
        }
        //说明已经选择了题目
        if (subjects != null && subjects.size() != 0) {
            chooseSubjectNumTextView.setText(ResUtils.getString(R.string.already_selected)+"(" + subjects.size()+")");
        }
        // Hands the action bar view to the host.
        if (actionBarPreparedListener != null) {
            actionBarPreparedListener.actionBarPrepared(actionBarView);
        }
        return actionBarView;
    }

    public void setpushSubjects(List<PushSubject> subjects) {
        this.subjects = subjects;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * A point with children pushes a breadcrumb and lists those children. A point without children
     * is passed to the listener, if one is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KnowledgePoint item = mAdapter.getItem(position);
        if (item.getChildren() != null && item.getChildren().size() != 0) {
            mAdapter.clear();
            final KnowledgeLinearLayout knowledgeLinearLayout = new KnowledgeLinearLayout(getActivity());
            knowledgeLinearLayout.setKnowledgeText(item.getDescription());
            knowledgeLinearLayout.setKnowledgePoint(item);
            knowledge_layout.addView(knowledgeLinearLayout);
            knowledges.add(knowledgeLinearLayout);
            // Tapping a breadcrumb removes every breadcrumb after it and lists that crumb's
            // children.
            knowledgeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.clear();
                    int num = 0;
                    // Finds the tapped crumb's index by identity; num stays 0 if it is not found.
                    for (int i = 0; i < knowledges.size(); i++) {
                        if (knowledges.get(i) == knowledgeLinearLayout) {
                            num = i;
                        }
                    }

                    // For example, with 4 crumbs and a tap on index 1: s = 3, the loop runs for i
                    // = 1 and 2, and removes position 2 twice, leaving crumbs 0 and 1. Tapping the
                    // last crumb skips removal.
                    if (num + 1 < knowledge_layout.getChildCount()) {
                        int s = knowledge_layout.getChildCount() - num;
                        for (int i = 1; i < s; i++) {
                            knowledge_layout.removeViewAt(num + 1);
                            knowledges.remove(num + 1);
                        }
                    }

                    mAdapter.addAll(knowledgeLinearLayout.getKnowledgePoint().getChildren());

                }
            });
            mAdapter.addAll(item.getChildren());

            clickTemp++;
        } else {
            //说明是子节点
            if (listener != null) {
                listener.onKnowledgeSelect(mAdapter.getItem(position));
            }

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.logo_container) {
            this.back();
        } else if (v.getId() == R.id.all_knowledge) {
            mAdapter.clear();
            knowledge_layout.removeAllViews();
            knowledges.removeAll(knowledges);
            mAdapter.addAll(knowledgePoints);
            clickTemp = 0;
        } else if (v.getId() == R.id.right_text) {
            // In selection mode it finishes with an empty result bundle; otherwise it opens the
            // binding screen.
            if (isDoSubject) {
                Bundle bundle = new Bundle();
                finishForResult(bundle);
            } else {
                enterSetKnowledgePoint();
            }
        } else if (v != rightLogo && v == llUpdate) {
            enterSetKnowledgePoint();
        }

    }

    /**
     * 跳转到设置
     */
    private void enterSetKnowledgePoint() {
        // On a successful bind it refetches the bound points, so the list and tip reflect the new
        // binding.
        startFragment(new BindKnowledgePointForTeacherFragment() {

            @Override
            public void onBindSuccess() {
                super.onBindSuccess();
                KnowledgeFragment.this.initTeacherBindPoint();
            }
        });
    }


    /**
     * Each row shows the description, the creation time converted to text, and an icon that shows
     * whether the point has children.
     */
    private class KnowledgeAdapter extends EXBaseAdapter<KnowledgePoint> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is given, and keeps the looked-up views in a
            // holder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            KnowledgePoint point = getItem(position);
            holder.title.setText(point.getDescription());
            holder.date.setText(point.getCreateTime() + "");
            if (point.getChildren() != null && point.getChildren().size() != 0) {
                holder.image.setImageResource(R.drawable.icon_knowledge_haschild);
            } else {
                holder.image.setImageResource(R.drawable.icon_knowledge_nochild);
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
        }

    }

    /**
     * Assigned in onCreateContentView; hidden by the response handler when isShowModifyButon
     * returns false.
     */
    private LinearLayout llUpdate;
    private View line;

    public void setOnKnowledgeSelectListener(OnKnowledgeSelectListener listener) {
        this.listener = listener;
    }

    public void setOnActionBarPreparedListener(OnActionBarPreparedListener actionBarPreparedListener) {
        this.actionBarPreparedListener = actionBarPreparedListener;
    }

    /**
     * actionBarPrepared receives the inflated action bar from onCreateActionBar; parentNode is
     * called by back() at the top level, just before finish().
     */
    public interface OnActionBarPreparedListener {
        void actionBarPrepared(View rootView);

        void parentNode();
    }


    /**
     * Called with a point that has no children when the user taps it.
     */
    public interface OnKnowledgeSelectListener {
        void onKnowledgeSelect(KnowledgePoint knowledgePoint);
    }

}
