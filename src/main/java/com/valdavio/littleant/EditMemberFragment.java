/*
 * Shows one member's name, phone, id and departments, and either adds that member to a department
 * (TYPE_ADD) or lets the member be edited or removed (TYPE_EDIT). After the views exist,
 * onActivityPrepared fills them and calls getUserStructure, whose reply goes through parseName to
 * replace the department text. Tapping the department row opens a selector whose callbacks update
 * structureId, isReset and isChangeDepart. The action-bar button and back() then read these flags
 * to choose between addMember, setMultiStructure or a plain finish, and what result to hand back.
 * Every request shows the loading dialog on start and dismisses it on reply or error.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑成员
 */
public class EditMemberFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Mode constants passed to the constructor; the default 0 matches neither, which leaves the
     * title empty and skips both branches of onActivityPrepared.
     */
    public static final int TYPE_EDIT = 1, TYPE_ADD = 2;
    /**
     * Set only when the department selector reports success; back() then asks the caller to
     * refresh.
     */
    private boolean isChangeDepart;

    private int type = 0;

    public EditMemberFragment(int type, Structure structure, String memberId,
                              Users users) {
        this.structure = structure;
        // The id is kept as a string because the web calls take string parameters; a null
        // structure fails here.
        this.structureId = "" + structure.getId();
        this.memberId = memberId;
        this.type = type;
        this.users = users;
    }

    /**
     * Same as the first constructor but lets the caller hide the delete button; the first one
     * leaves canDelete at its default of true.
     */
    public EditMemberFragment(int type, Structure structure, String memberId,
                              Users users, boolean canDelete) {
        this.structure = structure;
        this.structureId = "" + structure.getId();
        this.memberId = memberId;
        this.type = type;
        this.users = users;
        this.canDelete = canDelete;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.edit_member_layout, container,
                false);
        ll_manager_part = (LinearLayout) view.findViewById(R.id.ll_part);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_part = (TextView) view.findViewById(R.id.tv_part);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        tv_delete.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (type == TYPE_EDIT) {
            // In edit mode the delete button follows canDelete, and the right logo is hidden
            // because no action-bar action is set up in this mode.
            tv_delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            getRightLogo().setVisibility(View.GONE);
        } else if (type == TYPE_ADD) {
            tv_delete.setVisibility(View.GONE);
            // Only add mode gets a text button and a click listener in the action bar, so only
            // this mode can reach the add or update path through onClick.
            setRightText(getString(R.string.add));
            getRightText().setOnClickListener(this);
        }
        ll_manager_part.setOnClickListener(this);
        initInfo();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return type == TYPE_ADD ? getString(R.string.add_members) : (type == TYPE_EDIT ? getString(R.string.editorial_member) : "");
    }

    private LinearLayout ll_manager_part;
    private TextView tv_delete;
    private TextView tv_num, tv_name, tv_part, tv_id;
    private String structureId;
    private Structure structure;
    private String memberId;
    private Users users;
    /**
     * Becomes true once the selector has chosen departments; from then on the add button updates
     * the member's departments instead of adding the member to the starting one.
     */
    private boolean isReset;
    /**
     * Departments the member already belongs to, filled by getUserStructure and passed to the
     * selector so it can mark them.
     */
    private ArrayList<Structure> existStructure = new ArrayList<>();

    @Override
    public void onClick(View v) {
        if (v == ll_manager_part) {
            enterAllPart();
        } else if (v == tv_delete) {
            delete();
        } else if (v == getRightText()) {
            if (type == TYPE_ADD) {
                // After a new department choice, structureId holds the ids from the selector, so
                // setMultiStructure receives them as the new set.
                if (isReset) {
                    setMultiStructure(structureId);
                } else {
                    addMember();
                }
            } else if (type == TYPE_EDIT) {
                finish();
            }
        }
    }

    @Override
    public boolean back() {
        // A successful department change returns isRefresh so the caller reloads its list;
        // otherwise the fragment closes with no result.
        if (isChangeDepart) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRefresh", true);
            finishForResult(bundle);
        } else
            finish();
        return true;
    }

    private void initInfo() {
        // The views first show the department passed in; parseName later replaces it with the full
        // list in edit mode.
        tv_name.setText(users.getName());
        tv_part.setText(structure.getName());
        tv_num.setText(users.getPhoneNumber());
        tv_id.setText("" + users.getColUid());
        getUserStructure();
    }

    private void getUserStructure() {
        WebService.getInsance(getActivity()).getUserStructures(
                new ObjectRequest<Structure, QXResponse<List<Structure>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<List<Structure>> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        List<Structure> result = response.getResult();
                        if (result != null) {
                            // The cast requires the returned list to be an ArrayList, because
                            // existStructure is declared with that type.
                            existStructure = (ArrayList<Structure>) result;
                            parseName();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(getActivity()).show(
                                error.getMessage());
                    }
                }, "" + users.getColUid());
    }

    private void delete() {
        // Sends the logged-in user's id together with memberId; only a true result closes the
        // screen with isRefresh, and false keeps it open with a failure toast.
        WebService.getInsance(getActivity()).removeStructureMember(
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
                        if (result) {
                            EXToastUtils.getInstance(getActivity()).show(
                                    getString(R.string.delete_success));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRefresh",
                                    true);
                            finishForResult(bundle);
                        } else
                            EXToastUtils.getInstance(getActivity()).show(
                                    getString(R.string.delete_failed));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(getActivity()).show(
                                error.getMessage());

                    }
                },
                "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                memberId);
    }

    private void addMember() {
        // Adds memberId to structureId on behalf of the logged-in user; a true result returns
        // isAdd so the caller knows a member was added.
        WebService.getInsance(getActivity()).addStructureMember(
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
                        if (result) {
                            EXToastUtils.getInstance(getActivity()).show(
                                    getString(R.string.add_success));
                            EXToastUtils.getInstance(getActivity()).show(
                                    "添加成功");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAdd", true);
                            finishForResult(bundle);
                        } else
                            EXToastUtils.getInstance(getActivity()).show(
                                    getString(R.string.add_failed));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(getActivity()).show(
                                error.getMessage());
                    }
                },
                "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                structureId, memberId);
    }

    /**
     * Replaces the member's departments with newId, which can be the id list from the selector.
     * Unlike the other requests, a network error here also closes the fragment.
     */
    private void setMultiStructure(String newId) {
        String userId = ""
                + App.getInstance(getActivity()).getLoginUsers().getColUid();
        WebService.getInsance(getActivity()).updateMemberStructures(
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
                        if (response.getResult()) {
                            EXToastUtils.getInstance(getActivity()).show(
                                    getString(R.string.set_successfully));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAdd", true);
                            finishForResult(bundle);
                        } else {
                            EXToastUtils.getInstance(getActivity()).show(
                                    getString(R.string.set_to_fail));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(getActivity()).show(
                                error.getMessage());
                        finish();
                    }
                }, userId, newId, memberId);
    }

    /**
     * Joins the names with commas, drops the trailing comma, and shortens anything longer than 15
     * characters to its first 12 plus "...". For Sales, Support and Research:
     * "Sales,Support,Research" is 22 characters, so it becomes "Sales,Suppor...". An empty list
     * returns early and keeps the current text.
     */
    private void parseName() {
        StringBuffer buffer = new StringBuffer();
        int size = existStructure.size();
        for (int i = 0; i < size; i++) {
            Structure structure = existStructure.get(i);
            buffer.append(structure.getName() + ",");
        }
        if (buffer.length() == 0)
            return;
        if (',' == buffer.charAt(buffer.length() - 1)) {
            buffer = buffer.deleteCharAt(buffer.length() - 1);
        }
        String s = buffer.toString();
        if (s.length() > 15) {
            s = s.substring(0, 12) + "...";
        }
        // In add mode the label keeps the target department passed in rather than the member's
        // current ones.
        if (type == TYPE_EDIT) {
            tv_part.setText(s);
        }
    }

    private boolean canDelete = true;

    private void enterAllPart() {
        // Tells the selector whether it is editing an existing member; it is true only in
        // TYPE_EDIT.
        boolean isIdet = false;
        if (type == TYPE_EDIT) {
            isIdet = true;
        }
        // An anonymous subclass is used so that the selector's results can be written straight
        // into this fragment's fields and views.
        SelectStuctureAllFragment frameWorkFragment = new SelectStuctureAllFragment(
                SelectStuctureAllFragment.TYPE_ALL, isIdet, structureId, "" + users.getColUid()) {
            @Override
            protected void finishForResult(Bundle bundle) {
                super.finishForResult(bundle);
                // The label is set from "name" even when the call failed; only isSuccess decides
                // whether back() later asks for a refresh.
                boolean isSuccess = bundle.getBoolean("isSuccess", false);
                String name = bundle.getString("name");
                tv_part.setText(name);
                if (isSuccess) {
                    isChangeDepart = true;
                }
            }

            @Override
            public void onSetFinish(String structureIds, String structureNames) {
                super.onSetFinish(structureIds, structureNames);
                // The chosen ids replace structureId, which setMultiStructure later sends once
                // isReset is true.
                structureId = structureIds;
                String s1 = structureNames;
                // Uses the same 15/12 shortening rule as parseName, so both paths show labels of
                // at most 15 characters.
                if (structureNames.length() > 15) {
                    s1 = structureNames.substring(0, 12) + "...";
                }
                tv_part.setText(s1);
                if (type == TYPE_EDIT) {
                    // In edit mode the member's departments are fetched again so existStructure
                    // and the label follow the new choice.
                    getUserStructure();
                }
                isReset = true;
            }

        };
        // Must run before startFragment so the selector opens with the member's current
        // departments.
        frameWorkFragment.setExistStructure(existStructure);
        startFragment(frameWorkFragment);
    }
}
