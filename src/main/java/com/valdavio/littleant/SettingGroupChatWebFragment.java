/*
 * Hosts the group chat settings web page and gives it a JavaScript bridge, MyJsInterface, whose
 * callbacks open native screens. Most callbacks parse the "chatGroup" JSON string from the page
 * into a ChatGroup and build a member list that leaves out the owner, comparing by user id. The
 * chosen user ids are joined with commas and passed back to the page through responseJSCallBack.
 * The quit callback uses chatGroupId, so setChatGroupId must be called before the page can trigger
 * it; until then the id stays 0. The last group name sent by the page is kept in the public
 * updateName field.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingGroupChatWebFragment extends WebViewFragment {
    /**
     * Used only to clear this group's notifications when the user leaves it.
     */
    private long chatGroupId;
    /**
     * Holds the latest name reported by the page, and is an empty string until updateChatGroupName
     * is called.
     */
    public String updateName = "";

    public SettingGroupChatWebFragment(String url) {
        super(url);
    }

    @Override
    protected JSInterface onCreateJsInterface() {
        // Supplies the bridge whose methods the web page calls.
        return new MyJsInterface(this);
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    /**
     * Each callback receives the page's JSONObject; the group data comes in as a JSON string under
     * "chatGroup", which is parsed again with fastjson.
     */
    private class MyJsInterface extends JSInterface {
        public MyJsInterface(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void checkGroupInfo(JSONObject data) {
            String subjects = data.getString("chatGroup");

            final ChatGroup chatGroup = JSON.parseObject(subjects, ChatGroup.class);
            if (null != chatGroup) {
                Users owner = chatGroup.getOwner();
                List<Users> usersList = chatGroup.getMembers();
                ArrayList<Users> userOrOwner = new ArrayList<>();
                for (int i = 0; i < usersList.size(); i++) {
                    // Keeps every member whose id differs from the owner's, so for members with
                    // ids 5, 7 and 9 and owner 5 the list holds 7 and 9.
                    if (usersList.get(i).getColUid() != chatGroup.getOwner().getColUid()) {
                        userOrOwner.add(usersList.get(i));
                    }
                }
                SettingGroupChatWebFragment.this.startFragment(new SelectUserFragment(userOrOwner, false) {
                    @Override
                    protected View onCreateHeaderView() {
                        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.setting_group_header, null);

                        ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
                        TextView title = (TextView) headerView.findViewById(R.id.title);
                        App.getInstance(getActivity()).getBitmapUtils().display(avatar, owner.getAvatar());
                        title.setText(owner.getUserName());
                        headerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap opens the teacher space for "TEAC" and the student space
                                // for "STUD"; any other type does nothing.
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
                    protected void onItemClick(int position, Contact item) {
                        Users user = (Users) item;
                        if (user.getColUtype().equals("TEAC")) {
                            startFragment(new MySelfSpaceFragment(user));
                        } else if (user.getColUtype().equals("STUD")) {
                            startFragment(new StudentSelfSpaceFragment(user));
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

        }

        @Override
        public void updateChatGroupName(JSONObject data) {
            // Only stores the name, without updating any view.
            updateName = data.getString("name");
        }
        //添加群人员

        @Override
        public void addGroupPerson(JSONObject data) {
            String subjects = data.getString("chatGroup");
            final ChatGroup chatGroup = JSON.parseObject(subjects, ChatGroup.class);
            // Group type 0 opens the contact selector in mode 1 and type 1 opens it in mode 3; any
            // other type opens nothing.
            if (0 == chatGroup.getType()) {
                SelectContactsFragment selectUserFragment = new SelectContactsFragment(1) {
                    @Override
                    protected void finishForResult(Bundle bundle) {
                        super.finishForResult(bundle);
                        List<ShareUser> shareUsers = (List<ShareUser>) bundle.getSerializable("shareUsers");
                        // Returns without calling back to the page when the selection is empty.
                        if (shareUsers == null || shareUsers.size() == 0) {
                            return;
                        }
                        List<Users> users = new ArrayList<>();
                        for (int i = 0; i < shareUsers.size(); i++) {
                            // Only ShareUser entries of type 0 are kept as users, and their ids
                            // are the ones sent back.
                            if (shareUsers.get(i).getType() == 0) {
                                users.add(shareUsers.get(i).getUser());
                            }
                        }
                        if (users.size() == 0) {
                            return;
                        }
                        String memberIds = "";
                        for (int i = 0; i < users.size(); i++) {
                            // Adds a comma after each id, so ids 12 and 34 give "12,34,", and the
                            // trailing comma is cut off below to leave "12,34".
                            memberIds += users.get(i).getColUid() + ",";
                        }
                        if ("".equals(memberIds)) {
                            return;
                        }
                        if (memberIds.endsWith(",")) {
                            memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
                            // The callback sits inside the trailing-comma check, which is always
                            // true here because every id was followed by a comma.
                            SettingGroupChatWebFragment.this.responseJSCallBack(memberIds);
                        }
                    }
                };

                SettingGroupChatWebFragment.this.startFragment(selectUserFragment);
            } else if (1 == chatGroup.getType()) {
                // Same result handling as the type 0 branch, but the selector is opened in mode 3.
                SelectContactsFragment selectUserContactsFragment = new SelectContactsFragment(3) {
                    @Override
                    protected void finishForResult(Bundle bundle) {
                        super.finishForResult(bundle);
                        List<ShareUser> shareUsers = (List<ShareUser>) bundle.getSerializable("shareUsers");
                        if (shareUsers == null || shareUsers.size() == 0) {
                            return;
                        }
                        List<Users> users = new ArrayList<>();
                        for (int i = 0; i < shareUsers.size(); i++) {
                            if (shareUsers.get(i).getType() == 0) {
                                users.add(shareUsers.get(i).getUser());
                            }
                        }
                        if (users.size() == 0) {
                            return;
                        }
                        String memberIds = "";
                        for (int i = 0; i < users.size(); i++) {
                            memberIds += users.get(i).getColUid() + ",";
                        }
                        if ("".equals(memberIds)) {
                            return;
                        }
                        if (memberIds.endsWith(",")) {
                            memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
                            SettingGroupChatWebFragment.this.responseJSCallBack(memberIds);
                        }
                    }
                };
                SettingGroupChatWebFragment.this.startFragment(selectUserContactsFragment);
            }
        }
        //删除群成员

        @Override
        public void delGroupPerson(JSONObject data) {
            // Lets the user pick members to remove, with the owner left out so it can never be
            // chosen, and reports the chosen ids to the page.
            String subjects = data.getString("chatGroup");
            final ChatGroup chatGroup = JSON.parseObject(subjects, ChatGroup.class);
            List<Users> members = chatGroup.getMembers();
            final ArrayList<Users> userCut = new ArrayList<Users>();
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getColUid() != chatGroup.getOwner().getColUid()) {
                    userCut.add(members.get(i));
                }
            }
            SettingGroupChatWebFragment.this.startFragment(new SelectUserFragment(userCut, false) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    // The selection comes back under "users" as a list of Users, not as ShareUser
                    // entries.
                    List<Users> users = (List<Users>) bundle.getSerializable("users");
                    if (users == null || users.size() == 0) {
                        return;
                    }
                    String memberIds = "";
                    for (int i = 0; i < users.size(); i++) {
                        memberIds += users.get(i).getColUid() + ",";
                    }
                    if ("".equals(memberIds)) {
                        return;
                    }

                    if (memberIds.endsWith(",")) {
                        memberIds = memberIds.substring(0, memberIds.lastIndexOf(","));
                    }
                    // Unlike addGroupPerson, the callback runs outside the trailing-comma check.
                    SettingGroupChatWebFragment.this.responseJSCallBack(memberIds);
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
        ///退出群

        @Override
        public void delChatGroupMember(JSONObject data) {
            // A type of "2" means the user left the group; any other value is treated as the group
            // being dissolved.
            final boolean isQuit = data.getString("type").equals("2");
            delChatGroup(isQuit);
        }

        private void delChatGroup(final boolean isQuit) {
            if (isQuit) {
                ToastUtils.getInstance(SettingGroupChatWebFragment.this.getActivity()).show(ResUtils.getString(R.string.exit_group_success));
                // Clears notifications tagged with the group id cast to int, and then closes the
                // settings screen.
                NotificationUtils.clearAllTagNotifications(SettingGroupChatWebFragment.this.getActivity(), (int) chatGroupId);
                finish();
                return;
            }

            // Dissolving only shows a toast and closes the screen, without clearing any
            // notifications.
            ToastUtils.getInstance(SettingGroupChatWebFragment.this.getActivity()).show(ResUtils.getString(R.string.Dissolution_success));
            finish();
        }

        @Override
        public void changeOwener(JSONObject data) {
            String subjects = data.getString("chatGroup");
            final ChatGroup chatGroup = JSON.parseObject(subjects, ChatGroup.class);
            List<Users> members = chatGroup.getMembers();
            if (null != chatGroup) {
                ArrayList<Users> userCut = new ArrayList<Users>();
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getColUid() != chatGroup.getOwner().getColUid()) {
                        userCut.add(members.get(i));
                    }
                }
                SettingGroupChatWebFragment.this.startFragment(new OwnerChangeFragment(userCut, chatGroup.getChatGroupId(), chatGroup.getOwner().getColUid()) {
                    @Override
                    public void onChange(ArrayList<Contact> contacts) {
                        // Closes the picker and then sends the first chosen contact's id to the
                        // page as a string, skipping the call if that entry is null.
                        finish();
                        Users contact = (Users) contacts.get(0);
                        if (null != contact)
                            SettingGroupChatWebFragment.this.responseJSCallBack("" + contact.getColUid());
                    }
                });
            }
        }

    }


}
