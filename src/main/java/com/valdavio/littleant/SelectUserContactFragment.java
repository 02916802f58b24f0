/*
 * Shows the logged-in user's friends as a checkable list and keeps the selection in mCheckMaps,
 * keyed by user id. onActivityPrepared creates the adapter and requests the friend list for the
 * logged-in user's uid. The response drops SGZH, SGZH_WEB and SGZH_NATIVE accounts and wraps the
 * rest as type-0 ShareUser rows. Row clicks, checkAll and cancelCheck change the map, then refresh
 * the list so each checkbox is redrawn from the map, then call the notifyContacts hook.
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

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the logged-in user's friends and toggles each one in a map keyed by user id. The
 * map constructor keeps the caller's map itself rather than a copy, so every toggle is visible to the
 * caller.
 */
public class SelectUserContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private ExSwipeRefreshLayout mRefresh;
    private ListView mListView;
    private LayerUserAdapter mAdapter;

    /**
     * The map constructor replaces this default with the caller's map.
     */
    private Map<Long, ShareUser> mCheckMaps = new LinkedHashMap<>();

    /**
     * Keeps the default empty LinkedHashMap, so the selection stays inside this fragment.
     */
    public SelectUserContactFragment() {
    }

    public SelectUserContactFragment(Map<Long, ShareUser> mCheckMaps) {
        this.mCheckMaps = mCheckMaps;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.ex_homework_layout, container, false);
        mRefresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        // Pull-to-refresh is switched off; the list is loaded only once, in onActivityPrepared.
        mRefresh.setCanRefresh(false);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

        // The adapter starts empty and is filled only by a successful friend request.
        mAdapter = new LayerUserAdapter();
        mListView.setAdapter(mAdapter);

        // The request takes the logged-in user's uid, converted to a String.
        WebService.getInsance(getActivity()).getFrendShipByUserId(new ObjectRequest<Users, QXResponse<List<Users>>>() {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoading();
            }

            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                super.onResponse(response);
                dismissLoading();
                // A null or empty result leaves the adapter untouched, as does an error response.
                if (response.getResult() != null && response.getResult().size() > 0) {
                    ArrayList<ShareUser> userses = new ArrayList<ShareUser>();
                    for (int i = 0; i < response.getResult().size(); i++) {
                        Users users = response.getResult().get(i);
                        // 过滤掉 SGZH 类型的账号
                        if (users != null && !users.getColUtype().equals("SGZH") && !users.getColUtype().equals("SGZH_WEB") && !users.getColUtype().equals("SGZH_NATIVE")) {
                            ShareUser shareUser = new ShareUser();
                            // Type 0 marks a user row; onItemClick and getView act only on rows of
                            // this type.
                            shareUser.setType(0);
                            shareUser.setUser(users);
                            userses.add(shareUser);
                        }
                    }
                    mAdapter.addAll(userses);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Toggles the clicked user: an id already in the map is removed, otherwise the row's own
        // ShareUser is stored under its uid. Rows of any other type are not toggled but the list
        // still refreshes, and notifyContacts runs even when getItem returns null.
        ShareUser item = mAdapter.getItem(i);
        if (item != null) {
            if (item.getType() == 0) {
                if (mCheckMaps.containsKey(item.getUser().getColUid())) {
                    mCheckMaps.remove(item.getUser().getColUid());
                } else {
                    mCheckMaps.put(item.getUser().getColUid(), item);
                }

            }
            mAdapter.notifyDataSetChanged();
        }
        notifyContacts();
    }


    /**
     * Swaps in another selection map and redraws the checkboxes against it; mAdapter exists only
     * after onActivityPrepared, so call this after that point.
     */
    public void setmCheckMaps(Map<Long, ShareUser> mCheckMaps) {
        this.mCheckMaps = mCheckMaps;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every listed user that is not yet selected and leaves selected ones as they are. Unlike
     * onItemClick, it stores a new type-0 ShareUser wrapping the same Users, not the row object.
     * Example: rows with uids 1, 2 and 3 and a map holding 2 end with the map holding 2, 1 and 3.
     */
    public void checkAll() {
        List<ShareUser> datas = mAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            if (!mCheckMaps.containsKey(datas.get(i).getUser().getColUid())) {
                ShareUser shareUser = new ShareUser();
                shareUser.setUser(datas.get(i).getUser());
                shareUser.setType(0);
                mCheckMaps.put(datas.get(i).getUser().getColUid(), shareUser);
            }

        }
        mAdapter.notifyDataSetChanged();
        notifyContacts();
    }

    /**
     * Empty here; override it to react after each selection change.
     */
    protected void notifyContacts() {

    }

    /**
     * Removes only the ids of users in the current list, so map entries for users who are not
     * listed, such as ones a caller put in, stay.
     */
    public void cancelCheck() {
        for (int i = 0; i < mAdapter.getDatas().size(); i++) {
            if (mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid())) {
                mCheckMaps.remove(mAdapter.getDatas().get(i).getUser().getColUid());
            }

        }
        mAdapter.notifyDataSetChanged();
        notifyContacts();
    }


    public class LayerUserAdapter extends EXBaseAdapter<ShareUser> {

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // the tag avoids repeated findViewById calls.
            if (view == null) {
                ViewHolder holder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_contacts_list_item, viewGroup, false);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.check_box = (CheckBox) view.findViewById(R.id.check_box);
                holder.chatview = (ChatIconView) view.findViewById(R.id.chatview);
                holder.gridLayout = (LinearLayout) view.findViewById(R.id.gridLayout);
                holder.avatar = (ImageView) view.findViewById(R.id.avatar);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            ShareUser item = getItem(i);

            if (item.getType() == 0) {

                Users user = item.getUser();
                if (user != null) {
                    holder.gridLayout.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);

                    ExUploadImageUtils.getInstance(getActivity())
                            .display(user.getAvatar(), holder.avatar);
                    // The checkbox has no listener of its own; its state is recomputed from
                    // mCheckMaps on every bind, which is why each selection change calls
                    // notifyDataSetChanged.
                    holder.check_box.setChecked(mCheckMaps.containsKey(user.getColUid()));
                    // The chat icon takes a list of avatars; a user row gets a one-element list
                    // with this user's avatar.
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(user.getAvatar());
                    holder.chatview.setAvatar(strings);
                    holder.title.setText(user.getName());
                }
            }

            return view;
        }

        public class ViewHolder {
            public ImageView avatar;
            public TextView title;
            public LinearLayout gridLayout;
            public CheckBox check_box;
            public ChatIconView chatview;
        }
    }


}
