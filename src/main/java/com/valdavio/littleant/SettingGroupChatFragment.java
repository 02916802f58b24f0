/*
 * Shows and edits the settings of one group chat, identified by the id passed to the constructor.
 * initFirstData fetches the group through WebService, records whether the logged-in user is its
 * owner and copies its members into usersList; initData then builds the member grid, so
 * refreshData can only run after that first successful fetch. The add, remove, rename, leave,
 * dissolve and ownership-transfer actions each call WebService and, on a true result, update
 * usersList and redraw, refetch through refreshOwnerChange, or close the screen. Between
 * onActivityPrepared and onDestroy the fragment also listens on MsgConnection, so a dissolution
 * message for this group closes it.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the settings rows and receives websocket events from MsgConnection. All screen
 * state is in the fields below, which request callbacks and click handlers change on the UI
 * thread's callbacks.
 */
public class SettingGroupChatFragment extends BaseFragment implements View.OnClickListener, OnWSListener {

    /**
     * Made visible only in the owner branch of refreshData. Its click asks the server to remove
     * every user currently in usersList.
     */
    private LinearLayout dissolve_group;
    private LinearLayout empty_chat;
    /**
     * Shown, and given its click listener, only in the owner branch of refreshData, so other users
     * cannot reach ownerChange.
     */
    private LinearLayout groupOwnerChangeLayout;//归属权变更
    private ImageView image_messagePrompt;//消息提示
    private GridView gridView_top;
    private GridView gridView_bottom;
    /**
     * Holds the display name, cut by getGroupName to 15 characters plus "..." when longer.
     */
    public TextView groupName;//群名称
    /**
     * Shows usersList.size() followed by 人, and is rewritten after each successful local add or
     * remove.
     */
    private TextView groupUserNum;//群人数
    private LinearLayout settingGroupLayout;
    private LinearLayout chatUserNum;
    /**
     * Written only through setUserName, which gets the full name except after a rename, where it
     * gets the truncated one.
     */
    private TextView groupUserName;//群名称
    private TextView delete;
    /**
     * Composite avatar that refreshData builds from the whole member list.
     */
    private ChatIconView chatIconView;
    /**
     * Visible only to the owner; refreshData hides it for every other user.
     */
    private ImageView arrow;
    private SelectContactsFragment selectUserFragment;
    private LinearLayout groupChatName;
    /**
     * Full, untruncated name from the last fetch or the last successful rename; getGroupName
     * shortens it only for display.
     */
    String groupNameText;
    /**
     * Placeholder users whose colUtype is "add" or "cut". They are appended to the grid as action
     * tiles, and both the item click handler and the adapter recognise them by that string.
     */
    private Users add;
    private Users cut;
    /**
     * Local copy of the group's members. It must stay an ArrayList because refreshData casts it to
     * ArrayList<Users> for the avatar view. initFirstData appends to it, refreshOwnerChange clears
     * and refills it, and the add and remove callbacks edit it in place.
     */
    private List<Users> usersList = new ArrayList<>();
    private TopGroupItemAdapter topGroupItemAdapter;
    /**
     * Null until initData runs, so refreshData must not be called earlier.
     */
    private BottomGroupItemAdapter bottomGroupItemAdapter;
    /**
     * Null until a fetch returns a group. The click handlers check this before using it, and the
     * member callbacks read its id.
     */
    private ChatGroup chatGroup;
    /**
     * Fixed at construction. It is used for every fetch and for matching dissolution messages,
     * even before chatGroup is loaded.
     */
    private long groupId;
    /**
     * True when the group owner's uid equals the logged-in user's uid. Set on each fetch, it
     * decides which branch refreshData takes and whether renaming is allowed.
     */
    private boolean isGroupCreater;

