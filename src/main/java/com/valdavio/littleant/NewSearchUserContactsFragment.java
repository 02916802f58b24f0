/*
 * Lists users and chat groups that match a search term in a paged list and lets the user tick
 * entries. The inherited request logic loads pages through requestData, which sends the login uid,
 * query, page number and type to the web service; search() starts a fresh first-page load when the
 * term changes. Ticked entries live in mCheckMaps, which may be the caller's own map passed to the
 * constructor, so selections made here are visible to the host. The adapter reads that map to set
 * each row's checkbox, and the click, check-all and cancel handlers edit it and then refresh the
 * list.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewSearchUserContactsFragment extends RequestFragment<ShareUser> implements AdapterView.OnItemClickListener {

    private ExSwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    public MyAdapter myAdapter;
    /**
     * Selected entries keyed by id: a user's colUid for type 0 items and a chat group id for type
     * 1 items, both in the same map. The LinkedHashMap keeps them in the order they were ticked.
     */
    private Map<Long, ShareUser> mCheckMaps = new LinkedHashMap<Long, ShareUser>();
    /**
     * Current search term, sent with every page request and used to highlight matching names; it
     * stays null until search() is first called.
     */
    private String content;
    /**
     * Search category forwarded to the server as a string; it is kept across recreation through
     * the saved instance state.
     */
    private int type;

    public NewSearchUserContactsFragment() {
    }

    /**
     * Stores the given map reference itself rather than a copy, so ticks and unticks made here
     * change the caller's map directly.
     */
    public NewSearchUserContactsFragment(Map<Long, ShareUser> mCheckMap, int type) {
        this.mCheckMaps = mCheckMap;
        this.type = type;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.search_user_contacts_layout, container, false);

        swipeRefreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh is turned off; loading is started only by search() and by the inherited
        // paging.
        swipeRefreshLayout.setCanRefresh(false);
        return view;

    }

    @Override
    protected View onCreateAbsListView() {
        return listView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return swipeRefreshLayout;
    }

    /**
     * Set by search() and cleared by the next requestData, so only the first request after a new
     * term is forced back to page 1.
     */
    boolean isSearch = false;


    @Override
    protected void requestData(ObjectRequest<ShareUser, QXResponse<List<ShareUser>>> request, Pagination pagination) {
        // A new term must restart paging: without this reset the request would carry the page
        // number reached for the previous term. The footer is hidden so a load-more footer from
        // the old results does not show during the new search.
        if(isSearch){
            pagination.setPageNo(1);
            if (hasFooterView()) {
                mFooter.setVisibility(View.GONE);
            }
            isSearch = false;
        }
        // All parameters are sent as strings. For example, uid 42, term "li", page 1 and type 0
        // become "42", "li", "1", "0".
        WebService.getInsance(getActivity()).searchShareUsers(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", content, pagination.getPageNo() + "", type + "");
    }


    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The restored type takes priority over the one passed to the constructor. The constructor
        // value is only the fallback when no saved state exists.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", type);
        }
        // The list view is assigned in onCreateContentView, so this must run after it. myAdapter
        // is null before this point, which makes search, setmCheckMaps and checkAll unusable until
        // then.
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        if (mCheckMaps.size() != 0) {
            myAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    public static class ViewHolder {
        public CheckBox checkbox;
        public TextView tvTitle;
        public com.valdavio.littleant.widget.ChatIconView chatview;
        public LinearLayout gridLayout;
        public ImageView avatar;

    }

    private class MyAdapter extends EXBaseAdapter<ShareUser> {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_search_contacts_item_layout, viewGroup, false);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check_box);
                viewHolder.chatview = (com.valdavio.littleant.widget.ChatIconView) view.findViewById(R.id.chatview);
                viewHolder.gridLayout = (LinearLayout)view.findViewById(R.id.gridLayout);
                viewHolder.avatar = (ImageView)view.findViewById(R.id.avatar);
                // The checkbox is made visible once, at inflation; recycled rows keep it visible.
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                view.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) view.getTag();
            final ShareUser item = getItem(i);
            if (item!=null){
                if (item.getType() == 0) {
                    //个人或者老师
                    Users user = item.getUser();

                    if (user!=null){
                        viewHolder.gridLayout.setVisibility(View.GONE);
                        viewHolder.avatar.setVisibility(View.VISIBLE);
                        ExUploadImageUtils.getInstance(getActivity())
                                .display(user.getAvatar(), viewHolder.avatar);
                        // The checkbox state is recomputed from the map on every bind, so a
                        // recycled row never keeps a tick from the item it showed before.
                        viewHolder.checkbox.setChecked(mCheckMaps.containsKey(user.getColUid()));
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(user.getAvatar());
                        viewHolder.chatview.setAvatar(list);
                        viewHolder.tvTitle.setText(user.getName());

                        String title = user.getName();
                        // Only the part of the name that equals the search term is recoloured, and
                        // only when the name contains it.
                        if (title.contains(content)) {
                            TextViewUtils.ChangeColor(viewHolder.tvTitle, content, title, "#9cc232");
                        }
                    }


                } else if (item.getType() == 1) {
                    //群组
                    ChatGroup chatGroup = item.getChatGroup();
                    if (chatGroup!=null){
                        viewHolder.gridLayout.setVisibility(View.VISIBLE);
                        viewHolder.avatar.setVisibility(View.GONE);
                        viewHolder.chatview.setImageLayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_10_15));
                        // A group's avatar field holds several image URLs joined by '#'; for
                        // example "a.png#b.png" yields two images for the composite icon.
                        String[] s = chatGroup.getAvatar().split("#");
                        ArrayList<String> list1 = new ArrayList<String>();
                        for (int j = 0; j < s.length; j++) {
                            list1.add(s[j]);
                        }
                        viewHolder.chatview.setAvatar(list1);
                        viewHolder.checkbox.setChecked(mCheckMaps.containsKey(chatGroup.getChatGroupId()));
                        // The group id is looked up in the same map as user uids.
                        viewHolder.tvTitle.setText(chatGroup.getName() + "  " + "[群组]");

                        String title = chatGroup.getName();
                        if (title.contains(content)) {
                            TextViewUtils.ChangeColor(viewHolder.tvTitle, content, title, "#9cc232");
                        }
                    }
                }
            }

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ShareUser item = myAdapter.getItem(i);
        // This hook runs before the toggle below, so an override sees the selection state from
        // before the click. It is also called for items that have no user or group, which toggle
        // nothing.
        onItemClickFinish(item);
        if (item.getType() == 0 && item.getUser() != null) {
            Users user = item.getUser();
            //个人或者老师
            if (mCheckMaps.containsKey(user.getColUid())) {
                mCheckMaps.remove(user.getColUid());
            } else {
                mCheckMaps.put(user.getColUid(), item);
            }
        } else if (item.getType() == 1 && item.getChatGroup() != null) {
            ChatGroup chatGroup = item.getChatGroup();

            if (mCheckMaps.containsKey(chatGroup.getChatGroupId())) {
                mCheckMaps.remove(chatGroup.getChatGroupId());
            } else {
                mCheckMaps.put(chatGroup.getChatGroupId(), item);
            }

        }
        myAdapter.notifyDataSetChanged();
    }

    public void onItemClickFinish(ShareUser item) {

    }


    /**
     * The argument must be non-null, because equals is called on it. Repeating the current term
     * does nothing, so the loaded pages and scroll position stay as they are.
     */
    public void search(String content) {
        if(!content.equals(this.content)){
            isSearch = true;
            this.content = content;
            // The old rows are cleared before the first-page request, so results for the new term
            // are not appended after them.
            myAdapter.clear();;
            requestFirstData();
        }

    }

    /**
     * Replaces the map reference, so later ticks go into the new map and the old one is no longer
     * updated.
     */
    public void setmCheckMaps(Map<Long, ShareUser> mCheckMaps) {
        this.mCheckMaps = mCheckMaps;
        myAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Ticks only the rows already loaded into the adapter, not the pages that have not been
     * fetched. Ids already present keep their existing value.
     */
    public void checkAll() {
        List<ShareUser> datas = myAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            ShareUser shareUser = datas.get(i);
            if (shareUser.getType() == 0) {
                if(shareUser.getUser() != null){
                    if (!mCheckMaps.containsKey(shareUser.getUser().getColUid())) {
                        mCheckMaps.put(shareUser.getUser().getColUid(), shareUser);
                    }
                }


            } else if (shareUser.getType() == 1) {
                if(shareUser.getChatGroup() != null){
                    if (!mCheckMaps.containsKey(shareUser.getChatGroup().getChatGroupId())) {
                        mCheckMaps.put(shareUser.getChatGroup().getChatGroupId(), shareUser);
                    }
                }

            }
        }
        // The hook receives the adapter's live list after the map has been updated.
        onCheckAll(datas);
        myAdapter.notifyDataSetChanged();


    }

    /**
     * Unticks only ids that appear in the loaded rows. Selections made under other search terms
     * stay in the map.
     */
    public void cancelCheck() {
        for (int i = 0; i < myAdapter.getDatas().size(); i++) {
            ShareUser shareUser = myAdapter.getDatas().get(i);
            if (shareUser.getType() == 0) {
                if(shareUser.getUser() != null){
                    if (mCheckMaps.containsKey(shareUser.getUser().getColUid())) {
                        mCheckMaps.remove(shareUser.getUser().getColUid());
                    }
                }

            } else if (shareUser.getType() == 1) {
                if(shareUser.getChatGroup() != null){
                    if (mCheckMaps.containsKey(shareUser.getChatGroup().getChatGroupId())) {
                        mCheckMaps.remove(shareUser.getChatGroup().getChatGroupId());
                    }
                }

            }
        }
        // Called after the removals, so an override sees the reduced selection.
        onCancelCheckAll(myAdapter.getDatas());
        myAdapter.notifyDataSetChanged();
    }

    public void onCheckAll(List<ShareUser> datas) {

    }

    public void onCancelCheckAll(List<ShareUser> datas) {

    }
}
