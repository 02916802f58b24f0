/*
 * Lets the user pick one person from a supplied user list and makes that person the new owner of a
 * chat group. The list is single-select with no search, header, select bar or check marks, and
 * pull-to-refresh is off. onItemClick keeps only the latest tapped row in selectedPositions. The
 * "sure" action-bar text asks for confirmation and then calls onChange, which sends the group id,
 * the old owner id and the chosen user's uid to WebService.changeChatGroupOwner. On a true result
 * the fragment closes and returns isRefresh=true to its caller.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerChangeFragment extends UserContactsFragment{


    /**
     * Maps list position to contact. onItemClick clears it before each put, so it holds at most
     * one entry.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Contact> selectedPositions = new HashMap<>();
    /**
     * The only source of rows shown by initUsers. It stays null when the no-argument constructor
     * is used.
     */
    private List<Users> users;

    //群id
    private long chatGroupId;
    //旧群主
    private long oldOwnId;


    public OwnerChangeFragment(List<Users> users,long chatGroupId, long oldOwnId) {
        super();
        this.users = users;
        this.chatGroupId = chatGroupId;
        this.oldOwnId = oldOwnId;
    }
    /**
     * Leaves users null, so no rows are added and no confirm handler is set. chatGroupId and
     * oldOwnId stay 0.
     */
    public OwnerChangeFragment() {
        super();
    }


    @Override
    protected boolean hasActionBar(){
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mRefreshLayout.setCanRefresh(false);
        // The confirm button is wired only when a user list was supplied.
        if(users != null){
            initRightTextClick();
        }
    }

    /**
     * Closes the soft keyboard first. With no selection it shows a toast; otherwise it opens a
     * confirmation dialog whose left button performs the transfer.
     */
    private void initRightTextClick(){
        setRightText(getString(R.string.sure));
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeSoftKeyboard(getActivity());
                if(selectedPositions != null){
                    if(selectedPositions.size() == 0){
                        ToastUtils.getInstance(getActivity()).show("请选择好友");
                    }else{
                        showPromptDialog(getToastTitle(), true, new ExDialogUtils.OnDiaLogClickListener() {

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog,String mEditTextString) {

                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog) {
                                ArrayList<Contact> userses = new ArrayList<>();
                                userses.addAll(selectedPositions.values());
                                if(userses.size() == 1){
                                    onChange(userses);
                                }
                            }

                            @Override
                            public void onRightButtonClick(AlertDialog dialog) {

                            }

                            @Override
                            public void onRightButtonClick(AlertDialog dialog,String mEditTextString) {

                            }
                        });
                    }
                }else{
                    ToastUtils.getInstance(getActivity()).show("请选择好友");
                }
            }
        });
    }


    /**
     * Casts the first contact to Users, so every row must come from the Users list passed to
     * addContacts. The ids are sent as decimal strings; for example, chatGroupId 42 becomes "42".
     */
    public void onChange(ArrayList<Contact> userses) {
        final Users contact = (Users)userses.get(0);

        WebService.getInsance(getActivity()).changeChatGroupOwner(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                // onRequestStart shows the loading dialog, and both onResponse and onErrorResponse
                // dismiss it, so each outcome closes it.
                dismissLoadingDialog();
                // A false result only dismisses the dialog: there is no toast and the fragment
                // stays open.
                if(response.getResult()){
                    ToastUtils.getInstance(getActivity()).show("转移群主成功");
                    Bundle bundle = new Bundle();
                    //boolean值表示是否刷新数据
                    bundle.putBoolean("isRefresh",true);
                    // The isRefresh flag in the result bundle tells the caller to reload its data.
                    finishForResult(bundle);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                // Shows the Volley error message as the toast text.
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }
        }, chatGroupId+"", oldOwnId+"", contact.getColUid()+"");

    }

    @Override
    protected void initUsers() {
        if(users != null){
            addContacts(users);
        }
    }

    @Override
    protected boolean hasSelectLayout() {
        return false;
    }

    @Override
    protected boolean searchAble() {
        return false;
    }

    @Override
    protected boolean hasHeaderView() {
        return false;
    }

    @Override
    protected boolean hasShowChecked() {
        return false;
    }

    @Override
    protected boolean selectAble() {
        return true;
    }

    /**
     * Together with selectAble() true, this gives one-at-a-time selection that matches the
     * single-entry selectedPositions map.
     */
    @Override
    protected boolean isMultiselect() {
        return false;
    }

    @Override
    protected void onItemClick(int position, Contact contact) {
        selectedPositions.clear();
        selectedPositions.put(position, contact);

    }
    public String getToastTitle(){
        return "是否确定要转移群主?";
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.Choose_friends);
    }


}
