/*
 * Shows a list of recent share contacts for the logged-in user, each either a single user or a
 * chat group. The list comes from WebService.getRecentShareUsers for the user's uid; a
 * pull-to-refresh reloads it. The first load uses the fragment's loading overlay, while a refresh
 * uses the swipe spinner. hasHeaderView, onCreateHeaderView, refreshHeaderView and
 * onItemClick(int, ShareUser) are hooks here that return false or null or do nothing, for
 * subclasses to override. A row click reaches that hook only when the list has exactly one header.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class LayerContactsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    private ListView mListView;
    private LayerContactsAdapter mAdapter;
    private ExSwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Reuses the layout that holds a pull-to-refresh view around a list view.
        View rootView = inflater.inflate(R.layout.ex_homework_layout, container, false);
        refreshLayout = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setDivider(null);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // onCreateHeaderView is called twice. An override that builds a new view on each call gets
        // its second view added.
        if (hasHeaderView() && onCreateHeaderView() != null)
            mListView.addHeaderView(onCreateHeaderView());
        refreshLayout.setOnRefreshListener(this);
        mAdapter = new LayerContactsAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        initLayerContacts(false);

    }

    /**
     * isRefresh chooses which indicator is shown and cleared: the loading overlay for the first
     * load, or the swipe spinner for a pull-to-refresh.
     */
    private void initLayerContacts(final boolean isRefresh) {

        WebService.getInsance(getActivity()).getRecentShareUsers(
                new ObjectRequest<ShareUser, QXResponse<List<ShareUser>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        if (!isRefresh)
                            LayerContactsFragment.this.showLoading();

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (!isRefresh)
                            LayerContactsFragment.this.dismissLoading();
                        else
                            refreshLayout.setRefreshing(false);


                    }

                    @Override
                    public void onResponse(QXResponse<List<ShareUser>> response) {
                        super.onResponse(response);
                        if (!isRefresh)
                            LayerContactsFragment.this.dismissLoading();
                        else
                            refreshLayout.setRefreshing(false);
                        // A null or empty result leaves the current list untouched. A non-empty
                        // one replaces it entirely.
                        if (response.getResult() != null && response.getResult().size() > 0&&mAdapter!=null) {
                            mAdapter.clear();
                            mAdapter.addAll(response.getResult());
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "");

    }

    public View onCreateHeaderView() {
        return null;
    }

    public boolean hasHeaderView() {
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onRefresh() {
        refreshHeaderView();
        initLayerContacts(true);

    }

    /**
     * Binds one ShareUser per row. The selection checkbox in the shared row layout is always
     * hidden here.
     */
    public class LayerContactsAdapter extends EXBaseAdapter<ShareUser> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contacts_list_item,
                        parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.chatview = (ChatIconView) convertView.findViewById(R.id.chatview);
                holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.check_box.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ShareUser item = getItem(position);

            // type 0: single user, type 1: chat group
            if (item.getType() == 0) {

                // If the user is null, the row is not updated, so a recycled row keeps what it
                // showed before.
                Users user = item.getUser();
                if (user != null) {
                    holder.gridLayout.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    ExUploadImageUtils.getInstance(getActivity()).display(user.getAvatar(), holder.avatar);

                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(user.getAvatar());
                    holder.chatview.setAvatar(strings);
                    holder.title.setText(user.getName());

                }

            } else if (item.getType() == 1) {
                ChatGroup chatGroup = item.getChatGroup();
                if (chatGroup != null) {
                    holder.gridLayout.setVisibility(View.VISIBLE);

                    // Group rows shrink the avatar cells and show the group grid instead of the
                    // single avatar.
                    holder.chatview.setImageLayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_10_15));
                    holder.avatar.setVisibility(View.GONE);
                    // The group avatar is one string of URLs separated by '#'. For example,
                    // "a.png#b.png" gives two avatar URLs for the group icon. A null avatar would
                    // throw here.
                    String[] split = chatGroup.getAvatar().split("#");
                    ArrayList<String> strings = new ArrayList<String>();
                    for (int i = 0; i < split.length; i++) {
                        strings.add(split[i]);
                    }
                    holder.chatview.setAvatar(strings);
                    // The tag "[群组]" is appended after two spaces to mark the row as a group.
                    holder.title.setText(chatGroup.getName() + "  [群组]");

                }

            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            public CheckBox check_box;
            public ChatIconView chatview;
            public LinearLayout gridLayout;
            public ImageView avatar;
        }
    }

    /**
     * Hook run before every pull-to-refresh reload; this class does nothing here.
     */
    public void refreshHeaderView() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With exactly one header, list position 1 is adapter item 0, so one is subtracted. With
        // no header, or more than one, every click is ignored.
        if (mListView.getHeaderViewsCount() == 1 && position > 0) {
            ShareUser shareUser = mAdapter.getItem(position - 1);
            if (shareUser != null) {
                onItemClick(position, shareUser);
            }
        }

    }

    /**
     * Hook for subclasses, called with the list position (header included) and the tapped contact.
     */
    protected void onItemClick(int position, ShareUser shareUser) {
    }

}
