/*
 * Shows the members of one structure role as a paged, pull-to-refresh list and lets the user
 * batch-delete selected members, add members picked from the structure, or open the role editor.
 * The base RequestFragment drives loading: it calls requestData with a request and a page, and it
 * reports the total through onGetRsCount. The edit flag isEdit_checked and the selection map
 * mChecked are shared by the click handlers, the adapter's getView and notifyToEdit, so changing
 * either one is followed by notifyDataSetChanged. onCreateContentView must run before
 * onActivityPrepared, which uses list_view, attaches the adapter and starts the first request.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色分组成员列表
 */
public class StructrureRoleListFragment extends RequestFragment<Users>
        implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout pull_to_refresh;
    private ListAdapter myAdapter;
    /**
     * ll_manager is hidden in edit mode and shown otherwise by notifyToEdit; ll_add starts the
     * add-members flow and ll_edit opens the role editor.
     */
    private LinearLayout ll_manager, ll_add, ll_edit;
    /**
     * Read by getView to decide whether checkboxes appear, and by onItemClick to decide whether a
     * tap toggles selection.
     */
    private boolean isEdit_checked;// 是否处于编辑状态
    private StructureRole structureRole;
    /**
     * Last total reported by onGetRsCount; it is handed to EditRoleUserFragment when the editor
     * opens.
     */
    private int rsCount;
    private TextView tv_delete;
    private ListView list_view;
    /**
     * Keyed by colUid, so a member is selected at most once; insertion order is kept, so parseId
     * joins ids in the order they were selected.
     */
    private LinkedHashMap<Long, Users> mChecked = new LinkedHashMap<>();

    /**
     * The role is fixed for the fragment's lifetime: its id scopes every request here and its name
     * forms the title.
     */
    public StructrureRoleListFragment(StructureRole structureRole) {
        this.structureRole = structureRole;
    }

    @Override
    protected View onCreateAbsListView() {
        return list_view;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return pull_to_refresh;
    }

    @Override
    protected void requestData(ObjectRequest<Users, QXResponse<List<Users>>> mProcessingRequest,
            Pagination mCurrentPage) {
        // Sends the logged-in user's colUid, the role id and the page number, all as strings; the
        // response is delivered through mProcessingRequest to the base class.
        WebService.getInsance(getActivity()).getUsersByStructrureRoleId(mProcessingRequest,
                App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
                structureRole.getId() + "", mCurrentPage.getPageNo() + "");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup contentView) {
        // Inflated without attaching; the views are kept in fields because onCreateAbsListView and
        // onCreatePullToRefreshView return them to the base class.
        View view = inflater.inflate(R.layout.role_user_list_layout, contentView, false);
        pull_to_refresh = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        ll_manager = (LinearLayout) view.findViewById(R.id.ll_manager);
        ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit_role);
        ll_add = (LinearLayout) view.findViewById(R.id.ll_add_user);
        list_view = (ListView) view.findViewById(R.id.list_view);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        // The fragment is the listener for both row taps and the plain clicks dispatched in
        // onClick.
        list_view.setOnItemClickListener(this);
        tv_delete.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        list_view.setDividerHeight(1);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        // In the title bar, the right logo enters edit mode, the right text toggles select-all,
        // and the left text cancels edit mode.
        setRightLogo(R.drawable.icon_role_edit_right_logo);
        getRightLogo().setOnClickListener(this);
        getRightText().setOnClickListener(this);
        getLeftText().setOnClickListener(this);
        // 设置标题
        setTitle(structureRole.getName() + " 角色");
        getLeftText().setText(getString(R.string.cancel));
        myAdapter = new ListAdapter();
        list_view.setAdapter(myAdapter);
        // The adapter is set before requestFirstData starts loading.
        requestFirstData();
    }

    @Override
    protected void onGetRsCount(int rsCount) {
        super.onGetRsCount(rsCount);
        // Saved only so it can be passed on to the role editor.
        this.rsCount = rsCount;
    }

    @Override
    public void onClick(View v) {
        // 点击进入编辑
        if (v == getRightLogo()) {
            // The flag is set before the refresh so that getView shows checkboxes on every row.
            isEdit_checked = true;
            myAdapter.notifyDataSetChanged();
            notifyToEdit();
        }
        // 点击全选或者取消全选
        else if (v == getRightText()) {
            // The select-all state is read from the label itself. If it equals check_all, every
            // row is selected and the label switches to check_all_cancel; if it equals
            // check_all_cancel, the selection is cleared and the label switches back; any other
            // text does nothing.
            String status = getRightText().getText().toString();
            getLeftText().setVisibility(View.VISIBLE);
            getLogo().setVisibility(View.GONE);
            if (status.equals(getString(R.string.check_all))) {
                checkAll();
                getRightText().setText(getString(R.string.check_all_cancel));

            } else if (status.equals(getString(R.string.check_all_cancel))) {
                cancelAll();
                getRightText().setText(getString(R.string.check_all));
            }
        }
        // 点击取消
        else if (v == getLeftText()) {
            // Leaves edit mode; notifyToEdit then also clears mChecked and resets the label.
            isEdit_checked = false;
            cancelAll();
            notifyToEdit();
        } else if (v == tv_delete) {
            showMakeSureDialog();
        } else if (v == ll_add) {
            enterChoiceRole();
        } else if (v == ll_edit) {
            enterEditRoleUser();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps made outside edit mode fetch the item but change nothing.
        Users users = myAdapter.getItem(position);
        // 选中或者取消某一个成员
        if (isEdit_checked) {
            // Toggles by colUid: the first tap on member 42 adds key 42 and a second tap removes
            // it, and each change redraws the checkboxes.
            if (mChecked.containsKey(users.getColUid())) {
                mChecked.remove(users.getColUid());
                myAdapter.notifyDataSetChanged();
            } else {
                mChecked.put(users.getColUid(), users);
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean back() {
        boolean back = false;
        // In edit mode, back is consumed (returns true) and only leaves edit mode; otherwise the
        // base class decides.
        if (isEdit_checked) {
            isEdit_checked = false;
            cancelAll();
            notifyToEdit();
            back = true;
        } else {
            back = super.back();
        }
        return back;
    }

    /**
     * 切换UI编辑与非编辑状态
     */
    private void notifyToEdit() {
        // Edit mode shows select-all, cancel and delete and hides the right logo, ll_manager and
        // the logo; leaving edit mode reverses this and drops the selection. The label is reset to
        // check_all in both cases so the toggle always starts at select-all.
        if (isEdit_checked) {
            getRightText().setVisibility(View.VISIBLE);
            getLeftText().setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.VISIBLE);
            getRightLogo().setVisibility(View.GONE);
            ll_manager.setVisibility(View.GONE);
            getLogo().setVisibility(View.GONE);
        } else {
            mChecked.clear();
            myAdapter.notifyDataSetChanged();
            getRightLogo().setVisibility(View.VISIBLE);
            ll_manager.setVisibility(View.VISIBLE);
            getLogo().setVisibility(View.VISIBLE);
            getRightText().setVisibility(View.GONE);
            getLeftText().setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
        }
        getRightText().setText(getString(R.string.check_all));
    }

    private void checkAll() {
        // Covers only the rows the adapter currently holds, not the total count; entries already
        // selected are kept as they are.
        List<Users> users = myAdapter.getDatas();
        for (Users users2 : users) {
            if (!mChecked.containsKey(users2.getColUid())) {
                mChecked.put(users2.getColUid(), users2);
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    private void cancelAll() {
        mChecked.clear();
        myAdapter.notifyDataSetChanged();
    }

    /**
     * 进入选择用户并添加到角色
     */
    private void enterChoiceRole() {
        // Loads the structure first, and the member picker opens only when a non-null structure
        // comes back; failures get only the base class's error handling, with no message here.
        WebService.getInsance(getActivity()).getStructureById(
                new ObjectRequest<Structure, QXResponse<Structure>>() {
                    public void onRequestStart() {
                        super.onRequestStart();
                    }

                    @Override
                    public void onResponse(QXResponse<Structure> response) {
                        super.onResponse(response);
                        Structure result = response.getResult();
                        if (result != null) {
                            startFragment(new SelectUserByStuctureFragment(result, result, false) {
                                @Override
                                protected void finishForResult(Bundle data) {
                                    super.finishForResult(data);
                                    // Picked users arrive under the "users" key; parseUserId
                                    // returns null for a null or empty list, so addUsers runs only
                                    // when at least one user was picked.
                                    List<Users> users = (List<Users>) data
                                            .getSerializable("users");
                                    String userId = StructrureRoleListFragment.this.parseUserId(users);
                                    if (userId != null) {
                                        StructrureRoleListFragment.this.addUsers(userId);
                                    }
                                }
                            });
                        }

                    };

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    };
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", "-1");
    }

    /**
     * 进入到编辑角色用户
     */
    private void enterEditRoleUser() {
        // 系统自动生成的角色不能编辑
        int createType = structureRole.getCreateType();
        // A positive createType only shows a toast; zero or a negative value opens the editor with
        // the current total count.
        if (createType > 0) {
            EXToastUtils.getInstance(getActivity()).show(
                    getString(R.string.default_role_cannot_be_edited));
        } else {
            startFragment(new EditRoleUserFragment(structureRole, rsCount) {
                @Override
                public void onEditToFinish(String name) {
                    // After a rename, the list reloads and the title is rebuilt from the new name.
                    super.onEditToFinish(name);
                    StructrureRoleListFragment.this.autoRefreshData();
                    StructrureRoleListFragment.this.setTitle(name + " 角色");
                }

                @Override
                public void onDeleteFinish() {
                    super.onDeleteFinish();
                    // 删除完成
                    StructrureRoleListFragment.this.finish();
                    StructrureRoleListFragment.this.onDeleteFinish();
                }
            });
        }
    }

    /**
     * Joins colUids with commas; for example, users 101 and 202 give "101,202". A null or empty
     * list gives null rather than an empty string, which addUsers' caller relies on.
     */
    private String parseUserId(List<Users> userses) {
        String users = null;
        if (userses != null && userses.size() != 0) {
            users = "";
            for (int i = 0; i < userses.size(); i++) {
                users += userses.get(i).getColUid() + ",";
            }

            // Always true once the loop has run, so the single trailing comma is removed.
            if (users.endsWith(",")) {
                users = users.substring(0, users.lastIndexOf(","));
            }
        }
        return users;
    }

    private void addUsers(String userId) {
        // The loading dialog shows when the request starts and is dismissed on both response and
        // error. A true result toasts success and reloads the list; false only toasts failure.
        String uid = App.getInstance(getActivity()).getLoginUsers().getColUid() + "";
        WebService.getInsance(getActivity()).batchAddStrcutreRoleUsers(
                new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    };

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        Boolean result = response.getResult();
                        if (result) {
                            EXToastUtils.getInstance(getActivity()).show("添加成功");
                            autoRefreshData();
                        } else {
                            EXToastUtils.getInstance(getActivity()).show("添加失败");
                        }
                    };

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }

                }, uid, structureRole.getId() + "", userId);
    }

    /**
     * 拼接选中成员的id
     */
    private String parseId() {
        // Keys 7 then 9 build "7,9," and then "7,9". Reading the last char of an empty buffer
        // would throw, so this needs a non-empty mChecked, which showMakeSureDialog checks before
        // the dialog can call it.
        StringBuffer mCheckedId = new StringBuffer();
        for (Map.Entry<Long, Users> entries : mChecked.entrySet()) {
            Long id = entries.getKey();
            mCheckedId.append(id + ",");
        }
        if (',' == mCheckedId.charAt(mCheckedId.length() - 1)) {
            mCheckedId = mCheckedId.deleteCharAt(mCheckedId.length() - 1);
        }
        return mCheckedId.toString();
    }

    /**
     * 显示删除对话框
     */
    private void showMakeSureDialog() {
        // With nothing selected, a toast appears and no dialog is shown.
        if (mChecked.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show(
                    getString(R.string.please_select_roles));
        } else {
            showPromptDialog(getString(R.string.really_want_to_delete_members), true,
                    new ExDialogUtils.OnDiaLogClickListener() {
                        @Override
                        public void onRightButtonClick(AlertDialog dialog,
                                String editTextInfo) {
                        }

                        // Only this one-argument left-button callback acts: it confirms deletion
                        // of every selected id. The other callbacks are empty.
                        @Override
                        public void onLeftButtonClick(AlertDialog dialog) {
                            String id = parseId();
                            deleteAll(id);
                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog) {
                        }

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                        }
                    });
        }
    }

    /**
     * 删除角色下面成员
     */
    private void deleteAll(String userId) {
        WebService.getInsance(getActivity()).deleteStructureRoleUsers(
                new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        Boolean result = response.getResult();
                        // On success the list reloads and edit mode ends; notifyToEdit also clears
                        // mChecked. On a false result the dialog closes but the selection and edit
                        // mode stay.
                        if (result) {
                            EXToastUtils.getInstance(getActivity()).show("删除成功");
                            autoRefreshData();
                            isEdit_checked = false;
                            myAdapter.notifyDataSetChanged();
                            notifyToEdit();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }

                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
                structureRole.getId() + "", userId);
    }

    /**
     * 角色被删除后回调，供调用方刷新界面
     */
    public void onDeleteFinish() {

    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    /**
     * Checkbox state is derived from mChecked on every bind rather than stored in the row, so
     * recycled rows always reflect the current selection.
     */
    public class ListAdapter extends EXBaseAdapter<Users> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row and caches its child views in the tag only when there is no
            // convertView to recycle.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.role_list_item_layout, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                viewHolder.image = (CircleImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            }
            Users users = getItem(position);
            viewHolder = (ViewHolder) convertView.getTag();
            // 判断是否编辑状态控制CheckBox是否显示
            if (isEdit_checked) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // Both branches set the checked state explicitly because a recycled row may still
                // carry the previous item's state.
                if (mChecked.containsKey(users.getColUid())) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            viewHolder.title.setText(users.getName());
            viewHolder.num.setText(users.getPhoneNumber());
            // The avatar is loaded into the row's CircleImageView on every bind, including for
            // recycled rows.
            ExUploadImageUtils.getInstance(getActivity()).display(users.getAvatar(),
                    viewHolder.image);
            return convertView;
        }

        /**
         * Caches the title, number, checkbox and avatar views of one row so findViewById runs once
         * per inflated row.
         */
        public class ViewHolder {
            public TextView title, num;
            public CheckBox checkBox;
            public CircleImageView image;
        }
    }
}
