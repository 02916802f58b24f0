/*
 * Lists the red envelopes the logged-in user has received, one page per request, with a header
 * that sums up how many were received and the coin total. onCreateContentView finds the list and
 * the refresh layout. onActivityPrepared then attaches the adapter and asks for the first page,
 * and requestData sends the user's colUid and the page number to WebService. responseData reads
 * the receivedStatistics object from each response to fill one shared header view, and tapping a
 * row opens SelfRedEnvelopesClickFragment for that envelope.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.RecievedRedEnvelopesStatistics;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedEnvelopesReceiveFragment extends RequestFragment<RedEnvelopes> implements AdapterView.OnItemClickListener {

    private RefreshListView mListView;
    private ExSwipeRefreshLayout refreshLayout;
    private RedEnvelopesSendAdapter mAdapter;
    private View headerView;

    /**
     * Both views are set only in onCreateContentView, so this getter and the next return null if
     * called before it.
     */
    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest<RedEnvelopes, QXResponse<List<RedEnvelopes>>> request, Pagination pagination) {
        // The user id and the page number from the given Pagination are turned into strings with +
        // "" before they go to the service with the request.
        WebService.getInsance(getActivity()).getUserReceivedRedEnvelopes(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");

    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The adapter is attached before requestFirstData, so the list already has its adapter
        // when the first page is requested.
        mAdapter = new RedEnvelopesSendAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_red_envelopes_listview, container, false);
        mListView = (RefreshListView) rootView.findViewById(R.id.list_view);
        refreshLayout = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from parent.getAdapter() rather than mAdapter because, once a header is
        // added, ListView wraps the adapter and shifts positions. The header row then yields a
        // null item, which the check below skips.
        final RedEnvelopes item = (RedEnvelopes) parent.getAdapter().getItem(position);
        if (item != null) {
            startFragment(new SelfRedEnvelopesClickFragment(item, true));
        }
    }


    @Override
    protected void responseData(QXResponse response) {
        if (response.getResult() != null) {
            RecievedRedEnvelopesStatistics sendedRedEnvelopesStatistics = (RecievedRedEnvelopesStatistics) response.getObject("receivedStatistics", RecievedRedEnvelopesStatistics.class);
            if (sendedRedEnvelopesStatistics != null) {
                // A header is inflated only on the first response or while none is attached. Later
                // responses reuse the attached one and only rewrite its text and avatar.
                if (headerView == null || mListView.getHeaderViewsCount() == 0) {
                    headerView = LayoutInflater.from(getActivity()).inflate(R.layout.red_envelopes_headerview, null);
                }
                final ImageView userAvatar = (ImageView) headerView.findViewById(R.id.userAvatar);
                final TextView redEnvelopesNum = (TextView) headerView.findViewById(R.id.redEnvelopesNum);
                final TextView redEnvelopesMoney = (TextView) headerView.findViewById(R.id.redEnvelopesMoney);
                // The HTML colours the user's name black and the received count #d94e42. The coin
                // total goes into its own TextView on the next line.
                String textStr1 = "<font color=\"#000\">" + App.getInstance(getActivity()).getLoginUsers().getName() + "</font>收到共<font color=\"#d94e42\">" + sendedRedEnvelopesStatistics.getRecieveCount() + "</font>个红包,共";
                redEnvelopesMoney.setText(sendedRedEnvelopesStatistics.getRecieveAntCoint() + "");
                App.getInstance(getActivity()).getBitmapUtils().display(userAvatar, App.getInstance(getActivity()).getLoginUsers().getAvatar());

                redEnvelopesNum.setText(Html.fromHtml(textStr1));

                // Adding only when the header count is zero keeps at most one header on the list,
                // however many responses arrive.
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(headerView);
                }
            }
        }
    }

    /**
     * Builds each received-envelope row, reusing recycled rows through the ViewHolder kept in the
     * view's tag.
     */
    private class RedEnvelopesSendAdapter extends EXBaseAdapter<RedEnvelopes> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only a newly inflated row gets a holder and has its date view made visible; a
            // recycled row skips this block and reuses its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_red_envelopes_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.antNum = (TextView) convertView.findViewById(R.id.antNum);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            RedEnvelopes redEnvelopes = getItem(position);
            Date time = redEnvelopes.getCreateTime();
            // The pattern keeps only year/month/day and ends in a space, so the date sits after
            // the sender name with a trailing space.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd ");
            String collectTime = simpleDateFormat.format(time).toString();

            // Rows without a sender user show a dash placeholder instead of the sender line.
            if (redEnvelopes.getCuser() != null) {
                holder.date.setText(Html.fromHtml("来自 <font color=\"#000\">" + redEnvelopes.getCuser().getName() + "</font> " + collectTime));
            } else {
                holder.date.setText("----");
            }
            holder.antNum.setText(redEnvelopes.getAmount() + "蚁币");
            // Statuses 1, 2 and 3 each pick a fixed label, and status 2 also repeats the amount.
            if (redEnvelopes.getStatus() == 1) {
                holder.type.setText("进行中");
            } else if (redEnvelopes.getStatus() == 2) {
                holder.type.setText("退还" + redEnvelopes.getAmount() + "蚁币");
            } else if (redEnvelopes.getStatus() == 3) {
                holder.type.setText("已领取");
            }
            // Type 4 rows get the AR title and icon; every other type gets the personal title and
            // icon.
            if (redEnvelopes.getType() == 4) {
                holder.title.setText("AR实景红包");
                holder.image.setImageResource(R.drawable.icon_ar_red_envelopes);
            } else {
                holder.image.setImageResource(R.drawable.icon_user_red_envelopes);
                holder.title.setText("个人红包");
            }
            // The sender's avatar is loaded after the type icon is set, so when a sender exists it
            // replaces the icon; without one the icon stays.
            if (redEnvelopes.getCuser() != null) {
                App.getInstance(RedEnvelopesReceiveFragment.this.getActivity()).getBitmapUtils().display(holder.image, redEnvelopes.getCuser().getAvatar());
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private TextView type;
            private TextView antNum;
            private ImageView image;
        }
    }

    @Override
    protected boolean hideEmptyView() {
        return true;
    }
}
