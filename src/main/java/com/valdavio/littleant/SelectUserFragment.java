/*
 * Lets the user pick contacts from the list that NewUserContactsFragment shows, and returns them
 * through finishForResult as an ArrayList of Contact under the key "users". initUsers fills the
 * list from a preset user list, from the fetched contacts minus that preset list, or from all
 * fetched contacts; fetched results drop SGZH, SGZH_WEB and SGZH_NATIVE accounts. The selection is
 * kept in two stores: the check maps from getCheckMaps, read when hasShowChecked is true, and
 * selectedPositions, keyed by row position and filled by onItemClick and the select-all label. The
 * boolean hooks decide which right-hand control is built and which store a confirm reads.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择个人成员公共类
 *
 */
public class SelectUserFragment extends NewUserContactsFragment {
    /**
     * Preset users: shown as given when isAdd is false, or excluded by uid from the fetched
     * contacts when isAdd is true. Null means all contacts are fetched.
     */
    private List<Users> users;
    private boolean isAdd;

    public SelectUserFragment(List<Users> users, boolean isAdd) {
        this.users = users;
        this.isAdd = isAdd;
    }

    /**
     * Leaves users null, so initUsers fetches all contacts.
     */
    public SelectUserFragment() {

    }


    /**
     * Maps a row position to the Contact chosen there; the keys are positions, not user ids.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Contact> selectedPositions = new HashMap<>();

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Pull-to-refresh is switched off.
        mRefreshLayout.setCanRefresh(false);

        if (hasSelectLayout()) {//判断多选是否需要全选功能
            getRightText().setVisibility(View.VISIBLE);
            getRightText().setText(getString(R.string.check_all));
            getRightText().setOnClickListener(new RightTextClickListener());
        } else {
            // hasSelectLayout is false here, so initRightTextClick builds the right-hand control.
            getRightText().setVisibility(View.VISIBLE);
            initRightTextClick();
        }

    }

    private void initRightTextClick() {

        // hasShowChecked is true here, so the overflow popup is used; the plain label branch below
        // runs only when an override returns false.
        if (hasShowChecked()) {
            setRightLogo(R.drawable.icon_more_v);
            getRightLogo().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
                    menu.inflate(R.menu.menu_select_subject);
                    menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.menu_select_all) {
                                checkAll();
                            } else if (item.getItemId() == R.id.menu_unselect_all) {
                                // Both unselect menu items clear the checks of the listed users
                                // the same way.
                                cancelCheck();
                            } else if (item.getItemId() == R.id.menu_cancel_select_all) {
                                cancelCheck();
                            } else if (item.getItemId() == R.id.menu_ok) {
                                // Confirm needs at least one checked user; otherwise a toast asks
                                // the user to pick friends and the screen stays open.
                                if (getCheckMaps() != null) {
                                    if (getCheckMaps().size() == 0) {
                                        ToastUtils.getInstance(getActivity()).show("请选择好友");
                                    } else {
                                        Bundle bundle = new Bundle();
                                        ArrayList<Contact> userses = new ArrayList<Contact>();
                                        userses.addAll(getCheckMaps().values());
                                        bundle.putSerializable("users", userses);
                                        finishForResult(bundle);
                                    }
                                } else {
                                    ToastUtils.getInstance(getActivity()).show("请选择好友");
                                }
                            }

                            // Returning true marks every menu item as handled, including ids not
                            // matched above.
                            return true;
                        }
                    });
                    menu.show();

                }
            });
        } else {
            setRightText("全选");
            getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The soft keyboard is closed first, even when validation then stops with a
                    // toast.
                    Utils.closeSoftKeyboard(getActivity());
                    if (hasShowChecked()) {
                        // A null or empty selection stops here with a toast, and nothing is
                        // returned.
                        if (getCheckMaps() == null) {
                            ToastUtils.getInstance(getActivity()).show("请选择好友");
                            return;
                        } else {
                            if (getCheckMaps().size() == 0) {
                                ToastUtils.getInstance(getActivity()).show("请选择好友");
                                return;
                            }
                        }
                    } else {
                        if (selectedPositions == null) {
                            ToastUtils.getInstance(getActivity()).show("请选择好友");
                            return;
                        } else {
                            if (selectedPositions.size() == 0) {
                                ToastUtils.getInstance(getActivity()).show("请选择好友");
                                return;
                            }
                        }
                    }

                    Bundle bundle = new Bundle();
                    ArrayList<Contact> userses = new ArrayList<Contact>();
                    // The check maps fill the result, or selectedPositions when the check maps are
                    // not used.
                    if (hasShowChecked()) {
                        userses.addAll(getCheckMaps().values());
                    } else {
                        userses.addAll(selectedPositions.values());
                    }
                    bundle.putSerializable("users", userses);
                    finishForResult(bundle);

                }
            });
        }

    }

    @Override
    protected void initUsers() {
        if (users != null) {
            if (isAdd) {
                // ids holds the preset uids; userContact starts as a copy of the fetched list and
                // then loses the excluded entries.
                final ArrayList<Long> ids = new ArrayList<>();
                final ArrayList<Users> userContact = new ArrayList<>();
                for (int i = 0; i < users.size(); i++) {
                    ids.add(users.get(i).getColUid());
                }
                BusinessService.getInstance(getActivity()).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
                    @Override
                    public void onRequestStart() {
                        showLoading();
                    }

                    @Override
                    public void onResponse(QXResponse<List<Users>> response) {
                        dismissLoading();
                        if (response.getResult() != null && response.getResult().size() != 0) {
                            userContact.addAll(response.getResult());
                            // Example: preset uids 5 and 7 and fetched users with uids 5, 6 and 7
                            // leave only the user with uid 6, unless that user is an SGZH-type
                            // account. Removal goes through Users.equals, and the loop reads the
                            // response rather than userContact, so removing entries does not
                            // disturb the iteration.
                            for (int i = 0; i < response.getResult().size(); i++) {
                                // 去掉已有的成员
                                if (ids.size() != 0 && ids.contains(response.getResult().get(i).getColUid())) {
                                    userContact.remove(response.getResult().get(i));
                                }
                                // 去掉 SGZH 类型的账号
                                if (response.getResult().get(i).getColUtype().equals("SGZH") || response.getResult().get(i).getColUtype().equals("SGZH_WEB") || response.getResult().get(i).getColUtype().equals("SGZH_NATIVE")) {

                                    userContact.remove(response.getResult().get(i));
                                }
                            }


                            // addContacts runs only for a non-empty response; an empty result
                            // leaves the list as it was.
                            addContacts(userContact);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // On failure the list is not filled, and a toast reports that fetching
                        // contacts failed.
                        ToastUtils.getInstance(getActivity()).show("获取联系人失败");
                    }
                });

            } else {

                // Preset users are shown as given, without the SGZH filter.
                addContacts(users);
            }
        } else {
            BusinessService.getInstance(getActivity()).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
                @Override
                public void onRequestStart() {
                    showLoading();
                }

                @Override
                public void onResponse(QXResponse<List<Users>> response) {
                    dismissLoading();
                    if (response.getResult() != null && response.getResult().size() != 0) {
                        ArrayList<Contact> contacts = new ArrayList<>();
                        for (int i = 0; i < response.getResult().size(); i++) {
                            if (!response.getResult().get(i).getColUtype().equals("SGZH") && !response.getResult().get(i).getColUtype().equals("SGZH_WEB") && !response.getResult().get(i).getColUtype().equals("SGZH_NATIVE")) {
                                contacts.add(response.getResult().get(i));
                            }
                        }
                        addContacts(contacts);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    ToastUtils.getInstance(getActivity()).show("获取联系人失败");
                }
            });

        }
    }

    /**
     * Empty hook that RightTextClickListener calls after clearing the selection; override it to
     * react.
     */
    protected void cancelCheckAllSelect() {
    }

