/*
 * Lists the red envelopes the logged-in user has sent, page by page, with a header showing how
 * many were sent and the coin total. onCreateContentView finds the list and the refresh layout.
 * onActivityPrepared then attaches the adapter and requests the first page, and requestData asks
 * WebService for the sent envelopes of the user's colUid at the given page number. Each response's
 * sendedStatistics object refreshes one shared header view, and tapping a row opens
 * SelfRedEnvelopesClickFragment for that envelope.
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
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.SendedRedEnvelopesStatistics;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedEnvelopesSendFragment extends RequestFragment<RedEnvelopes> implements AdapterView.OnItemClickListener {

    private RefreshListView mListView;
    private ExSwipeRefreshLayout refreshLayout;
    private RedEnvelopesSendAdapter mAdapter;
    private View headerView;

    /**
     * Returns the list found in onCreateContentView; before that call it is still null.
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
        // The user id and the page number are both converted to strings with + "" for the service
        // call.
        WebService.getInsance(getActivity()).getUserSendedRedEnvelopes(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");

    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Attaching the adapter before requestFirstData means the list has its adapter when the
        // first page is requested.
        mAdapter = new RedEnvelopesSendAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_refresh_listview, container, false);
        mListView = (RefreshListView) rootView.findViewById(R.id.list_view);
        refreshLayout = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the list's own adapter rather than mAdapter because an added header wraps the
        // adapter and shifts positions. The header position gives a null item and is ignored.
        final RedEnvelopes item = (RedEnvelopes) parent.getAdapter().getItem(position);
        if (item != null) {
            startFragment(new SelfRedEnvelopesClickFragment(item, true));
        }
    }


    @Override
    protected void responseData(QXResponse response) {
        if (response.getResult() != null) {
            SendedRedEnvelopesStatistics sendedRedEnvelopesStatistics = (SendedRedEnvelopesStatistics) response.getObject("sendedStatistics", SendedRedEnvelopesStatistics.class);
            if (sendedRedEnvelopesStatistics != null) {
                // A header is inflated on the first response or while none is attached. Otherwise
                // the attached header is reused and only its contents are rewritten.
                if (headerView == null || mListView.getHeaderViewsCount() == 0) {
                    headerView = LayoutInflater.from(getActivity()).inflate(R.layout.red_envelopes_headerview, null);
                }
                final ImageView userAvatar = (ImageView) headerView.findViewById(R.id.userAvatar);
                final TextView redEnvelopesNum = (TextView) headerView.findViewById(R.id.redEnvelopesNum);
                final TextView redEnvelopesMoney = (TextView) headerView.findViewById(R.id.redEnvelopesMoney);
                // The HTML puts the user's name in black and the sent count in #d94e42. The coin
                // sum is set separately on redEnvelopesMoney.
                String textStr1 = "<font color=\"#000\">" + App.getInstance(getActivity()).getLoginUsers().getName() + "</font>发出<font color=\"#d94e42\">" + sendedRedEnvelopesStatistics.getSendedCount() + "</font>个红包,共";
                redEnvelopesMoney.setText(sendedRedEnvelopesStatistics.getSendedAntCoin() + "");
                App.getInstance(getActivity()).getBitmapUtils().display(userAvatar, App.getInstance(getActivity()).getLoginUsers().getAvatar());

                redEnvelopesNum.setText(Html.fromHtml(textStr1));

                // Adding only when the header count is zero keeps a single header, no matter how
                // many responses arrive.
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(headerView);
                }
            }
        }
    }

    @Override
    protected boolean hideEmptyView() {
        return true;
    }

    /**
     * Builds sent-envelope rows, with a ViewHolder kept in each row's tag so recycled rows skip
     * the findViewById calls.
     */
    private class RedEnvelopesSendAdapter extends EXBaseAdapter<RedEnvelopes> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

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
            // Only year/month/day is kept, followed by a trailing space, before it is appended to
            // the row's date text.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd ");
            String collectTime = simpleDateFormat.format(time).toString();

            holder.antNum.setText(redEnvelopes.getAmount() + "蚁币");
            // Statuses 1, 2 and 3 each map to a fixed label, and status 2 also shows the amount.
            if (redEnvelopes.getStatus() == 1) {
                holder.type.setText("进行中");
            } else if (redEnvelopes.getStatus() == 2) {
                holder.type.setText("退还" + redEnvelopes.getAmount() + "蚁币");
            } else if (redEnvelopes.getStatus() == 3) {
                holder.type.setText("已领完");
            }
            // Type 4 rows show the AR icon and a fixed one-envelope line with the date. Other
            // types show the receiver's name with the date, or dashes when no receiver user is
            // set. Unlike the received list, no avatar replaces the icon here.
            if (redEnvelopes.getType() == 4) {
                holder.image.setImageResource(R.drawable.icon_ar_red_envelopes);
                holder.date.setText(Html.fromHtml("发出 <font color=\"#000\">1个红包</font> " + collectTime));
                holder.title.setText("AR实景红包");

            } else {
                holder.image.setImageResource(R.drawable.icon_user_red_envelopes);
                if(redEnvelopes.getRecieverUser()!=null){
                    holder.date.setText(Html.fromHtml("发给 <font color=\"#000\">" + redEnvelopes.getRecieverUser().getName() + "</font> " + collectTime));
                }else{
                    holder.date.setText("-----");
                }
                holder.title.setText("个人红包");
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
}
