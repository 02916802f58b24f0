/*
 * Shows and edits one department, identified by the id given to the constructor. refreshData
 * fetches it from the web service and fills the name, parent, directors and group-header rows.
 * Tapping a row either opens a child fragment, whose overridden finishForResult reports back here,
 * or sends a rename or delete request directly. After a successful change the fragment asks the
 * refresh layout to reload and sets flags. back() reads those flags to choose the result bundle
 * handed to the caller. Views must be bound in onCreateContentView before any request callback
 * writes to them.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureMember;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for all five tappable views and its own pull-to-refresh
 * listener, so onClick tells them apart by comparing view identity.
 */
public class SettingDepartmentFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout nameLayout;
    private ExSwipeRefreshLayout mPullToRefreshLayout;
    private TextView departmentName;
    private LinearLayout directorLayout;
    private TextView directorName;
    private LinearLayout parentLayout;
    private LinearLayout groupLayout;
    private TextView parentText;
    private TextView groupName;
    private TextView delete;
    /**
     * This id is sent as a string with every request and passed to each child fragment.
     */
    private long structureId;
    /**
     * Null until the first load returns a result; the parent and group-header branches of onClick
     * check it before use.
     */
    private Structure structure;

    /**
     * The department id is set only here and is never changed afterwards.
     */
    public SettingDepartmentFragment(long id) {
        this.structureId = id;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.setting_department_layout, parent, false);
        nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
        mPullToRefreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        departmentName = (TextView) view.findViewById(R.id.departmentName);
        directorLayout = (LinearLayout) view.findViewById(R.id.directorLayout);
        directorName = (TextView) view.findViewById(R.id.directorName);
        parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
        groupLayout = (LinearLayout) view.findViewById(R.id.groupLayout);
        parentText = (TextView) view.findViewById(R.id.parentText);
        groupName = (TextView) view.findViewById(R.id.groupName);
        delete = (TextView) view.findViewById(R.id.delete);
        nameLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        parentLayout.setOnClickListener(this);
        directorLayout.setOnClickListener(this);
        mPullToRefreshLayout.setOnRefreshListener(this);
        delete.setOnClickListener(this);
        return view;
    }

    /**
     * Set after a successful rename, director change or parent change, and never cleared, so every
     * later back press reports a change.
     */
    private boolean isChangeDepart;
    /**
     * Set only by a successful parent change; back() checks it before isChangeDepart.
     */
    private boolean isSuccessParent;

    @Override
    public boolean back() {

        // A parent change also sets isChangeDepart, so this test must come first; otherwise the
        // caller would get "isRefresh" instead of "isFinish".
        if (isSuccessParent) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFinish", true);
            finishForResult(bundle);
        } else if (isChangeDepart) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRefresh", true);
            // The name is read from the TextView, which holds the last name the server returned,
            // trimmed of surrounding whitespace.
            bundle.putString("name", departmentName.getText().toString().trim());
            finishForResult(bundle);
        } else {
            finish();
        }
        // Returns true on every path, so the back press is always handled here.
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle saveInstance) {
        // The first load shows the blocking loading dialog; later pull-to-refresh loads go through
        // onRefresh without it.
        refreshData(true);
    }

    /**
     * Loads the department for the logged-in user and copies its fields into the views.
     * isShowLoading decides whether a loading dialog covers the request; the refresh spinner is
     * stopped on success, empty result and error alike.
     */
    public void refreshData(final boolean isShowLoading) {

        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                if (isShowLoading) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                if (isShowLoading) {
                    dismissLoadingDialog();
                }
                mPullToRefreshLayout.setRefreshing(false);
                dismissLoadingDialog();
                // With a null result, structure and every field keep their previous values.
                if (response.getResult() != null) {
                    structure = response.getResult();
                    // Each field is written only when its value is non-null, so missing data
                    // leaves the old text in place.
                    if (structure.getParent() != null && structure.getParent().getName() != null) {
                        parentText.setText(structure.getParent().getName());
                    }
                    // Only charge members with role 1 count as directors, and at most two names
                    // are shown. For example, three role-1 members A, B and C give "A,B...", two
                    // give "A,B", and one gives "A". With none, the row keeps its earlier text.
                    if (structure.getChargeMembers() != null && structure.getChargeMembers().size() != 0) {
                        ArrayList<StructureMember> structureMembers = new ArrayList<StructureMember>();
                        for (int i = 0; i < structure.getChargeMembers().size(); i++) {
                            if (structure.getChargeMembers().get(i).getRole() == 1) {
                                structureMembers.add(structure.getChargeMembers().get(i));
                            }
                        }
                        if (structureMembers.size() != 0) {
                            if (structureMembers.size() > 2) {
                                directorName.setText(structureMembers.get(0).getUser().getName() + "," + structureMembers.get(1).getUser().getName() + "...");
                            } else if (structureMembers.size() == 2) {
                                directorName.setText(structureMembers.get(0).getUser().getName() + "," + structureMembers.get(1).getUser().getName());
                            } else if (structureMembers.size() == 1) {
                                directorName.setText(structureMembers.get(0).getUser().getName());
                            }
                        }
                    }
                    // The group-header row shows the name of the chat group's owner, not the
                    // group's own name.
                    if(structure.getChatGroup()!=null&&structure.getChatGroup().getOwner()!=null){
                        groupName.setText(structure.getChatGroup().getOwner().getName());
                    }

                    if (structure.getName() != null) {
                        departmentName.setText(structure.getName());
                    }

                } else {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (isShowLoading) {
                    dismissLoadingDialog();
                }
                mPullToRefreshLayout.setRefreshing(false);
                // Network failures show the Volley error message as a toast and leave the views
                // unchanged.
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structureId + "");
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {

        // Choosing a new parent needs a loaded department; otherwise a failure toast is shown and
        // nothing opens.
        if (v == parentLayout) {
            if (structure == null) {
                EXToastUtils.getInstance(getActivity()).show("信息获取失败");
                return;
            }
            // The child's finishForResult is overridden, so the result bundle is handled here
            // right after the child's own finish logic runs.
            startFragment(new SelectStuctureAllFragment(SelectStuctureAllFragment.TYPE_SUPER, structureId + "") {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    boolean isSuccess = bundle.getBoolean("isSuccess", false);
                    String name = bundle.getString("name");
                    if (isSuccess) {
                        SettingDepartmentFragment.this.isChangeDepart = true;
                        // Both flags are set, so leaving this screen later sends "isFinish" to the
                        // caller.
                        SettingDepartmentFragment.this.isSuccessParent = true;
                        SettingDepartmentFragment.this.mPullToRefreshLayout.autoRefresh();
                        // An empty name keeps the current parent text; the reload started above
                        // rewrites the text in any case.
                        if (!"".equals(name)) {
                            SettingDepartmentFragment.this.parentText.setText(name);
                        }
                    }
                }
            });

        } else if (v == nameLayout) {
            // The prompt is pre-filled with the current name. Only the left button with the
            // entered text sends a rename; the other callbacks do nothing.
            showEditPromptDialog(ResUtils.getString(R.string.please_enter_the_name_of_your_change), departmentName.getText().toString().trim(), 1, new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                    WebService.getInsance(getActivity()).updateStuctureNameById(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            // Only an explicit TRUE result counts as success; false or null just
                            // closes the loading dialog without a toast.
                            if (Boolean.TRUE.equals(response.getResult())) {
                                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                                mPullToRefreshLayout.autoRefresh();
                                isChangeDepart = true;
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }

                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }
                    }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", structureId + "",  editTextInfo);
                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        } else if (v == directorLayout) {
            // A successful director selection reloads the department so the director summary is
            // rebuilt, and marks the department as changed.
            startFragment(new SelectStrcutureMemberFragment(structureId+"") {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    boolean isSuccess = bundle.getBoolean("isSuccess", false);
                    if (isSuccess) {
                        SettingDepartmentFragment.this.mPullToRefreshLayout.autoRefresh();
                        SettingDepartmentFragment.this.isChangeDepart = true;
                    }
                }
            });
        }else if(v==groupLayout){
            // The group-header screen needs the chat group id, so the tap is silently ignored
            // until a department with a chat group has loaded.
            if(structure==null||structure.getChatGroup()==null){
                return;
            }
            startFragment(new SelectGroupHeaderFragment(structureId+"",structure.getChatGroup().getChatGroupId()){
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    // This child reports "isRefresh" rather than "isSuccess", and isChangeDepart
                    // is not set, so a group-header change alone does not change what back()
                    // returns.
                    boolean isRefresh=bundle.getBoolean("isRefresh",false);
                    if(isRefresh){
                        SettingDepartmentFragment.this.mPullToRefreshLayout.autoRefresh();
                    }
                }
            });
        }else if(v==delete){
            // A confirmation dialog is shown first; only its left button sends the delete request.
            showPromptDialog(ResUtils.getString(R.string.Determine_to_delete_the_Department),true,new ExDialogUtils.OnDiaLogClickListener(){
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    WebService.getInsance(getActivity()).deleteStuctureById(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            if (Boolean.TRUE.equals(response.getResult())) {
                                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.delete_success));
                                // A successful delete closes this screen with "isFinish", the same
                                // result a parent change produces on back.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isFinish", true);
                                finishForResult(bundle);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }

                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }
                    }, App.getInstance(getActivity()).getLoginUsers().getColUid()+"", structureId+"");
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        }
    }

    @Override
    public String getTitle(Context context) {
        // The action-bar title comes from a string resource.
        return ResUtils.getString(R.string.Department_settings);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without the loading dialog; the layout's own spinner shows
        // progress instead.
        refreshData(false);
    }
}
