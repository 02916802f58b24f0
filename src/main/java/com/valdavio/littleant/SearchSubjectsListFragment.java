/*
 * Lists the questions of one knowledge point page by page and lets the user pick one to return.
 * Each page is requested with the knowledge point id and the page number. A tap on a row or on its
 * content frame clears the selection map and stores that single subject; the checkboxes are then
 * redrawn from the map and the title shows the count. The right action text finishes with the
 * chosen subject id under "subjects", or shows a toast if nothing is picked. Tapping a row's type
 * label covers the screen with a web page for that question.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.WrapcontentWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识点题目列表
 *
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class SearchSubjectsListFragment extends RequestFragment<PushSubject> implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;

    public SubjectsListAdapter mAdapter;

    // Selected subjects keyed by subject id; onItemClick clears it before each put, so it holds at
    // most one entry, and getView ticks boxes against it.
    @SuppressLint("UseSparseArrays")
    protected Map<Long, PushSubject> mChechedSubjects = new LinkedHashMap<Long, PushSubject>();

    // Id sent to the server as the knowledge point; the branch constructor fills it with the
    // branch id instead.
    private Long teachscheduleId;
    private long mRequestUserId;//请求题目的用户的id
    // When set, a header row naming the knowledge point is added above the list; null means no
    // header.
    private String teachscheduleName;
    private String branch;

    // Leaves the name null, so no header row is shown.
    public SearchSubjectsListFragment(long teachscheduleId,
                                      long requestUserId) {
        this.teachscheduleId = teachscheduleId;
        mRequestUserId = requestUserId;
    }

    public SearchSubjectsListFragment(long teachscheduleId,
                                      String teachscheduleName, long requestUserId) {
        this.teachscheduleId = teachscheduleId;
        this.teachscheduleName = teachscheduleName;
        mRequestUserId = requestUserId;
    }

    // Reuses the knowledge point fields for a branch: branchId is requested as the id and
    // branchName is shown in the header.
    public SearchSubjectsListFragment(String branch, long branchId,
                                      String branchName, long requestUserId) {
        this.teachscheduleId = branchId;
        this.teachscheduleName = branchName;
        mRequestUserId = requestUserId;
        this.branch = branch;
    }

    // When true, getTitle shows the plain title instead of the selection count.
    protected boolean showDeleteImage() {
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

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    final ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_subjects_add_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView
                .findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        // The header is only added when a name was given, and it shifts list positions by one,
        // which onItemClick subtracts.
        if (teachscheduleName != null) {
            View headview = inflater.inflate(
                    R.layout.ex_copy_subjects_header, null);
            TextView headText = (TextView) headview.findViewById(R.id.text);
            headText.setText("所属知识点:" + teachscheduleName);
            mListView.addHeaderView(headview);
        }
        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mAdapter = new SubjectsListAdapter();
        mListView.setAdapter(mAdapter);
        // The right action text confirms the selection; its clicks come back to onClick below.
        setRightText("确定");
        getRightText().setOnClickListener(this);
        requestFirstData();
    }

    // When false, row taps are ignored in normal status and newly inflated rows hide their
    // checkbox.
    protected boolean selectAble() {
        return true;
    }

    protected boolean addAble() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then checks only the right action
        // text.
        super.onClick(v);
        if (v == getRightText()) {
            // Confirming with nothing picked shows a toast and stays on the screen.
            if (mChechedSubjects.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("请选择题目");
            } else {
                Bundle bundle = new Bundle();
                // Values are copied into a list to read the first entry; since the map holds at
                // most one subject, that is the picked one, and only its id goes into the bundle.
                ArrayList<PushSubject> list = new ArrayList<PushSubject>();
                list.addAll(mChechedSubjects.values());
                bundle.putLong("subjects", list.get(0).getId());
                finishForResult(bundle);
            }
        }
    }

    @Override
    protected void requestData(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, Pagination pagination) {
        // Id and page number are sent as strings, e.g. id 15 on page 1 becomes "15" and "1".
        WebService.getInsance(getActivity()).getCJSubjectsByByKnowledgePoint(request, teachscheduleId + "",
                pagination.getPageNo() + "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Status 0 is treated like the normal status, and in either a non-selectable screen
        // ignores taps; in delete status taps always go through.
        if ((getDeleteStatus() == 0 || getDeleteStatus() == DeleteBaseInterface.DELETE_NORMAL_STATUS) && !selectAble()) {
            return;
        }
        // List clicks count the header row; frame clicks pass the adapter position directly.
        int index = parent != null ? position - mListView.getHeaderViewsCount() : position;
        // A tap on the header row gives -1 and is ignored.
        if (index < 0) {
            return;
        }
        PushSubject sub = mAdapter.getItem(index);
        // Clearing before the put makes selection single: picking B after A leaves only B.
        mChechedSubjects.clear();
        mChechedSubjects.put(sub.getId(), sub);

        // Redraws every row so the previous checkbox turns off.
        mAdapter.notifyDataSetChanged();

        // The title count is only updated in normal status; with one selection it reads 已选择(1).
        if (selectAble() && (getDeleteStatus() == DeleteBaseInterface.DELETE_NORMAL_STATUS || getDeleteStatus() == 0)) {
            setTitle("已选择(" + mChechedSubjects.size() + ")");
        }
    }

    // Renders each subject as an HTML web view with a checkbox and a type label.
    private class SubjectsListAdapter extends EXBaseAdapter<PushSubject> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_subject_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.web = (WrapcontentWebView) convertView.findViewById(R.id.web);
                holder.frame = convertView.findViewById(R.id.web_top);
                holder.subjectType = (TextView) convertView.findViewById(R.id.subject_type_tv);
                holder.check.setVisibility(selectAble() ? View.VISIBLE : View.GONE);
                convertView.setTag(holder);
            }
            final PushSubject sub = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Visibility from selectAble is set only at inflation; these status checks override it
            // on every bind, showing boxes in delete status and hiding them in normal status.
            if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
                holder.check.setVisibility(View.VISIBLE);
            } else if (getDeleteStatus() == DeleteBaseInterface.DELETE_NORMAL_STATUS) {
                holder.check.setVisibility(View.GONE);
            }
            // Listeners are set on each bind, so they capture the subject at the current position
            // and not the one from the row's earlier use.
            holder.subjectType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the question detail page for this subject id with the app ident; e.g.
                    // subject 88 gives sid=88 and fid=88, with type=1.
                    coverFragment(new WebViewFragment(
                            App.VALDAVIO_FOR_EDUCATION_ROOT
                                    + "/subjectsdo/subjectsDo!subjectDetailShow?sid="
                                    + sub.getId()
                                    + "&ident="
                                    + App.getInstance(getActivity()).getIdent()
                                    + "&type=1&fid=" + sub.getId()) {
                        @Override
                        public void onDestroy() {
                            super.onDestroy();
                            // When the detail page is destroyed, this list is redrawn.
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        protected void onActivityPrepared(Bundle data) {
                            super.onActivityPrepared(data);
                            if (hasActionBar()) {
                                // Hides the right logo of the covering page's action bar when it
                                // has one.
                                getRightLogo().setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The frame forwards its taps as item clicks with no parent and no view.
                    onItemClick(null, null, position, position);
                }
            });
            // The subject content is rendered as HTML, taken as-is so percent and hash characters
            // are kept.
            holder.web.loadDataWithBaseURL(null, sub.getContent(), "text/html", "UTF-8",
                    null);
            System.out.println(sub.getContent());
            // The checkbox state is read from the selection map on every bind, so a recycled row
            // shows the state of its current subject.
            holder.check.setChecked(mChechedSubjects.containsKey(sub.getId()));

            // The background is chosen from the type name before the same name is set as the label
            // text.
            setSubjectTypeBackground(holder.subjectType, sub.getTypeName());
            holder.subjectType.setText(sub.getTypeName());

            return convertView;
        }

        private class ViewHolder {
            private CheckBox check;
            private WrapcontentWebView web;
            private View frame;
            private TextView subjectType;
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        // With the default hooks this gives 已选择(0), which onItemClick later updates; a subclass
        // whose showDeleteImage returns true gets 题目.
        return selectAble() && !showDeleteImage() ? "已选择(0)" : "题目";
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    // Matches four type names to their label drawables; any other name leaves the view's current
    // background unchanged.
    private void setSubjectTypeBackground(View view, String subjectType) {
        if (subjectType.equals("单选题"))
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_xuanze));
        if (subjectType.equals("多选题"))
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_duoxuan));
        if (subjectType.equals("简答题"))
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_jianda));
        if (subjectType.equals("判断题"))
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_panduan));
    }

}
