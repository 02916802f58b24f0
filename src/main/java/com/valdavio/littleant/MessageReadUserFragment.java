/*
 * Lists the users who have read a message (type "0") or not read it (type "1"), as a ListView of
 * names and avatars. RequestFragment drives the loading: requestData asks WebService for the users
 * of messageUUID and type. responseData then turns the result size into the title and calls the
 * OnNotifyIndicatorListener so the owner can redraw it. Pull-to-refresh is disabled after the
 * first request.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class MessageReadUserFragment extends RequestFragment<Users> {

    private ExSwipeRefreshLayout pull_to_refresh;
    private ListView list_view;
    private MessageUserReadUserAdapter mAdapter;
    private String messageUUID;
    private String type;
    private String title;
    private OnNotifyIndicatorListener onNotifyIndicatorListener;

    /**
     * Hands RequestFragment the list and the refresh layout built in onCreateContentView.
     */
    @Override
    protected View onCreateAbsListView() {
        return list_view;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return pull_to_refresh;
    }

    @Override
    protected void requestData(ObjectRequest<Users, QXResponse<List<Users>>> request, Pagination pagination) {
        // Pagination is not passed on; the request is filtered only by message UUID and type.
        WebService.getInsance(getActivity()).getMessageReadUsers(request,messageUUID, type);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.ex_homework_layout, container, false);
        pull_to_refresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        list_view = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    protected void responseData(QXResponse response) {
        super.responseData(response);
        // A title is set only for type "0" or "1"; any other type, or a null result, leaves it
        // unchanged. For example, type "1" with 4 users gives 未读成员(4).
        List<Users> result = (List<Users>) response.getResult();
        if (result != null) {

            if ("0".equals(type)) {
                title = "已读成员(" + result.size() + ")";
            } else if ("1".equals(type)) {
                title = "未读成员(" + result.size() + ")";
            }
            // Tells the owner that the count changed, so it can read getTitle again.
            if (onNotifyIndicatorListener != null) {
                onNotifyIndicatorListener.onNotifyIndicator();
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        // Null until the first response with a known type arrives.
        return title;
    }

    /**
     * The type chooses the list: "0" gives readers and "1" gives non-readers.
     */
    public MessageReadUserFragment(String messageUUID, String type) {
        this.messageUUID = messageUUID;
        this.type = type;
    }

    public void setOnNotifyIndicatorListener(OnNotifyIndicatorListener onNotifyIndicatorListener) {
        this.onNotifyIndicatorListener = onNotifyIndicatorListener;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Loads once on start and then turns pull-to-refresh off, so pulling does not reload the
        // list.
        mAdapter = new MessageUserReadUserAdapter();
        list_view.setAdapter(mAdapter);
        requestFirstData();
        pull_to_refresh.setCanRefresh(false);
    }

    public class MessageUserReadUserAdapter extends EXBaseAdapter<Users> {

        public class ViewHolder {
            public TextView catalog;
            public CheckBox checkbox;
            public TextView tvTitle;
            public CircleImageView avatar;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // Rows reuse a ViewHolder stored as the view tag, and the checkbox and catalog header
            // of the contact row layout are hidden.
            if (view == null) {
                ViewHolder holder = new ViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item_layout, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.title);
                holder.catalog = (TextView) view.findViewById(R.id.catalog);
                holder.checkbox = (CheckBox) view.findViewById(R.id.check_box);
                holder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
                holder.checkbox.setVisibility(View.GONE);
                holder.catalog.setVisibility(View.GONE);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            Users item = getItem(position);
            holder.tvTitle.setText(item.getName());
            // The avatar is loaded through the app's shared bitmap loader from the user's avatar
            // value.
            App.getInstance(parent.getContext()).getBitmapUtils().display(holder.avatar, item.getAvatar());
            return view;
        }
    }

    /**
     * Called after each response that sets a title.
     */
    public interface OnNotifyIndicatorListener {
        void onNotifyIndicator();
    }
}
