/*
 * Lets the user pick contacts to share a link with, or switch to picking a group, and then opens
 * MessageSendFragment with the link's cover, title and address. initUsers loads the contact list
 * through BusinessService and hands the result to the parent's list. Taps toggle entries in
 * selectedPositions, and the action-bar count label follows each tap. The right action-bar text
 * sends the collected contacts on. The header opens a group list whose item click sends to that
 * group instead.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSelectCloudFileFragment extends UserContactsFragment {

    /**
     * Keyed by list position, with the tapped Contact as value. Because it is a HashMap, the order
     * of contacts handed on later follows hashing, not the order of taps.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Contact> selectedPositions = new HashMap<>();

    private String cover;

    private String title;

    private String link;

    /**
     * The three strings are kept as given. MessageSendFragment replaces a blank cover or title
     * with its own defaults.
     */
    public MessageSelectCloudFileFragment(String cover, String title, String link) {
        super();

        this.cover = cover;
        this.title = title;
        this.link = link;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasHeaderView() {
        return true;
    }

    @Override
    protected void initUsers() {
        // The start callback does nothing. A failed request leaves the list as it was and shows a
        // short message.
        BusinessService.getInstance(getActivity()).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                // The same result list is first added to the contacts and then passed to
                // leachUsers, both inherited from the parent.
                addContacts(response.getResult());
                MessageSelectCloudFileFragment.this.leachUsers(response.getResult());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取联系人失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected View onCreateHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.user_contact_header_layout, null);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.title);
        headerTitle.setText(ResUtils.getString(R.string.Select_a_group));
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker finishes itself before opening the group list. The group list's
                // override below does the same before opening the send screen.
                finish();
                // An anonymous subclass replaces the group list's item click so that the tapped
                // ChatGroup goes to the group constructor of MessageSendFragment, carrying this
                // picker's cover, title and link.
                startFragment(new SelfGroupChatFragment() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        finish();
                        ChatGroup item = selfGroupAdapter.getItem(position);
                        startFragment(new MessageSendFragment(MessageSelectCloudFileFragment.this.cover,
                                MessageSelectCloudFileFragment.this.title, MessageSelectCloudFileFragment.this.link, item));
                    }
                });
            }
        });
        return headerView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before the size check, so tapping with nothing selected just closes
                // the picker.
                finish();
                if (selectedPositions.size() > 0) {
                    List<Contact> cts = new ArrayList<Contact>();
                    // Map values are copied into a List because MessageSendFragment takes a List
                    // of contacts.
                    cts.addAll(selectedPositions.values());
                    startFragment(new MessageSendFragment(cover, title, link, cts));
                }
            }
        });
    }

    @Override
    protected void onItemClick(int position, Contact contact) {
        // Toggles by position. Tapping position 3 twice adds and then removes it, and the label
        // reads a count of 1 and then 0.
        boolean containsKey = selectedPositions.containsKey(position);
        if (containsKey) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.put(position, contact);
        }
        setRightText("选择(" + selectedPositions.size() + ")");

    }

    @Override
    public String getTitle(Context context) {
        return "请选择发送者";
    }

    @Override
    protected boolean selectAble() {
        return true;
    }
}
