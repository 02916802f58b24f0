/*
 * Lets the user pick contacts and returns them through finishForResult as a serializable list
 * under the key "users". initUsers builds the choice list in one of two ways. It either uses the
 * members passed to the constructor, or it fetches the user's contacts through BusinessService and
 * drops SGZH-type accounts. When adding to a group, it also drops the accounts that are already
 * members. Row taps are recorded in selectedPositions, keyed by list position, and the confirm
 * button, the right-hand action-bar text and the select-all listener all read or change that map.
 * onActivityPrepared decides once, from whether users was given, which right-text behaviour
 * appears.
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
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择联系人以获取人员信息
 *
 */
public class ChoiceContactsFragment extends UserContactsFragment {
    /* 选中的位置 */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Contact> selectedPositions = new HashMap<Integer, Contact>();
    /**
     * Null when no group is given; initUsers and onActivityPrepared both branch on this, and a
     * null list means the full contact list is loaded and the right text returns the picked
     * contacts directly.
     */
    private List<Users> users;//好友列表
    /**
     * Read only when users is non-null. True fetches contacts and subtracts the members in users;
     * false shows users itself as the choice list.
     */
    private boolean isAdd;

    public ChoiceContactsFragment(List<Users> users, boolean isCreate) {
        this.users = users;
        this.isAdd = isCreate;
    }

