/*
 * Searches the login user's structure contacts by a keyword and lists them with checkboxes.
 * search() stores the keyword, clears the list and requests page one, and requestData resets
 * paging for that first call. Taps toggle users in a selection map keyed by colUid, which a caller
 * may share through the map constructor; checkAll and cancelCheck add or remove every loaded row.
 * Empty hook methods let subclasses react to taps and bulk changes. search() uses the adapter made
 * in onActivityPrepared, so it must run after that.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchUserContactsFragment extends RequestFragment<Users> implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ExSwipeRefreshLayout swipeRefreshLayout;
    public MyAdapter myAdapter;
    /**
     * Current keyword, sent with each page and highlighted in matching names.
     */
    private String content;

    public static class ViewHolder {
        public TextView tvTitle;
        public CheckBox checkbox;
        public CircleImageView avatar;
    }

    /**
     * The map constructor replaces this map with the caller's own map, so every toggle is visible
     * to the caller.
     */
    private Map<Long, Users> mCheckMaps = new LinkedHashMap<Long, Users>();

    /**
     * Set by search() and cleared by the next requestData, so only the first request of a search
     * is forced back to page one.
     */
    boolean isSearch = false;

    public SearchUserContactsFragment() {
    }

    public SearchUserContactsFragment(Map<Long, Users> mCheckMaps) {
        this.mCheckMaps = mCheckMaps;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.search_user_contacts_layout, container, false);
        swipeRefreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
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

    @Override
    protected void requestData(ObjectRequest<Users, QXResponse<List<Users>>> request, Pagination pagination) {
        // E.g. after loading page 3 of an old search, a new search restarts at page 1 and hides
        // the footer left from the old list.
        if (isSearch) {
            pagination.setPageNo(1);
            if (hasFooterView())
                mFooter.setVisibility(View.GONE);
            isSearch = false;
        }
        // Keyword, login uid and page number are sent; the uid is read fresh for each request.
        WebService.getInsance(getActivity()).getUsersByStructureContact(request, content, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        if (mCheckMaps.size() != 0) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header is added here, so the list position is the adapter index.
        Users item = myAdapter.getItem(position);
        // The hook runs before the toggle, so it sees the selection as it was before this tap.
        onItemClickFinish(item);
        // A user already in the map is removed and any other is added; e.g. tapping uid 5 twice
        // leaves the map as it was.
        if (mCheckMaps.containsKey(item.getColUid())) {
            mCheckMaps.remove(item.getColUid());
        } else {
            mCheckMaps.put(item.getColUid(), item);
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Empty hooks for subclasses, called after checkAll, after cancelCheck and on each tap.
     */
    public void onCheckAll(List<Users> users) {
    }

    public void onCancelCheckAll(List<Users> users) {
    }

    public void onItemClickFinish(Users user) {

    }

    public void search(String content) {
        isSearch = true;
        this.content = content;
        myAdapter.clear();
        requestFirstData();
    }

    public void notifyDataSetChanged() {
        myAdapter.notifyDataSetChanged();
    }

    public void checkAll() {
        // Only rows loaded so far are added, and users already in the map keep their stored
        // object; the hook gets the whole loaded list.
        List<Users> datas = myAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            if (!mCheckMaps.containsKey(datas.get(i).getColUid())) {
                mCheckMaps.put(datas.get(i).getColUid(), datas.get(i));
            }
        }
        onCheckAll(datas);
        myAdapter.notifyDataSetChanged();
    }

    public void cancelCheck() {
        // Removes only the loaded rows, so selections made under an earlier keyword stay in the
        // map.
        for (int i = 0; i < myAdapter.getDatas().size(); i++) {
            if (mCheckMaps.containsKey(myAdapter.getDatas().get(i).getColUid())) {
                mCheckMaps.remove(myAdapter.getDatas().get(i).getColUid());
            }
        }
        onCancelCheckAll(myAdapter.getDatas());
        myAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends EXBaseAdapter<Users> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_contacts_item_layout, parent, false);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                // Checkboxes are always shown; their ticks come from the map on each bind.
                holder.checkbox.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Users item = getItem(position);
            if (item != null) {
                holder.tvTitle.setText(item.getName());
                holder.checkbox.setChecked(mCheckMaps.containsKey(item.getColUid()));
                Log.d("kk", "avatar:" + item.getAvatar());
                ExUploadImageUtils.getInstance(getActivity()).display(item.getAvatar(), holder.avatar);
                String name = item.getName();
                // Names containing the keyword are passed to TextViewUtils.ChangeColor with color
                // #9cc232; other names keep the plain text set above.
                if (name.contains(content)) {
                    TextViewUtils.ChangeColor(holder.tvTitle, content, name,
                            "#9cc232");
                }
            }
            return convertView;
        }
    }
}