    /**
     * Empty hook that RightTextClickListener calls during select-all; override it to react.
     */
    protected void checkallSelect() {
    }

    /**
     * False here, so onActivityPrepared takes the initRightTextClick path and
     * RightTextClickListener is not attached.
     */
    @Override
    protected boolean hasSelectLayout() {
        return false;
    }

    /**
     * True here: the popup menu is built, and the popup's confirm reads getCheckMaps instead of
     * selectedPositions.
     */
    @Override
    protected boolean hasShowChecked() {
        return true;
    }

    @Override
    protected boolean selectAble() {
        return true;
    }

    /**
     * Toggles the position in selectedPositions on every click, whatever hasShowChecked returns;
     * the shown count is updated only when the check maps are not in use.
     */
    @Override
    protected void onItemClick(int position, Contact contact) {
        if (selectedPositions.containsKey(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.put(position, contact);
        }
        if (!hasShowChecked()) {
            setSelectNum(selectedPositions.size());
        }
    }

    @Override
    protected void onClickSureView() {

        // This confirm reads selectedPositions only; when it is empty, a no-choice toast is shown.
        if (selectedPositions == null || selectedPositions.size() == 0) {
            ToastUtils.getInstance( getActivity()).show(
                    ResUtils.getString(R.string.you_have_no_choice));
            return;
        }
        // With a prompt, only the dialog's left button returns the selection; the other callbacks
        // do nothing and the screen stays open.
        if (hasPromptDialog()) {
            showPromptDialog(getToastTitle(), true, new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog,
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

            return;
        }
        Bundle bundle = new Bundle();
        ArrayList<Contact> userses = new ArrayList<Contact>();
        userses.addAll(selectedPositions.values());
        bundle.putSerializable("users", userses);
        finishForResult(bundle);
    }

    /**
     * False here; when true, onClickSureView asks the getToastTitle question before returning the
     * selection.
     */
    public boolean hasPromptDialog() {
        return false;
    }

    /**
     * The prompt asks whether to remove the selected people from the group chat.
     */
    public String getToastTitle() {
        return "是否确定将选中的人请出群聊?";
    }

    @Override
    protected void onClickHeaderView() {
        // Opens SelfGroupChatFragment; the anonymous subclass only passes onDestroy on to its
        // superclass.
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


    /**
     * Select-all toggle driven by the label text: "全选" selects every row, "取消全选" clears the
     * selection, and any other text only refreshes the count.
     */
    private class RightTextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An empty or missing adapter returns before the label or the count changes.
            if (mAdapter == null || mAdapter.getDatas().size() <= 0) {
                return;
            }

            String tempString = getRightText().getText().toString();
            if ("全选".equals(tempString)) {
                List<Contact> contactses = mAdapter.getDatas();
                int sizes = contactses.size();
                // Each row index goes into both selectedPositions and the set returned by
                // mAdapter.getSelectedPositions(). The refresh and checkallSelect run once per
                // row: for 3 rows, keys 0, 1 and 2 are added and the hook runs three times.
                for (int i = 0; i < sizes; i++) {
                    Contact contacts = contactses.get(i);
                    //添加到map
                    selectedPositions.put(i, contacts);

                    Set<Integer> checkPositions = mAdapter.getSelectedPositions();
                    //添加到checkposition
                    checkPositions.add(i);
                    mAdapter.notifyDataSetChanged();
                    checkallSelect();
                }
                getRightText().setText(getString(R.string.check_all_cancel));
            } else if ("取消全选".equals(tempString)) {
                Set<Integer> checkPositions = mAdapter.getSelectedPositions();
                // Cancel clears both stores, not only the rows added by select-all.
                selectedPositions.clear();
                checkPositions.clear();
                mAdapter.notifyDataSetChanged();
                getRightText().setText(getString(R.string.check_all));
                cancelCheckAllSelect();
            }
            // After either branch, the shown count is set from selectedPositions.
            setSelectNum(selectedPositions.size());
        }

    }
}
