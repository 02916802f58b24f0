/*
 * Displays a paged, pull-to-refresh list of subjects fetched through WebService and lets the user
 * select rows, keeping the selection in a map keyed by subject id. requestData picks one of two
 * endpoints depending on the branch passed to the constructor. Popup menus opened from the
 * action-bar icon read that map to select or clear all rows, hand the selection to a
 * SaveSubjectsTeacherFragment, or delete the selected subjects on the server and reload. The
 * adapter draws each row's checkbox from the same map, so every change to the map is followed by
 * notifyDataSetChanged and a title showing the selected count.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.fragment.myspase.SaveSubjectsTeacherFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.qrcodesacn.CaptureActivity;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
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

/**
 * Subclasses must implement hasDeleted and may override the isOnlyPerson and selectAble hooks,
 * which change the menu shown and whether rows can be selected.
 */
public abstract class NotableTeacherSubjectsPersonSpaceFragment extends RequestFragment<PushSubject> implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * When branch equals this value, requestData calls the knowledge-point endpoint instead of the
     * added-subjects one.
     */
    public static final String KNOWLEDGEBRANCH = "knowledgeBranch";
    public SubjectsListAdapter mAdapter;
    private RefreshListView mListView;
    private ExSwipeRefreshLayout refreshLayout;
    @SuppressLint("UseSparseArrays")
    private Map<Long, PushSubject> mChechedSubjects = new LinkedHashMap<Long, PushSubject>();
    /**
     * The user whose subjects are requested, sent to the server as a decimal string.
     */
    private long mRequestUserId;
    private int DEFUALT = 0;
    /**
     * Chooses which popup menu onClick shows; setisSelfTeacher can change it later.
     */
    private boolean is_slef_teacher;
    /**
     * Boxed, so it stays null when one of the first two constructors is used, and string
     * concatenation in requestData then sends the text "null".
     */
    private Long teachscheduleId;
    private String isOwmer = "";
    private String teachscheduleName;
    private List<PushSubject> subjects;
    private List<PushSubject> deleteSubject;
    private String branch;
    private KnowledgePoint point;

    /**
     * Leaves branch null, so requestData uses getAddedSubjects.
     */
    public NotableTeacherSubjectsPersonSpaceFragment(long requestUserId, boolean is_slef_teacher) {
        mRequestUserId = requestUserId;
        this.is_slef_teacher = is_slef_teacher;
    }

    public NotableTeacherSubjectsPersonSpaceFragment(
            List<PushSubject> subject, long requestUserId, Boolean is_slef_teacher) {
        this.subjects = subject;
        mRequestUserId = requestUserId;
        this.is_slef_teacher = is_slef_teacher;
    }

    /**
     * The only constructor that sets branch and isOwmer, which the knowledge-point request needs.
     */
    public NotableTeacherSubjectsPersonSpaceFragment(boolean is_slef_teacher, String branch,
                                                     long teachscheduleId, String teachscheduleName,
                                                     long requestUserId, String isOwmer, KnowledgePoint point) {
        this.is_slef_teacher = is_slef_teacher;
        this.teachscheduleId = teachscheduleId;
        this.teachscheduleName = teachscheduleName;
        mRequestUserId = requestUserId;
        this.branch = branch;
        this.isOwmer = isOwmer;
        this.point = point;

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated with attachToRoot false, and the list and refresh views are kept in
        // fields so onCreateAbsListView and onCreatePullToRefreshView can return them.
        ViewGroup root = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_refresh_listview,
                container, false);
        mListView = (RefreshListView) root.findViewById(R.id.list_view);
        refreshLayout = (ExSwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        // Row taps go to onItemClick, which toggles selection.
        mListView.setOnItemClickListener(this);
        return root;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    /**
     * Hook: when true and the user is not the self teacher, the more icon opens the note menu for
     * STUD users and the copy menu for everyone else.
     */
    protected boolean isOnlyPerson() {
        return false;
    }

    protected void setisSelfTeacher(boolean isSelfTeacher) {
        is_slef_teacher = isSelfTeacher;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, Pagination pagination) {
        // isEmpty guards against a null branch before equals. For example, branch
        // "knowledgeBranch" calls getUserSubjectsByKnowledgePoint with isOwmer, while any other
        // value, including null, calls getAddedSubjects.
        if (!TextUtils.isEmpty(branch) && branch.equals(KNOWLEDGEBRANCH)) {
            WebService.getInsance(getActivity()).getUserSubjectsByKnowledgePoint(request, mRequestUserId + "",
                    teachscheduleId + "", isOwmer, pagination);
        } else {
            WebService.getInsance(getActivity()).getAddedSubjects(request, mRequestUserId + "", teachscheduleId + "",
                    pagination);
        }
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The adapter is created and attached before requestFirstData is issued.
        mAdapter = new SubjectsListAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
        refreshLayout.setCanRefresh(true);
        // The more icon and its click listener are set only when selection is enabled, an action
        // bar exists and the login user type is TEAC. This method gives no other user type the
        // icon.
        if (selectAble() && hasActionBar()) {
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
                setRightLogo(R.drawable.icon_more);
                getRightLogo().setOnClickListener(this);
            }
        }
    }

  /**
   * Hook: returning false hides the row checkboxes, makes onItemClick do nothing and skips the
   * more icon.
   */
  protected boolean selectAble() {
    return true;
  }

  @Override
    public void onClick(View v) {
        // The right text returns the current selection under "subjects". It is copied into an
        // ArrayList because the Bundle needs a Serializable value.
        if (v == getRightText()) {
            Bundle bundle = new Bundle();
            ArrayList<PushSubject> list = new ArrayList<PushSubject>();
            list.addAll(mChechedSubjects.values());
            bundle.putSerializable("subjects", list);
            finishForResult(bundle);
        } else if (v == getRightLogo()) {
            // Choice order: a self teacher gets showDialog; otherwise isOnlyPerson decides between
            // the student note menu and the copy menu; any other case also gets showDialog.
            if (is_slef_teacher) {
                showDialog();
            } else if (isOnlyPerson()) {
                //如果是学生的话
                if (App.getInstance(getActivity()).getLoginUsers().getColUtype()
                        .equals("STUD")) {
                    showNoteMenu();
                } else {
                    showUseDialog();
                }
            } else {
                showDialog();
            }
        }
    }

    /**
     * Offers creating a note or opening the QR scan activity with request code 0.
     */
    private void showNoteMenu() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
        menu.inflate(R.menu.menu_public);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_create_notes) {
                    showNoteDialog();
                } else if (item.getItemId() == R.id.menu_sacn) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * The copy menu offers select all, clear and save. Save works like UseIt but saves under
     * mRequestUserId instead of the login user's id.
     */
    private void showUseDialog() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
        menu.inflate(R.menu.menu_copy_subjects);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_select_all) {
                    if (mAdapter != null && mAdapter.getDatas().size() > 0) {
                        for (PushSubject sub : mAdapter.getDatas()) {
                            mChechedSubjects.put(sub.getId(), sub);
                        }
                        mAdapter.notifyDataSetChanged();
                        // put overwrites by id, so the count is the number of distinct ids. For
                        // example, 3 loaded rows with one already selected gives "(3)".
                        setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
                    }
                } else if (item.getItemId() == R.id.menu_cancel_select_all) {
                    mChechedSubjects.clear();
                    mAdapter.notifyDataSetChanged();
                    setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
                } else if (item.getItemId() == R.id.menu_save) {
                    Bundle bundle = new Bundle();
                    ArrayList<PushSubject> list = new ArrayList<PushSubject>();
                    list.addAll(mChechedSubjects.values());
                    bundle.putSerializable("subjects", list);
                    if (list.size() > 0) {
                        // The anonymous subclass overrides finish so that closing the save screen
                        // clears this fragment's selection and resets the title to "(0)". The live
                        // map itself is passed in, not the list copy.
                        startFragment(new SaveSubjectsTeacherFragment(mRequestUserId, mChechedSubjects) {
                            @Override
                            public void finish() {
                                super.finish();
                                NotableTeacherSubjectsPersonSpaceFragment.this.mChechedSubjects.clear();
                                setTitle(ResUtils.getString(R.string.already_selected) + "(0)");
                            }
                        });
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.getInstance(UiUtils.getContext()).show(
                                ResUtils.getString(R.string.please_select_topic));
                    }
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * The teacher menu adds delete to the select, clear and use actions.
     */
    private void showDialog() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
        menu.inflate(R.menu.menu_copy_person_space);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_select_all) {
                    checkAll();
                } else if (item.getItemId() == R.id.menu_cancel_select_all) {
                    cancelCheck();
                } else if (item.getItemId() == R.id.menu_use) {
                    UseIt();
                } else if (item.getItemId() == R.id.menu_delete) {
                    showMakeSureDialog();
                }
                return true;
            }
        });
        menu.show();
    }

    private void showMakeSureDialog() {
        // deleteId returns "" only when nothing is selected, so an empty selection shows a toast
        // instead of the confirmation dialog.
        if (deleteId().equals("")) {
            ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.please_choose_exercises));
        } else {
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setDialogAndShow(true, getView());
            exDialogUtils.setMessage(ResUtils.getString(R.string.want_to_delete_the_selected_exercises));
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    delete();
                    dialog.dismiss();
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        }

    }

    /**
     * Does nothing when the adapter is missing or empty. Selected ids that are not among the
     * loaded rows stay selected.
     */
    private void checkAll() {
        if (mAdapter != null && mAdapter.getDatas().size() > 0) {
            for (PushSubject sub : mAdapter.getDatas()) {
                mChechedSubjects.put(sub.getId(), sub);
            }
            mAdapter.notifyDataSetChanged();
            setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
        }
    }

    /**
     * Clears every selected id and shows "(0)" in the title.
     */
    private void cancelCheck() {
        mChechedSubjects.clear();
        mAdapter.notifyDataSetChanged();
        setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
    }

    /**
     * Saves the selection under the login user's uid. An empty selection shows a toast and starts
     * nothing.
     */
    private void UseIt() {
        Bundle bundle = new Bundle();
        ArrayList<PushSubject> list = new ArrayList<PushSubject>();
        list.addAll(mChechedSubjects.values());
        bundle.putSerializable("subjects", list);
        if (list.size() > 0) {
            startFragment(new SaveSubjectsTeacherFragment(App.getInstance(getActivity()).getLoginUsers().getColUid(),
                    mChechedSubjects) {
                @Override
                public void finish() {
                    super.finish();
                    NotableTeacherSubjectsPersonSpaceFragment.this.mChechedSubjects.clear();
                    setTitle(ResUtils.getString(R.string.already_selected) + "(0)");
                }
            });
            mAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.getInstance(UiUtils.getContext()).show(ResUtils.getString(R.string.please_select_topic));
        }

    }

    /**
     * Builds the comma-joined ids in selection order with a trailing comma. For example, selecting
     * ids 12 then 40 gives "12,40,".
     */
    private String deleteId() {
        String ID = "";
        for (Map.Entry<Long, PushSubject> entries : mChechedSubjects.entrySet()) {
            ID += entries.getValue().getId() + ",";
        }
        return ID;
    }

    /**
     * The selection is cleared before reloading so ids of deleted rows are not kept.
     */
    private void refreshData() {
        mChechedSubjects.clear();
        mAdapter.notifyDataSetChanged();
        autoRefreshData();
    }

    /**
     * Sends the login uid and the id string. The loading dialog is shown on request start and
     * dismissed on both response and error. Only the response path reloads the list; an error
     * keeps the selection.
     */
    private void delete() {
        WebService.getInsance(App.getContext()).delMySubjects(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Boolean result = response.getResult();
                if (result) {
                    ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_success));
                } else {
                    ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.delete_failed));
                }
                // Runs whether the server reported success or failure.
                refreshData();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.connection_failed));

            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", deleteId());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selectAble()) {
            return;
        }
        // An empty list means there is no row to read at this position.
        if (mAdapter.getDatas().size() == 0) {
            return;
        }
        PushSubject sub = mAdapter.getItem(position);
        if (mChechedSubjects.containsKey(sub.getId())) {
            mChechedSubjects.remove(sub.getId());
        } else {
            mChechedSubjects.put(sub.getId(), sub);
        }
        mAdapter.notifyDataSetChanged();
        setTitle(ResUtils.getString(R.string.already_selected) + "(" + mChechedSubjects.size() + ")");
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.my_subject);
    }

    private class SubjectsListAdapter extends EXBaseAdapter<PushSubject> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A holder is built only when a row is first inflated. Checkbox visibility is fixed at
            // that moment from selectAble().
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_subject_item_layout, parent,
                        false);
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
            // The type label opens the subject detail web page, with the subject id passed as both
            // sid and fid and type fixed at 1.
            holder.subjectType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(new WebViewFragment(App.VALDAVIO_FOR_EDUCATION_ROOT
                            + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + sub.getId() + "&type=" + 1 + "&fid="
                            + sub.getId()));
                }
            });
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the frame above the web content is routed to the same toggle as a
                    // list tap. Only position is used there, so the null parent and view are not
                    // read.
                    onItemClick(null, null, position, position);
                }
            });
            // The subject content is HTML and is rendered with no base URL.
            holder.web.loadDataWithBaseURL(null, sub.getContent(), "text/html", "UTF-8", null);
            // The old listener is removed before setChecked, so restoring state on a recycled row
            // does not fire the listener bound to the previous row's subject.
            holder.check.setOnCheckedChangeListener(null);
            // The checked state comes from the selection map, not from the subject's own check
            // flag.
            holder.check.setChecked(mChechedSubjects.containsKey(sub.getId()));
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the flag on the PushSubject changes here; the selection map is not
                    // touched.
                    sub.setCheck(isChecked);
                }
            });
            setSubjectTypeBackground(holder.subjectType, sub.getTypeName());
            holder.subjectType.setText(sub.getTypeName());
            return convertView;
        }

        private class ViewHolder {
            private WrapcontentWebView web;
            private CheckBox check;
            private View frame;
            private TextView subjectType;
        }
    }

    /**
     * View.setBackground needs API 16, which the TargetApi annotation declares for this method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setSubjectTypeBackground(View view, String subjectType) {
        // Four fixed type names each get their own drawable. Any other name leaves the label's
        // background unchanged.
        if (subjectType.equals("单选题")) {
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_xuanze));
        }
        if (subjectType.equals("多选题")) {
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_duoxuan));
        }
        if (subjectType.equals("简答题")) {
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_jianda));
        }
        if (subjectType.equals("判断题")) {
            view.setBackground(getResources().getDrawable(R.drawable.subject_type_panduan));
        }
    }

    /**
     * Callback for subclasses. In this class it is called only from onStop, with false.
     */
    public abstract void hasDeleted(Boolean b);

    @Override
    public void onStop() {
        super.onStop();
        hasDeleted(false);
    }
}
