/*
 * Shows the logged-in user's contacts, loading them through BusinessService when the activity is
 * ready and reloading them on pull-to-refresh, and updates avatars from websocket messages. The
 * fragment registers itself on the MsgConnection singleton in onActivityPrepared and removes
 * itself in onDestroy, so onMessage runs only between those two calls. Tapping a contact opens a
 * different screen chosen by the contact's user type code. leachUsers is a hook that subclasses
 * can override to see each non-empty list from the first load.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.valdavio.littleant.contacts.NewContactsFragment;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.List;

public class NewUserContactsFragment extends NewContactsFragment implements OnWSListener {


    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        initUsers();
        // This registration is paired with removeWSListener in onDestroy, which passes the same
        // instance.
        MsgConnection.getInstance(getActivity()).addWSListener(this);
    }


    /**
     * Shows a loading indicator while the request runs. A non-empty result is appended to the list
     * and then handed to leachUsers. A null or empty result leaves the list as it is. A failure
     * only dismisses loading and shows a toast.
     */
    protected void initUsers() {
        BusinessService.getInstance(getActivity()).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                dismissLoading();
                if (response.getResult() != null && response.getResult().size() > 0) {
                    addContacts(response.getResult());
                    leachUsers(response.getResult());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show("获取联系人失败");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(NewUserContactsFragment.this);
    }


    @Override
    protected void onItemClick(int position, Contact contact) {

        // Every contact in this list must be a Users, or these casts throw ClassCastException.
        UserChatFragment fragment = new UserChatFragment((Users) contact);
        Users users = ((Users) contact);
        // The type code picks the destination: "SGZH" opens a public-account chat, "TEAC" and
        // "STUD" open the teacher and student space screens, "SGZH_WEB" opens a web page, and any
        // other code falls back to the plain chat fragment.
        if (users.getColUtype().equals("SGZH")) {
            startFragment(new PublicUserChatFragment(users));
        } else if (users.getColUtype().equals("TEAC")) {
            startFragment(new MySelfSpaceFragment(users));

        } else if (users.getColUtype().equals("STUD")) {
            startFragment(new StudentSelfSpaceFragment(users));
        } else if (users.getColUtype().equals("SGZH_WEB")) {
            // For a contact uid of 12 and a logged-in uid of 5, the URL is PHONE_SERVICE_ROOT +
            // "/gongzhonghao/show/12/5".
            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + users.getColUid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
        } else {
            startFragment(fragment);
        }

    }

    /**
     * Called only after the first load in initUsers, never after onRefresh.
     */
    protected void leachUsers(List<Users> data) {
    }


    @Override
    public void onMessage(JsonProtocol protocol) {
        // A single avatar-change message carries the new avatar in its content. Every listed
        // contact whose uid matches the sender gets that avatar, and the adapter redraws once
        // after the loop.
        if (protocol.getCommand().equals("userChangeAvatar")) {
            Message message = protocol.getObject("message", Message.class);
            for (int i = 0; i < mAdapter.getDatas().size(); ++i) {
                Users user = (Users) mAdapter.getDatas().get(i);
                if (user.getColUid() == message.getFromUser().getColUid()) {
                    user.setAvatar(message.getContent());
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (protocol.getCommand().equals("messagerConnect")) {
            // On connect, a batch of messages arrives. Only the avatar-change entries are applied,
            // using the same uid matching, and the adapter is refreshed only when the batch is
            // non-empty.
            List<Message> unreadMessages = protocol.getArray("messages", Message.class);
            if (unreadMessages != null && unreadMessages.size() > 0) {
                for (Message message : unreadMessages) {
                    if (message.getCommand().equals("userChangeAvatar")) {
                        for (int i = 0; i < mAdapter.getDatas().size(); ++i) {
                            Users user = (Users) mAdapter.getDatas().get(i);
                            if (user.getColUid() == message.getFromUser().getColUid()) {
                                user.setAvatar(message.getContent());
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * The remaining socket events do not affect this list, so these callbacks do nothing.
     */
    @Override
    public void onWarn(String warn) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onConnect(boolean isInit) {
    }

    /**
     * The refresh spinner stops on both success and failure. The old contacts are cleared only
     * when the new result is non-empty, so an empty or null reply keeps the current list.
     */
    @Override
    protected void onRefresh(final SwipeRefreshLayout refresh) {

        BusinessService.getInstance(getActivity()).updateUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refresh.setRefreshing(false);
            }

            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                refresh.setRefreshing(false);
                if (response != null) {
                    if (response.getResult() != null && response.getResult().size() > 0) {
                        clearContacts();
                        addContacts(response.getResult());
                    }
                }
            }
        });

    }
}
