/*
 * Shows a paged list of one user's subjects, fetched from WebService by user id and page number,
 * and lets the user tick subjects to build a selection. Tapping a row or its top frame toggles
 * that subject in mChechedSubjects, a map keyed by subject id. The adapter reads the map to set
 * each checkbox, and its size drives the "already selected (n)" title. For a logged-in user of
 * type TEAC, an action-bar popup offers select all, clear all and save. Save hands the map to
 * SaveSubjectsTeacherFragment, and the selection is cleared when that screen finishes.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.fragment.myspase.SaveSubjectsTeacherFragment;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;
import com.valdavio.littleant.widget.WrapcontentWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotableTeacherSubjectsFragment extends RequestFragment<PushSubject> implements AdapterView.OnItemClickListener, View.OnClickListener {
    private List<PushSubject> subjects;
    @SuppressLint("UseSparseArrays")
    private Map<Long, PushSubject> mChechedSubjects = new LinkedHashMap<>();
    public long mRequestUserId;
    public SubjectsListAdapter mAdapter;
    private ListView mListView;
    private ExSwipeRefreshLayout refreshLayout;

    public NotableTeacherSubjectsFragment(long userId) {
        this.mRequestUserId = userId;
    }

    public NotableTeacherSubjectsFragment(List<PushSubject> subjects, long userId) {
        this.subjects = subjects;

        this.mRequestUserId = userId;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout holds a RefreshListView inside an ExSwipeRefreshLayout, and the two overrides
        // below hand both views to the base class.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_refresh_listview, container, false);
        mListView = (RefreshListView) parent.findViewById(R.id.list_view);
        refreshLayout = (ExSwipeRefreshLayout) parent.findViewById(R.id.pull_to_refresh);
        mListView.setOnItemClickListener(this);
        return parent;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest objectRequest, Pagination pagination) {
        // Both the user id and the page number are sent as strings, for example user 42 on page 1
        // becomes "42" and "1".
        WebService.getInsance(App.getContext()).getUserSubjectsByUid(objectRequest, mRequestUserId + "", pagination.getPageNo() + "");
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        this.mAdapter = new SubjectsListAdapter();
        mListView.setAdapter(mAdapter);

        // The first page is requested only after the adapter is attached to the list view, and
        // pull-to-refresh is switched off right after.
        super.requestFirstData();
        refreshLayout.setCanRefresh(false);
        // The popup menu icon appears only when selection is enabled, an action bar exists and the
        // logged-in user's type equals "TEAC".
        if (selectAble() && hasActionBar() && App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
            setRightLogo(R.drawable.icon_more);
            getRightLogo().setOnClickListener(this);
        }
    }

    /**
     * Subclasses can override this to return false, which hides every checkbox and makes row taps
     * do nothing.
     */
    protected boolean selectAble() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == getRightText()) {
            Bundle args = new Bundle();
            ArrayList<PushSubject> tmp = new ArrayList<PushSubject>();
            // The selected subjects are copied into an ArrayList because putSerializable needs a
            // Serializable list rather than the map's values view.
            tmp.addAll(mChechedSubjects.values());
            args.putSerializable("subjects", tmp);
            finishForResult(args);
        } else if (v == getRightLogo()) {
            PopupMenuCompat pm = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
            pm.inflate(R.menu.menu_copy_subjects);
            pm.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.menu_select_all) {
                        if (mAdapter != null && mAdapter.getDatas().size() > 0) {
                            // Adds every loaded subject to the selection. Subjects that were
                            // already selected keep their place in the map's order, because put on
                            // an existing key does not reorder a LinkedHashMap.
                            for (PushSubject sub : mAdapter.getDatas())
                                mChechedSubjects.put(sub.getId(), sub);
                            mAdapter.notifyDataSetChanged();
                            setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
                        }
                    } else if (menuItem.getItemId() == R.id.menu_cancel_select_all) {
                        mChechedSubjects.clear();
                        mAdapter.notifyDataSetChanged();
                        setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
                    } else if (menuItem.getItemId() == R.id.menu_save) {
                        Bundle bundle = new Bundle();
                        ArrayList<PushSubject> tmp = new ArrayList<PushSubject>();
                        tmp.addAll(mChechedSubjects.values());
                        bundle.putSerializable("subjects", tmp);
                        // The copied list is used here only to check whether anything is selected.
                        // An empty selection shows a toast instead of opening the save screen.
                        if (tmp.size() > 0) {
                            // The save screen receives the live map rather than the copied list.
                            // Its finish override clears that map and resets the title to zero, so
                            // the selection is gone once saving ends.
                            startFragment(new SaveSubjectsTeacherFragment(App.getInstance(getActivity()).getLoginUsers().getColUid(), mChechedSubjects) {
                                @Override
                                public void finish() {
                                    super.finish();
                                    NotableTeacherSubjectsFragment.this.mChechedSubjects.clear();
                                    setTitle(ResUtils.getString(R.string.already_selected) + "(0)");
                                }

                                ;
                            });
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.getInstance(UiUtils.getContext()).show(ResUtils.getString(R.string.please_select_topic));
                        }
                    }
                    return true;
                }
            });
            pm.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The size check keeps a tap from reaching getItem while the adapter holds no data.
        if (selectAble() && mAdapter.getDatas().size() != 0) {
            PushSubject sub = mAdapter.getItem(position);
            // Toggles the subject's selection. For example, with subjects 3, 7 and 9 selected,
            // tapping subject 7 removes it and the title count drops from 3 to 2.
            if (mChechedSubjects.containsKey(sub.getId()))
                mChechedSubjects.remove(sub.getId());
            else
                mChechedSubjects.put(sub.getId(), sub);
            // Redraws the rows so that getView re-reads the map and updates the checkboxes.
            mAdapter.notifyDataSetChanged();
            setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
        }
    }


    private class SubjectsListAdapter extends EXBaseAdapter<PushSubject> {


        @Override
        public View getView(int position, View view, ViewGroup group) {
            // New rows are inflated only when no recycled view is given. Checkbox visibility is
            // set once at that point, which works because selectAble() returns a fixed value.
            if (view == null) {
                view = LayoutInflater.from(group.getContext()).inflate(R.layout.ex_subject_item_layout, group, false);
                ViewHolder holder = new ViewHolder();
                holder.check = (CheckBox) view.findViewById(R.id.check);
                holder.web = (WrapcontentWebView) view.findViewById(R.id.web);
                holder.frame = view.findViewById(R.id.web_top);
                holder.subjectType = (TextView) view.findViewById(R.id.subject_type_tv);
                holder.check.setVisibility(selectAble() ? View.VISIBLE : View.GONE);
                view.setTag(holder);
            }
            final PushSubject sub = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            // The listeners are set again on each bind so that they capture the subject at the
            // current position rather than the one a recycled view showed before.
            holder.subjectType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subject's detail page, passing the subject id as both sid and fid.
                    startFragment(new WebViewFragment(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + sub.getId() + "&type=1&fid=" + sub.getId()));
                }
            });
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends taps on the frame above the web view to the item click handler. The
                    // adapter view and row arguments are null, and the position is also passed as
                    // the id.
                    NotableTeacherSubjectsFragment.this.onItemClick(null, null, position, position);
                }
            });
            // Renders the subject's HTML content with no base URL.
            holder.web.loadDataWithBaseURL(null, sub.getContent(), "text/html", "UTF-8", null);
            // The checkbox state is read from the selection map on each bind, so the checkboxes
            // follow any change to the map after notifyDataSetChanged.
            holder.check.setChecked(mChechedSubjects.containsKey(sub.getId()));
            setSubjectTypeBackground(holder.subjectType, sub.getTypeName());
            holder.subjectType.setText(sub.getTypeName());
            return view;
        }

        private class ViewHolder {
            private CheckBox check;
            private View frame;
            private WrapcontentWebView web;
            private TextView subjectType;
        }
    }




    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.my_subject);
    }

    /**
     * Picks a background drawable by matching the type name against four fixed strings. The checks
     * are separate ifs, so a type name that matches none of them leaves the view's current
     * background unchanged.
     */
    private void setSubjectTypeBackground(View subjectTypeTextView, String type) {
        if (type.equals("单选题")) {
            subjectTypeTextView.setBackground(getResources().getDrawable(R.drawable.subject_type_xuanze));
        }
        if (type.equals("多选题")) {
            subjectTypeTextView.setBackground(getResources().getDrawable(R.drawable.subject_type_duoxuan));
        }
        if (type.equals("简答题")) {
            subjectTypeTextView.setBackground(getResources().getDrawable(R.drawable.subject_type_jianda));
        }
        if (type.equals("判断题")) {
            subjectTypeTextView.setBackground(getResources().getDrawable(R.drawable.subject_type_panduan));
        }
    }
}