    /**
     * Keeps only the group id; everything else is loaded from the server in onActivityPrepared.
     */
    public SettingGroupChatFragment(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Binds every row view once. Visibility and listeners that depend on ownership are set
        // later in refreshData.
        View rootView = inflater.inflate(R.layout.setting_group_chat_layout, container, false);
        dissolve_group = (LinearLayout) rootView.findViewById(R.id.dissolve_group);
        empty_chat = (LinearLayout) rootView.findViewById(R.id.empty_chat);
        groupOwnerChangeLayout = (LinearLayout) rootView.findViewById(R.id.groupOwnerChangeLayout);
        image_messagePrompt = (ImageView) rootView.findViewById(R.id.image_messagePrompt);
        groupName = (TextView) rootView.findViewById(R.id.groupName);
        gridView_bottom = (GridView) rootView.findViewById(R.id.gridView_bottom);
        groupUserNum = (TextView) rootView.findViewById(R.id.groupUserNum);
        settingGroupLayout = (LinearLayout) rootView.findViewById(R.id.settingGroupLayout);
        chatUserNum = (LinearLayout) rootView.findViewById(R.id.chatUserNum);
        groupUserName = (TextView) rootView.findViewById(R.id.groupUserName);
        gridView_top = (GridView) rootView.findViewById(R.id.gridView_top);
        delete = (TextView) rootView.findViewById(R.id.delete);
        groupChatName = (LinearLayout) rootView.findViewById(R.id.groupChatName);
        arrow = (ImageView) rootView.findViewById(R.id.arrow);
        // groupOwnerChangeLayout is deliberately left out here; refreshData attaches its listener
        // only for the owner.
        dissolve_group.setOnClickListener(this);
        groupChatName.setOnClickListener(this);
        empty_chat.setOnClickListener(this);
        image_messagePrompt.setOnClickListener(this);
        chatUserNum.setOnClickListener(this);
        delete.setOnClickListener(this);
        chatIconView = (ChatIconView) rootView.findViewById(R.id.chatview);
        // These column counts match the member caps in refreshData. On a phone, an owner sees 6
        // members plus the add and cut tiles, a student sees 8 members, and another non-owner sees
        // 7 plus add, so each case fills exactly 8 columns; on a tablet the counts are 10+2, 12
        // and 11+1 for 12 columns.
        if (App.isTablet(getActivity())) {
            gridView_bottom.setNumColumns(12);
        } else {
            gridView_bottom.setNumColumns(8);
        }
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The listener is registered before the fetch starts, so a dissolution message that
        // arrives during loading still closes the screen.
        MsgConnection.getInstance(getActivity()).addWSListener(this);
        // This is the first load; initData, and through it refreshData, run only from its success
        // callback.
        initFirstData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onActivityPrepared so the connection stops calling
        // back into a destroyed fragment.
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

    /**
     * Reloads the group after an ownership transfer. It differs from initFirstData by clearing
     * usersList first and calling refreshData instead of initData, so the existing adapters and
     * grid click handler are reused.
     */
    public void refreshOwnerChange() {
        WebService.getInsance(getActivity()).getChatGroupById(new ObjectRequest<ChatGroup, QXResponse<ChatGroup>>() {
            @Override
            public void onResponse(QXResponse<ChatGroup> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                if (response.getResult() != null) {
                    // Ownership is recomputed here because a transfer makes the current user a
                    // non-owner, which makes refreshData hide the owner-only rows and tiles.
                    if (response.getResult().getOwner().getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                        isGroupCreater = true;
                    } else {
                        isGroupCreater = false;
                    }
                    settingGroupLayout.setVisibility(View.VISIBLE);
                    chatGroup = response.getResult();
                    // Without this clear, the reloaded members would be appended after the old
                    // ones and every member would appear twice.
                    usersList.clear();
                    usersList.addAll(chatGroup.getMembers());
                    groupNameText = chatGroup.getName();
                    setUserName(chatGroup.getName());
                    refreshData();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                // Failures only show the request error text; the old data stays on screen.
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // The loading dialog opened here is closed in both onResponse and onErrorResponse.
                showLoadingDialog();
            }
        }, groupId + "");
    }

    /**
     * Runs once from onActivityPrepared. It appends members without clearing first, because
     * usersList is still empty at that point.
     */
    public void initFirstData() {
        WebService.getInsance(getActivity()).getChatGroupById(new ObjectRequest<ChatGroup, QXResponse<ChatGroup>>() {
            @Override
            public void onResponse(QXResponse<ChatGroup> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // A null result only dismisses the dialog. chatGroup stays null, the settings
                // layout is not made visible, and no adapter is built.
                if (response.getResult() != null) {
                    if (response.getResult().getOwner().getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                        isGroupCreater = true;
                    } else {
                        isGroupCreater = false;
                    }
                    settingGroupLayout.setVisibility(View.VISIBLE);
                    chatGroup = response.getResult();
                    usersList.addAll(chatGroup.getMembers());
                    groupNameText = chatGroup.getName();
                    setUserName(chatGroup.getName());
                    // initData has to follow the field assignments above, because it reads
                    // groupNameText, usersList and isGroupCreater.
                    initData();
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
        }, groupId + "");
    }

    /**
     * Writes whatever string it is given into groupUserName; callers decide whether it is the full
     * or the truncated name.
     */
    public void setUserName(String name) {
        groupUserName.setText(name);
    }

    /**
     * Creates the adapters and the sentinel tiles, shows the name and member count, installs the
     * grid click handler and fills the grid. Calling it a second time would replace the adapters
     * and the handler.
     */
    public void initData() {
        bottomGroupItemAdapter = new BottomGroupItemAdapter();
        topGroupItemAdapter = new TopGroupItemAdapter();
        // The sentinels carry only a colUtype, so the adapter draws an icon for them instead of an
        // avatar.
        add = new Users();
        add.setColUtype("add");
        cut = new Users();
        cut.setColUtype("cut");
        groupName.setText(getGroupName(groupNameText));
        gridView_bottom.setAdapter(bottomGroupItemAdapter);
        // For example, 5 members gives the text "5人".
        groupUserNum.setText(usersList.size() + "人");
        // The grid mixes real members with the sentinel tiles, so a click is dispatched on the
        // tapped item's colUtype; clicks on real members do nothing.
        gridView_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile opens a contact picker whose constructor argument depends on the
                // group type: 1 for type 0 and 3 for type 1. Any other type opens nothing.
                if ("add".equals(bottomGroupItemAdapter.getItem(position).getColUtype())) {
                    if (chatGroup.getType() == 0) {
                        selectUserFragment = new SelectContactsFragment(1) {
                            @Override
                            protected void finishForResult(Bundle bundle) {
                                super.finishForResult(bundle);
                                // The picker returns its choice under "shareUsers". Only entries
                                // with type 0 are turned into users; if none remain, nothing is
                                // sent.
                                List<ShareUser> shareUsers = (List<ShareUser>) bundle.getSerializable("shareUsers");
                                if (shareUsers == null || shareUsers.size() == 0)
                                    return;
                                List<Users> users = new ArrayList<Users>();
                                for (int i = 0; i < shareUsers.size(); i++) {
                                    if (shareUsers.get(i).getType() == 0) {
                                        users.add(shareUsers.get(i).getUser());
                                    }
                                }
                                if (users.size() == 0)
                                    return;
                                // This builds a comma-separated uid list. For example, uids 7 and
                                // 9 give "7,9," and the trailing-comma trim below turns it into
                                // "7,9".
                                String memberIds = "";
                                for (int i = 0; i < users.size(); i++) {
                                    memberIds += (users.get(i).getColUid() + ",");
                                }
                                if ("".equals(memberIds))
                                    return;
                                if (memberIds.endsWith(",")) {
                                    memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
                                }
                                // Sends the group id and the joined uids. The local list changes
                                // only when the server returns true.
                                WebService.getInsance(getActivity()).addChatGroupMember(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        SettingGroupChatFragment.this.dismissLoadingDialog();
                                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                    }

                                    @Override
                                    public void onResponse(QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        SettingGroupChatFragment.this.dismissLoadingDialog();
                                        if (response.getResult()) {
                                            // This merges by uid, not by object, so picking
                                            // someone who is already a member does not duplicate
                                            // them. For example, with members {1,2} and picks
                                            // {2,3}, only 3 is added and the count becomes 3人.
                                            ArrayList<Long> ids = new ArrayList<Long>();
                                            for (Users user : SettingGroupChatFragment.this.usersList) {
                                                ids.add(user.getColUid());
                                            }
                                            for (Users user : users) {
                                                if (!ids.contains(user.getColUid())) {
                                                    SettingGroupChatFragment.this.usersList.add(user);
                                                }
                                            }
                                            SettingGroupChatFragment.this.groupUserNum.setText((SettingGroupChatFragment.this.usersList.size()) + "人");
                                            SettingGroupChatFragment.this.refreshData();
                                            // Re-applies the full stored name, so a truncated name
                                            // from an earlier rename is replaced.
                                            SettingGroupChatFragment.this.setUserName(SettingGroupChatFragment.this.groupNameText);
                                        }
                                    }

                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                        SettingGroupChatFragment.this.showLoadingDialog();
                                    }
                                }, SettingGroupChatFragment.this.chatGroup.getChatGroupId() + "", memberIds);
                            }
                        };
                        startFragment(selectUserFragment);
                    } else if (chatGroup.getType() == 1) {
                        SelectContactsFragment selectUserContactsFragment = new SelectContactsFragment(3) {
                            @Override
                            protected void finishForResult(Bundle bundle) {
                                super.finishForResult(bundle);
                                List<ShareUser> shareUsers = (List<ShareUser>) bundle.getSerializable("shareUsers");
                                if (shareUsers == null || shareUsers.size() == 0)
                                    return;
                                List<Users> users = new ArrayList<Users>();
                                for (int i = 0; i < shareUsers.size(); i++) {
                                    if (shareUsers.get(i).getType() == 0) {
                                        users.add(shareUsers.get(i).getUser());
                                    }
                                }
                                if (users.size() == 0)
                                    return;
                                String memberIds = "";
                                for (int i = 0; i < users.size(); i++) {
                                    memberIds += (users.get(i).getColUid() + ",");
                                }
                                if ("".equals(memberIds))
                                    return;
                                if (memberIds.endsWith(",")) {
                                    memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
                                }
                                WebService.getInsance(getActivity()).addChatGroupMember(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        SettingGroupChatFragment.this.dismissLoadingDialog();
                                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                    }

                                    @Override
                                    public void onResponse(QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        SettingGroupChatFragment.this.dismissLoadingDialog();
                                        if (response.getResult()) {

                                            ArrayList<Long> ids = new ArrayList<Long>();
                                            for (Users user : SettingGroupChatFragment.this.usersList) {
                                                ids.add(user.getColUid());
                                            }
                                            for (Users user : users) {
                                                if (!ids.contains(user.getColUid())) {
                                                    SettingGroupChatFragment.this.usersList.add(user);
                                                }
                                            }
                                            SettingGroupChatFragment.this.groupUserNum.setText((SettingGroupChatFragment.this.usersList.size()) + "人");
                                            SettingGroupChatFragment.this.refreshData();
                                            SettingGroupChatFragment.this.setUserName(SettingGroupChatFragment.this.groupNameText);
                                        }
                                    }

                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                        SettingGroupChatFragment.this.showLoadingDialog();
                                    }
                                }, SettingGroupChatFragment.this.chatGroup.getChatGroupId() + "", memberIds);
                            }
                        };
                        startFragment(selectUserContactsFragment);
                    }
                } else if ("cut".equals(bottomGroupItemAdapter.getItem(position).getColUtype())) {
                    // The owner is left out of the candidates, so the remove picker can never
                    // offer the owner.
                    ArrayList<Users> user_cut = new ArrayList<>();
                    for (int i = 0; i < usersList.size(); i++) {
                        if (usersList.get(i).getColUid() == chatGroup.getOwner().getColUid()) {
                            continue;
                        } else {
                            user_cut.add(usersList.get(i));
                        }
                    }
                    // The picker is configured by the overrides below: hasSelectLayout and
                    // hasPromptDialog return true, and hasShowChecked, searchAble and
                    // hasHeaderView return false.
                    startFragment(new SelectUserFragment(user_cut, false) {
                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            // The removal picker returns its choice under "users", as plain Users
                            // rather than ShareUser entries.
                            final List<Users> users = (List<Users>) bundle.getSerializable("users");
                            if (users == null || users.size() == 0)
                                return;
                            String memberIds = "";
                            for (int i = 0; i < users.size(); i++) {
                                memberIds += (users.get(i).getColUid() + ",");
                            }
                            if ("".equals(memberIds))
                                return;
                            if (memberIds.endsWith(",")) {
                                memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
                            }
                            // Removes the joined uids from the group. On a true result the same
                            // users are removed from the local list.
                            WebService.getInsance(getActivity()).deleteChatGroupMember(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                @Override
                                public void onResponse(QXResponse<Boolean> response) {
                                    super.onResponse(response);
                                    SettingGroupChatFragment.this.dismissLoadingDialog();
                                    if (response.getResult()) {
                                        for (int i = 0; i < users.size(); i++) {
                                            // List.remove matches by equals, so whether each
                                            // returned user is found in usersList depends on how
                                            // Users defines equality.
                                            SettingGroupChatFragment.this.usersList.remove(users.get(i));
                                        }
                                        SettingGroupChatFragment.this.refreshData();
                                        SettingGroupChatFragment.this.groupUserNum.setText((SettingGroupChatFragment.this.usersList.size()) + "人");
                                        SettingGroupChatFragment.this.setUserName(SettingGroupChatFragment.this.groupNameText);
                                    }
                                }

                                @Override
                                public void onRequestStart() {
                                    super.onRequestStart();
                                    SettingGroupChatFragment.this.showLoadingDialog();
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    SettingGroupChatFragment.this.dismissLoadingDialog();
                                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                }
                            }, SettingGroupChatFragment.this.chatGroup.getChatGroupId() + "", memberIds);

                        }

                        @Override
                        protected boolean hasSelectLayout() {
                            return true;
                        }

                        @Override
                        protected boolean hasShowChecked() {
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
                        public boolean hasPromptDialog() {
                            return true;
                        }
                    });
                }
            }
        });
        // Fills the grid for the first time, after the handler is in place.
        refreshData();
    }


    /**
     * Rebuilds the bottom grid from usersList each time it is called. It picks a branch by
     * ownership, the logged-in user's colUtype and the group type, shows at most as many members
     * as fit in one row, and appends the add and cut tiles where allowed. For example, a phone
     * owner with 9 members sees members 1 to 6, then add and cut.
     */
    @SuppressLint("WrongConstant")
    public void refreshData() {
        bottomGroupItemAdapter.clear();
        if (usersList.size() <= 4) {
            // The full list goes to the avatar view in both branches; the cast works only because
            // usersList is created as an ArrayList.
            chatIconView.setAvatar2((ArrayList<Users>) usersList);
        } else {
            chatIconView.setAvatar2((ArrayList<Users>) usersList);
        }
        // Only the owner gets the ownership-transfer row, the dissolve row and both action tiles.
        if (isGroupCreater) {
            arrow.setVisibility(View.VISIBLE);
            groupOwnerChangeLayout.setVisibility(View.VISIBLE);
            groupOwnerChangeLayout.setOnClickListener(this);
            dissolve_group.setVisibility(View.VISIBLE);
            // The caps are 6 members on a phone and 10 on a tablet, leaving room for the two tiles
            // in 8 or 12 columns.
            if (!App.isTablet(getActivity())) {
                if (usersList.size() <= 6) {
                    bottomGroupItemAdapter.addAll(usersList);
                } else {
                    for (int i = 0; i < 6; i++) {
                        bottomGroupItemAdapter.add(usersList.get(i));
                    }
                }
            } else {
                if (usersList.size() <= 10) {
                    bottomGroupItemAdapter.addAll(usersList);
                } else {
                    for (int i = 0; i < 10; i++) {
                        bottomGroupItemAdapter.add(usersList.get(i));
                    }
                }
            }
            //add增加人数按钮
            //cut移除人数按钮
            bottomGroupItemAdapter.add(add);
            bottomGroupItemAdapter.add(cut);
        } else {
            groupOwnerChangeLayout.setVisibility(View.GONE);
            // A logged-in user whose colUtype is "STUD" gets no tiles at all, whatever the group
            // type, so the cap uses the full row: 8 on a phone, 12 on a tablet.
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
                arrow.setVisibility(View.GONE);
                if (!App.isTablet(getActivity())) {
                    if (usersList.size() <= 8) {
                        bottomGroupItemAdapter.addAll(usersList);
                    } else {
                        for (int i = 0; i < 8; i++) {
                            bottomGroupItemAdapter.add(usersList.get(i));
                        }
                    }
                } else {
                    if (usersList.size() <= 12) {
                        bottomGroupItemAdapter.addAll(usersList);
                    } else {
                        for (int i = 0; i < 12; i++) {
                            bottomGroupItemAdapter.add(usersList.get(i));
                        }
                    }
                }
                dissolve_group.setVisibility(View.GONE);
            } else if (chatGroup != null && chatGroup.getType() != 1) {
                arrow.setVisibility(View.GONE);
                if (!App.isTablet(getActivity())) {
                    if (usersList.size() <= 7) {
                        bottomGroupItemAdapter.addAll(usersList);
                    } else {
                        for (int i = 0; i < 7; i++) {
                            bottomGroupItemAdapter.add(usersList.get(i));
                        }
                    }
                } else {
                    if (usersList.size() <= 11) {
                        bottomGroupItemAdapter.addAll(usersList);
                    } else {
                        for (int i = 0; i < 11; i++) {
                            bottomGroupItemAdapter.add(usersList.get(i));
                        }
                    }
                }
                dissolve_group.setVisibility(View.GONE);
                bottomGroupItemAdapter.add(add);
            } else {
                // This covers type 1 groups seen by non-student non-owners, and the case where
                // chatGroup is null. Members fill the whole row and no tiles are shown.
                arrow.setVisibility(View.GONE);
                if (!App.isTablet(getActivity())) {
                    if (usersList.size() <= 8) {
                        bottomGroupItemAdapter.addAll(usersList);
                    } else {
                        for (int i = 0; i < 8; i++) {
                            bottomGroupItemAdapter.add(usersList.get(i));
                        }
                    }
                } else {
                    if (usersList.size() <= 12) {
                        bottomGroupItemAdapter.addAll(usersList);
                    } else {
                        for (int i = 0; i < 12; i++) {
                            bottomGroupItemAdapter.add(usersList.get(i));
                        }
                    }
                }
                dissolve_group.setVisibility(View.GONE);
            }
        }
        // Tells the grid to redraw after the adapter contents were rebuilt above.
        bottomGroupItemAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until a group is loaded. It passes the non-owner members, the group id and the
     * current owner's uid to the transfer screen.
     */
    public void ownerChange() {
        if (chatGroup != null) {
            ArrayList<Users> user_cut = new ArrayList<>();
            for (int i = 0; i < usersList.size(); i++) {
                if (usersList.get(i).getColUid() == chatGroup.getOwner().getColUid()) {
                    continue;
                } else {
                    user_cut.add(usersList.get(i));
                }
            }
            startFragment(new OwnerChangeFragment(user_cut, chatGroup.getChatGroupId(), chatGroup.getOwner().getColUid()) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    // The transfer screen signals a change with isRefresh, which defaults to false
                    // when absent. Only then is the group refetched, which updates owner status
                    // and the grid.
                    boolean isRefresh = bundle.getBoolean("isRefresh", false);
                    if (isRefresh) {
                        SettingGroupChatFragment.this.refreshOwnerChange();
                    }
                }
            });
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.Group_settings);
    }

    /**
     * Uses the view holder pattern: the holder is created with a new row and stored as its tag. An
     * avatar is shown only when the user has one; otherwise the image view is left as it was.
     */
    private class TopGroupItemAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_item_top, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.studentImage);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Users user = getItem(position);
            if (user != null) {
                if (user.getAvatar() != null) {
                    // The loader is given header_default as its fallback image.
                    ExUploadImageUtils.getInstance(getActivity()).display(user.getAvatar(), holder.image, R.drawable.header_default);
                }
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView image;
        }
    }

    /**
     * Draws both member avatars and the sentinel tiles. Every path sets an image, so a recycled
     * cell never keeps a previous picture.
     */
    private class BottomGroupItemAdapter extends EXBaseAdapter<Users> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_item_layout, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.studentImage);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Users user = getItem(position);
            if (user != null) {
                // Sentinels are recognised by colUtype and get local drawables through Glide
                // instead of a remote avatar.
                if ("add".equals(user.getColUtype()) || "cut".equals(user.getColUtype())) {
                    if ("add".equals(user.getColUtype())) {
                        Glide.with(getActivity()).load(R.drawable.icon_add_group_chat).into(holder.image);
                    } else {
                        Glide.with(getActivity()).load(R.drawable.icon_delete_group_chat).into(holder.image);
                    }
                } else {
                    if (user.getAvatar() != null && !"add".equals(user.getColUtype()) && !"cut".equals(user.getColUtype())) {
                        ExUploadImageUtils.getInstance(getActivity()).display(user.getAvatar(), holder.image, R.drawable.header_default);
                    } else {
                        // A member without an avatar gets the default header image.
                        holder.image.setImageResource(R.drawable.header_default);
                    }
                }
            } else {
                // A null item also gets the default header image.
                holder.image.setImageResource(R.drawable.header_default);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView image;
        }
    }

    /**
     * Shortens long names for display. A 20-character name becomes its first 15 characters plus
     * "..." (18 in total); 15 characters or fewer are returned unchanged. A null argument throws,
     * so callers must pass a loaded name.
     */
    public String getGroupName(String gpName) {
        if (gpName.length() > 15) {
            String substring = gpName.substring(0, 15);
            gpName = substring + "...";
        }
        return gpName;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on which bound view was clicked. The clear-history and message-prompt rows
        // have no action.
        if (v == chatUserNum) {
            //群人数
            //进入群成员列表
            if (chatGroup != null) {
                // The member list excludes the owner, who is shown instead in the header view
                // built below.
                final Users owner = chatGroup.getOwner();
                ArrayList<Users> users_or_owner = new ArrayList<>();
                for (int i = 0; i < usersList.size(); i++) {
                    if (usersList.get(i).getColUid() == chatGroup.getOwner().getColUid()) {
                        continue;
                    } else {
                        users_or_owner.add(usersList.get(i));
                    }
                }
                startFragment(new SelectUserFragment(users_or_owner, false) {


                    @Override
                    protected View onCreateHeaderView() {
                        // The header shows the owner's avatar and name and opens the owner's
                        // profile when tapped.
                        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.setting_group_header, null);
                        ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
                        TextView title = (TextView) headerView.findViewById(R.id.title);
                        App.getInstance(getActivity()).getBitmapUtils().display(avatar, owner.getAvatar());
                        title.setText(owner.getUserName());
                        headerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A profile screen exists only for "TEAC" and "STUD" users; any
                                // other colUtype makes the tap do nothing.
                                if (owner.getColUtype().equals("TEAC")) {
                                    MySelfSpaceFragment fragment = new MySelfSpaceFragment(owner);
                                    startFragment(fragment);
                                } else if (owner.getColUtype().equals("STUD")) {
                                    StudentSelfSpaceFragment fragment = new StudentSelfSpaceFragment(owner);
                                    startFragment(fragment);
                                }
                            }
                        });
                        return headerView;
                    }

                    @Override
                    public String getTitle(Context context) {
                        return ResUtils.getString(R.string.Group_chat_members);
                    }

                    @Override
                    protected void onItemClick(int position, Contact contact) {
                        // The list was built from Users, so each clicked contact is cast back to
                        // Users.
                        Users user = (Users) contact;
                        if (user.getColUtype().equals("TEAC")) {
                            MySelfSpaceFragment fragment = new MySelfSpaceFragment(user);
                            startFragment(fragment);
                        } else if (user.getColUtype().equals("STUD")) {
                            StudentSelfSpaceFragment fragment = new StudentSelfSpaceFragment(user);
                            startFragment(fragment);
                        }
                    }

                    @Override
                    protected boolean hasSelectLayout() {
                        return false;
                    }

                    @Override
                    protected boolean selectAble() {
                        return false;
                    }
                });
            }
        } else if (v == delete) {
            // Leaving the group works by removing only the logged-in user's uid. Of the four
            // dialog callbacks, only the single-argument left button acts.
            if (chatGroup != null) {
                showPromptDialog(ResUtils.getString(R.string.exit_group), true,
                        new ExDialogUtils.OnDiaLogClickListener() {
                            @Override
                            public void onRightButtonClick(AlertDialog dialog) {
                            }

                            @Override
                            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {
                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog) {
                                WebService.getInsance(getActivity()).deleteChatGroupMember(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
                                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.exit_group_success));
                                            // Notifications tagged with this group are cleared
                                            // before the screen closes. The group id is narrowed
                                            // to int for the tag.
                                            NotificationUtils.clearAllTagNotifications(getActivity(),(int)chatGroup.getChatGroupId());
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        dismissLoadingDialog();
                                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                    }
                                }, chatGroup.getChatGroupId() + "", App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
                            }

                        });
            }
        } else if (v == dissolve_group) {
            // Dissolving works by removing every uid in usersList, owner included, in one request;
            // only the owner can see this row.
            if (chatGroup != null) {
                showPromptDialog(ResUtils.getString(R.string.determine_group), true,
                        new ExDialogUtils.OnDiaLogClickListener() {
                            @Override
                            public void onRightButtonClick(AlertDialog dialog) {
                            }

                            @Override
                            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {
                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog) {
                                // The confirmation does nothing if there are no members to send.
                                if (usersList == null || usersList.size() == 0)
                                    return;
                                String memberIds = "";
                                for (int i = 0; i < usersList.size(); i++) {
                                    memberIds += (usersList.get(i).getColUid() + ",");
                                }
                                if ("".equals(memberIds))
                                    return;
                                if (memberIds.endsWith(",")) {
                                    memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
                                }
                                // On a true result the screen shows a success message and closes.
                                // On failure it stays open and shows the error.
                                WebService.getInsance(getActivity()).deleteChatGroupMember(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                    @Override
                                    public void onResponse(QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        dismissLoadingDialog();
                                        if (response.getResult()) {
                                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Dissolution_success));
                                            finish();
                                        }
                                    }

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
                                }, chatGroup.getChatGroupId() + "", memberIds);
                            }

                        });
            }
        } else if (v == empty_chat) {
            //清空聊天记录
        } else if (v == groupOwnerChangeLayout) {
            //归属权变更
            ownerChange();
        } else if (v == image_messagePrompt) {
            //是否开启消息提示
        } else if (v == groupChatName) {
            //改群名
            if (chatGroup != null) {
                // Only the owner can rename; for other users the click is ignored.
                if (isGroupCreater) {
                    // The dialog is created with the arguments 1 and 10. Only the left button with
                    // the edited text acts.
                    showEditPromptDialog(ResUtils.getString(R.string.please_enter_the_name_of_your_change), 1, 10,
                            new ExDialogUtils.OnDiaLogClickListener() {
                                @Override
                                public void onRightButtonClick(AlertDialog dialog) {
                                }

                                @Override
                                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {
                                }

                                @Override
                                public void onLeftButtonClick(AlertDialog dialog) {
                                }

                                @Override
                                public void onLeftButtonClick(AlertDialog dialog, final String editTextInfo) {
                                    // Sends the group id, the logged-in user's uid and the new
                                    // name.
                                    WebService.getInsance(getActivity()).updateChatGroupName(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
                                                // The rename updates the stored full name, but both
                                                // labels get the truncated form, so groupUserName
                                                // shows "..." until the next member change
                                                // re-applies the full name.
                                                groupName.setText(getGroupName(editTextInfo));
                                                groupNameText = editTextInfo;
                                                setUserName(getGroupName(editTextInfo));
                                                // A changeGroupName protocol carrying the new name
                                                // is broadcast, so other screens can pick up the new
                                                // title.
                                                JsonProtocol jsonProtocol = new JsonProtocol("changeGroupName");
                                                jsonProtocol.put("groupName", editTextInfo);
                                                sendBroadcast(jsonProtocol);
                                            }
                                        }
                                    }, chatGroup.getChatGroupId() + "", App.getInstance(getActivity()).getLoginUsers().getColUid() + "", editTextInfo);
                                }
                            });
                }
            }
        }
    }

    /**
     * Closing the connection needs no action on this screen.
     */
    @Override
    public void onClose() {
    }

    /**
     * Connection and reconnection need no action here; only incoming messages are handled.
     */
    @Override
    public void onConnect(boolean isReconnect) {

    }

    /**
     * Closes this screen when a dissolutionChatGroup message names the group shown here. The
     * message content is the group as JSON, matched by chatGroupId against groupId, so it also
     * works before chatGroup is loaded.
     */
    @Override
    public void onMessage(JsonProtocol protocol) {
        // Only "message" commands are inspected. A null message or any inner command other than
        // dissolutionChatGroup is ignored.
        if (protocol.getCommand().equals("message")) {
            //如果解散了群则淡出群聊设置
            Message message = protocol.getObject("message", Message.class);
            if (message != null && message.getCommand().equals("dissolutionChatGroup")) {
                String content = message.getContent();
                // The inner message content is parsed as a ChatGroup only to read its id.
                ChatGroup cg = JSON.parseObject(content, ChatGroup.class);
                if (groupId == cg.getChatGroupId()) {
                    finish();
                }
            }
        }

    }

    /**
     * Connection errors are not shown on this screen.
     */
    @Override
    public void onError(String error) {
    }

    /**
     * Connection warnings are ignored.
     */
    @Override
    public void onWarn(String warn) {
    }
}
