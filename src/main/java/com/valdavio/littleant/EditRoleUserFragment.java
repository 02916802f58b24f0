/*
 * Renames or deletes one structure role. The screen shows the parent's name and fills the input
 * with the role's current name, then opens the keyboard. Save sends a rename request and delete
 * sends a delete request after a confirm dialog; both pass the logged-in user's col uid and the
 * role id as strings. On a true result each path calls finish() and then an empty hook,
 * onEditToFinish or onDeleteFinish, which a subclass can override. A false result or a network
 * error only shows a toast.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

public class EditRoleUserFragment extends BaseFragment implements View.OnClickListener {
    private StructureRole structureRole;
    private TextView tv_choice_name;
    private TextView tv_save;
    private TextView tv_del;
    private EditText et_name;
    private int rsCount;

    /**
     * The role must have a parent, because onActivityPrepared reads
     * structureRole.getParent().getName() with no null check.
     */
    public EditRoleUserFragment(StructureRole structureRole, int rsCount) {
        this.structureRole = structureRole;
        this.rsCount = rsCount;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.edit_role_user_layout, container, false);
        tv_choice_name = (TextView) v.findViewById(R.id.tv_choice_name);
        et_name = (EditText) v.findViewById(R.id.et_name);
        tv_save = (TextView) v.findViewById(R.id.tv_save);
        tv_del = (TextView) v.findViewById(R.id.tv_delete);
        tv_save.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        return v;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        tv_choice_name.setText(structureRole.getParent().getName());
        getRightLogo().setVisibility(View.GONE);
        setTitle(structureRole.getName());
        et_name.setText(structureRole.getName());
        et_name.requestFocus();
        // Opening the keyboard is queued through post, after the focus request, so it runs after
        // this setup call rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(et_name);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the keyboard is queued the same way, after super.onDestroy() has already run.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(et_name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click is matched by reference to the two views wired in onCreateContentView, and any
        // other view falls through with no effect.
        if (v == tv_save) {
            save();
        } else if (v == tv_del) {
            showMakeSureDialog();
        }
    }

    private void save() {
        // Trimming turns a blank entry such as "   " into "", which gets the enter-a-name toast
        // and sends nothing. An entry like " Math " is sent as "Math".
        final String name = et_name.getText().toString().trim();
        if (TextUtil.isEmpty(name)) {
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.enter_a_role_group_name));
        } else {
            reNameRoleName(name);
        }

    }

    /**
     * The loading dialog opens in onRequestStart and is dismissed on both the response path and
     * the error path, so each outcome closes it.
     */
    private void reNameRoleName(final String name) {
        com.valdavio.littleant.service.WebService.getInsance(getActivity()).updateStructrureRoleName(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.edit_success));
                    // finish() runs before onEditToFinish, so an override receives the trimmed new
                    // name only after the screen has been asked to close.
                    finish();
                    onEditToFinish(name);
                } else {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.edit_failed));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
                structureRole.getId() + "",
                name);
    }

    /**
     * The left button confirms the delete and the right button only dismisses. The overloads that
     * take an editText string are left empty and do nothing for this dialog.
     */
    private void showMakeSureDialog() {
        ExDialogUtils dialogUtils = new ExDialogUtils(getActivity());
        dialogUtils.setDialogAndShow(true, getView());
        dialogUtils.setMessage(getString(R.string.to_delete_this_role_user));
        dialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog alertDialog, String editText) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog alertDialog) {
                // delete() starts the request before the dialog is dismissed, and closing the
                // keyboard is queued through post.
                delete();
                post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.closeSoftKeyboard(et_name);
                    }
                });
                alertDialog.dismiss();
            }

            @Override
            public void onRightButtonClick(AlertDialog alertDialog, String editText) {

            }

            @Override
            public void onRightButtonClick(AlertDialog alertDialog) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * 删除结构角色
     */
    private void delete() {
        // The request has the same shape as the rename. It sends the col uid and role id, and a
        // true result calls finish() and then onDeleteFinish().
        com.valdavio.littleant.service.WebService.getInsance(getActivity()).deleteStructureRole(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                if (response.getResult()) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.delete_success));
                    finish();
                    onDeleteFinish();
                } else {
                    // Any false result shows the message that the role has members, whatever the
                    // server's reason for refusing.
                    EXToastUtils.getInstance(getActivity()).show(getString(R.string.has_members_and_cannot_be_deleted));
                }
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
                structureRole.getId() + "");
    }

    /**
     * Empty hook, meant to be overridden, for example by an anonymous subclass made by the caller.
     * It runs after finish() with the name that was saved.
     */
    public void onEditToFinish(String name) {

    }

    public void onDeleteFinish() {

    }
}