    /**
     * The no-argument form leaves users null, so the fragment loads all contacts and the right
     * text acts as a finish button.
     */
    public ChoiceContactsFragment() {

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Pull-to-refresh is switched off, so the list is filled only by initUsers.
        mRefreshLayout.setCanRefresh(false);
        if (users == null) {//没有当前群聊
            getRightText().setVisibility(View.VISIBLE);
            getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    ArrayList<Contact> userses = new ArrayList<Contact>();
                    // hasShowChecked returns true in this class. Unless a subclass overrides it,
                    // the parent's checked map supplies the result, not selectedPositions.
                    if (hasShowChecked()) {
                        userses.addAll(getCheckMaps().values());
                    } else {
                        userses.addAll(selectedPositions.values());
                    }
                    // The key "users" matches the one onClickSureView uses, so a caller reads the
                    // result the same way from both paths.
                    bundle.putSerializable("users", userses);
                    finishForResult(bundle);
                }
            });

        } else if (hasSelectLayout()) {
            // Reached only when users is non-null and hasSelectLayout returns true; this class
            // returns false, so the select-all text appears only in a subclass that overrides it.
            getRightText().setVisibility(View.VISIBLE);
            getRightText().setText(getString(R.string.check_all));
            getRightText().setOnClickListener(new RightTextClickListener());
        } else {
            getRightText().setVisibility(View.GONE);
        }
    }

    /**
     * 已经选择的用户列表展示
     */
    @Override
    protected void initUsers() {
        if (users != null) {//群聊中添加成员即isAdd
            if (isAdd) {
                // ids holds the colUid of every current member; userContact starts as a copy of
                // the response and has members and SGZH accounts taken out of it.
                final ArrayList<Long> ids = new ArrayList<Long>();
                final ArrayList<Users> userContact = new ArrayList<Users>();
                for (int i = 0; i < users.size(); i++) {
                    ids.add(users.get(i).getColUid());
                }
                BusinessService.getInstance(getActivity()).getUserContacts(
                        new ObjectRequest<Users, QXResponse<List<Users>>>() {
                            @Override
                            public void onRequestStart() {
                                ChoiceContactsFragment.this.showLoading();
                            }

                            @Override
                            public void onResponse(QXResponse<List<Users>> response) {
                                ChoiceContactsFragment.this.dismissLoading();
                                // A null or empty result returns before addContacts, so nothing is
                                // added to the list.
                                if (response.getResult() == null
                                        || response.getResult().size() == 0)
                                    return;
                                userContact.addAll(response.getResult());
                                // Existing members are filtered out only when the group already has
                                // members. SGZH accounts are removed in either case.
                                if (ids.size() != 0) {//已有成员不为空时
                                    for (int i = 0; i < response.getResult().size(); i++) {
                                        // Removal is by object, using the very instance taken from
                                        // the response, so a match takes out that entry from the
                                        // copy. For example, with members 5 and 9 and a response
                                        // of 5, 7 and 12 where 12 is SGZH, only 7 is passed to
                                        // addContacts.
                                        if (ids.contains(response.getResult().get(i).getColUid())) {
                                            userContact.remove(response.getResult().get(i));//去除已有成员
                                        }
                                        if (response.getResult().get(i).getColUtype().equals("SGZH")) {
                                            userContact.remove(response.getResult().get(i));//去除SGZH类型账号
                                        }

                                    }

                                } else {
                                    for (int i = 0; i < response.getResult().size(); i++) {
                                        if (response.getResult().get(i).getColUtype().equals("SGZH")) {
                                            userContact.remove(response.getResult().get(i));//去除SGZH类型账号
                                        }
                                    }
                                }

                                addContacts(userContact);

                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the loading view is dismissed and a short message
                                // is shown.
                                ChoiceContactsFragment.this.dismissLoading();
                                ToastUtils.getInstance(getActivity()).show("获取联系人失败");
                            }
                        }
                );
            } else {
                // Without the add flag the passed members themselves are the choices, and no
                // request is made.
                addContacts(users);
            }

        } else {
            BusinessService.getInstance(getActivity()).getUserContacts(
                    new ObjectRequest<Users, QXResponse<List<Users>>>() {
                        @Override
                        public void onRequestStart() {
                            ChoiceContactsFragment.this.showLoading();
                        }

                        @Override
                        public void onResponse(QXResponse<List<Users>> response) {
                            ChoiceContactsFragment.this.dismissLoading();
                            if (response.getResult() == null
                                    || response.getResult().size() == 0)
                                return;
                            // Only entries whose type is not SGZH are kept, in response order.
                            ArrayList<Contact> contacts = new ArrayList<Contact>();
                            for (int i = 0; i < response.getResult().size(); i++) {
                                if (!response.getResult().get(i).getColUtype()
                                        .equals("SGZH")) {
                                    contacts.add(response.getResult().get(i));
                                }
                            }
                            addContacts(contacts);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ChoiceContactsFragment.this.dismissLoading();
                            ToastUtils.getInstance(getActivity()).show("获取联系人失败");
                        }
                    }
            );
        }
    }

    @Override
    protected boolean hasSelectLayout() {
        return false;
    }

    @Override
    protected boolean hasShowChecked() {
        return true;
    }

    @Override
    protected void onItemClick(int position, Contact contact) {
        // Each tap toggles the position. Keys are adapter positions, so the map only matches the
        // list as it is currently loaded.
        if (selectedPositions.containsKey(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.put(position, contact);
        }
    }

    /**
     * 默认没有按钮提示dialog
     */
    public boolean hasPromptDialog() {
        // A subclass that returns true here routes onClickSureView through the confirmation dialog
        // before finishing.
        return false;
    }

    @Override
    protected void onClickSureView() {
        // An empty selection only shows a toast and keeps the fragment open.
        if (selectedPositions == null || selectedPositions.size() == 0) {
            ToastUtils.getInstance(getActivity()).show(
                    ResUtils.getString(R.string.you_have_no_choice));

        } else {
            if (!hasPromptDialog()) {
                Bundle bundle = new Bundle();
                ArrayList<Contact> userses = new ArrayList<Contact>();
                userses.addAll(selectedPositions.values());
                bundle.putSerializable("users", userses);
                finishForResult(bundle);
            } else {
                // Only the left button finishes with the selection; the right-button callbacks are
                // empty and return no result.
                showPromptDialog(getToastTitle(), true,
                        new ExDialogUtils.OnDiaLogClickListener() {

                            @Override
                            public void onRightButtonClick(AlertDialog dialog,
                                                           String editTextInfo) {

                            }

                            @Override
                            public void onRightButtonClick(AlertDialog dialog) {

                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog,
                                                          String editTextInfo) {

                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog) {
                                Bundle bundle = new Bundle();
                                ArrayList<Contact> userses = new ArrayList<Contact>();
                                userses.addAll(selectedPositions.values());
                                bundle.putSerializable("users", userses);
                                finishForResult(bundle);

                            }
                        });
            }
        }
    }

    /**
     * dialog提示信息
     */
    public String getToastTitle() {
        // Text passed to showPromptDialog when hasPromptDialog is true; it asks the user to
        // confirm removing the selected people from the group chat.
        return "是否确定将选中的人请出群聊?";
    }

    @Override
    protected void onClickHeaderView() {
        // The anonymous subclass overrides onDestroy only to call super, so it behaves as a plain
        // SelfGroupChatFragment.
        startFragment(new SelfGroupChatFragment() {
            @Override
            public void onDestroy() {
                super.onDestroy();
            }
        });
    }

    @Override
    protected boolean hasHeaderView() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.Choose_friends);
    }

    @Override
    protected boolean selectAble() {
        return true;
    }

    /**
     * 右侧按钮监听事件
     */
    private class RightTextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing until the adapter exists and holds at least one row.
            if (mAdapter != null && mAdapter.getDatas().size() > 0) {
                String s = getRightText().getText().toString();
                // The mode is read from the button's current text and compared with fixed Chinese
                // literals. The check_all and check_all_cancel strings must hold exactly these
                // values, or neither branch runs.
                if ("全选".equals(s)) {
                    List<Contact> datas = mAdapter.getDatas();
                    int size = datas.size();
                    for (int i = 0; i < size; i++) {
                        Contact contact = datas.get(i);
                        // Each index goes into both selectedPositions and the adapter's own
                        // checked set so the two stay aligned; the adapter is refreshed on every
                        // pass of the loop.
                        selectedPositions.put(i, contact);
                        Set<Integer> mCheckPositions = mAdapter.getSelectedPositions();
                        mCheckPositions.add(i);
                        mAdapter.notifyDataSetChanged();
                    }
                    getRightText().setText(getString(R.string.check_all_cancel));
                } else if ("取消全选".equals(s)) {
                    // Cancelling clears both sets together so the visible checks and the returned
                    // selection agree.
                    Set<Integer> mCheckPositions = mAdapter.getSelectedPositions();
                    selectedPositions.clear();
                    mCheckPositions.clear();
                    mAdapter.notifyDataSetChanged();
                    getRightText().setText(getString(R.string.check_all));
                }
                // The count shown always follows selectedPositions, whichever branch ran.
                setSelectNum(selectedPositions.size());
            }
        }
    }
}
