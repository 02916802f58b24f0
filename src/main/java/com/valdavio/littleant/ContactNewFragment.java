/*
 * Shows the logged-in user's friend list in a pull-to-refresh list and opens a screen for the
 * tapped friend. When the activity is prepared, initData requests the friendships for the
 * logged-in user's id behind a loading view. It wraps each non-null Users in a ShareUser of type 0
 * and appends them to the adapter. A pull gesture calls onRefresh, which runs refreshData: it
 * repeats the same request, clears and refills the adapter, and only stops the refresh spinner
 * instead of showing a loading view. Both paths show the empty view for a null or empty result.
 * Tapping a row chooses the destination fragment from the user's type code.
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
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactNewFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onActivityPrepared, so it is null until then; initData, refreshData, onItemClick
     * and the row binding all depend on it.
     */
    private LayerUserAdapter mAdapter;
    private ListView mListView;
    private ExSwipeRefreshLayout mRefresh;
    private View rootView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned rather than added to container
        // here.
        rootView = inflater.inflate(R.layout.ex_homework_layout, container,
                false);
        mRefresh = (ExSwipeRefreshLayout) rootView
                .findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px_1));
        // The fragment registers itself as the refresh listener, so a pull reaches onRefresh.
        mRefresh.setCanRefresh(true);
        //点击刷新监听
        mRefresh.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter must be set before initData runs, because the response callback appends to
        // it.
        mAdapter = new LayerUserAdapter();
        mListView.setAdapter(mAdapter);
        initData();
    }

    /**
     * First load: showLoading fires when the request starts, and on error the loading view is
     * hidden and the empty view shown. Rows are appended without clearing, onto the adapter that
     * onActivityPrepared has just created.
     */
    private void initData() {
        // The logged-in user's id is passed as a string along with the callback.
        WebService.getInsance(getActivity()).getFrendShipByUserId(
                new ObjectRequest<Users, QXResponse<List<Users>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoading();
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoading();
                        showEmptyView();
                    }
                    @Override
                    public void onResponse(QXResponse<List<Users>> response) {
                        super.onResponse(response);
                        dismissLoading();
                        // A null result and a zero-size result both show the empty view. A result
                        // such as [null] passes this check but adds no rows and neither shows nor
                        // hides the empty view.
                        if (response.getResult() != null&&response.getResult().size()>0) {
                            ArrayList<ShareUser> userses = new ArrayList<>();
                            for (int i = 0; i < response.getResult().size(); i++) {
                                Users users = response.getResult().get(i);
                                if (users != null) {
                                    // Called once for each non-null user, so the empty view is
                                    // hidden as soon as one real friend is found; for [null, u1]
                                    // it runs once.
                                    dismissEmptyView();
                                    ShareUser shareUser = new ShareUser();
                                    // Type 0 marks a user row; getView and onItemClick only act on
                                    // rows of this type.
                                    shareUser.setType(0);
                                    shareUser.setUser(users);
                                    userses.add(shareUser);
                                }
                            }
                            mAdapter.addAll(userses);
                            mAdapter.notifyDataSetChanged();
                        }else {
                            showEmptyView();
                        }
                    }
                },
                App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
    }


    @Override
    protected String onCreateEmptyMessage() {
        // Text used by the base fragment's empty view when showEmptyView is called.
        return "暂无好友";
    }

    /**
     * Refresh path: no loading view is shown, and the spinner is stopped on both success and
     * error. The adapter is cleared only when the result has items. A null or empty result
     * therefore keeps the old rows while showing the empty view, and an error leaves the list
     * untouched.
     */
    public void refreshData () {
        WebService.getInsance(getActivity()).getFrendShipByUserId(
                new ObjectRequest<Users, QXResponse<List<Users>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        mRefresh.setRefreshing(false);
                    }
                    @Override
                    public void onResponse(QXResponse<List<Users>> response) {
                        super.onResponse(response);
                        mRefresh.setRefreshing(false);
                        if (response.getResult() != null&&response.getResult().size()>0) {
                            // Clearing before the append keeps repeated pulls from piling up
                            // copies of the same friends.
                            mAdapter.clear();
                            ArrayList<ShareUser> userses = new ArrayList<>();
                            for (int i = 0; i < response.getResult().size(); i++) {
                                Users users = response.getResult().get(i);
                                if (users != null) {
                                    dismissEmptyView();
                                    ShareUser shareUser = new ShareUser();
                                    shareUser.setType(0);
                                    shareUser.setUser(users);
                                    userses.add(shareUser);
                                }
                            }
                            mAdapter.addAll(userses);
                            mAdapter.notifyDataSetChanged();
                        }else {
                            showEmptyView();
                        }
                    }
                },
                App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a ShareUser, or of a type other than 0, are ignored.
        ShareUser item = mAdapter.getItem(position);
        if(item==null)
            return;
        if (item.getType() == 0) {
            Users user = item.getUser();
            if (user != null) {
                // Only the final else branch uses this instance.
                UserChatFragment userChatFragment = new UserChatFragment(user);
                // The type code is matched exactly with equals, and any code not listed falls
                // through to the plain chat screen. For "SGZH_WEB", the URL is the service root +
                // "/gongzhonghao/show/" + the friend's uid + "/" + the logged-in uid, so friend 12
                // and user 34 give root/gongzhonghao/show/12/34.
                if(user.getColUtype().equals("SGZH"))
                    startFragment(new PublicUserChatFragment(user));
               else if (user.getColUtype().equals("TEAC"))
                    startFragment(new MySelfSpaceFragment(user,true));
                else if(user.getColUtype().equals("STUD"))
                    startFragment(new StudentSelfSpaceFragment(user,true));
                else if(user.getColUtype().equals("SGZH_WEB"))
                    startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + user.getColUid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                else
                    startFragment(userChatFragment);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull gesture runs the refresh path, whose callbacks stop the spinner.
        refreshData();

    }

    /**
     * Binds ShareUser rows to select_contacts_list_item, reusing recycled views through a
     * ViewHolder stored in the view's tag.
     */
    public class LayerUserAdapter extends EXBaseAdapter<ShareUser> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.select_contacts_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.chatview = (com.valdavio.littleant.widget.ChatIconView) convertView.findViewById(R.id.chatview);
                holder.gridLayout=(LinearLayout) convertView.findViewById(R.id.gridLayout);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                // The checkbox is hidden only when the row is first inflated, and nothing re-shows
                // it, so recycled rows stay without it.
                holder.check_box.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareUser item = getItem(position);
            // Only type 0 rows with a user are bound. Any other row keeps whatever its recycled
            // view last showed.
            if (item.getType() == 0) {
                Users user = item.getUser();
                if (user != null) {
                    // The multi-image grid is hidden in favour of a single avatar. The same avatar
                    // URL is loaded into the ImageView and also given to the chat icon as a
                    // one-element list.
                    holder.gridLayout.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    ExUploadImageUtils.getInstance(getActivity()).display(user.getAvatar(),holder.avatar);
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(user.getAvatar());
                    holder.chatview.setAvatar(strings);
                    holder.title.setText(user.getName());
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so getView looks them up only once for each inflated row.
         */
        public class ViewHolder {
            public TextView title;
            public LinearLayout gridLayout;
            public ImageView avatar;
            public CheckBox check_box;
            public com.valdavio.littleant.widget.ChatIconView chatview;
        }

    }
}
