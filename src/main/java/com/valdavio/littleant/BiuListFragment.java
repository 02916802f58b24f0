/*
 * Shows a paged list of Biu messages for the logged-in user, either those received or those sent,
 * as fixed by the constructor flag. requestData asks the server for the given page, passing type 1
 * for received and 2 for sent. Tapping a row marks the user's own receiver entry as read on the
 * loaded item, redraws the list and opens that message's details. Each row shows the sender or
 * "sent by me", a read summary that depends on the direction, the text, the first attached image
 * and the creation time.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.BiuAttachment;
import com.valdavio.littleant.modle.BiuReceiver;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BiuListFragment extends RequestFragment<Biu> implements AdapterView.OnItemClickListener{
    private ListView mListView;
    private BiuListAdapter mAdapter;
    private ExSwipeRefreshLayout refreshLayout;
    /**
     * True lists sent messages and false lists received ones. It selects both the request type and
     * the way getView draws each row.
     */
    private boolean isSend;

    public BiuListFragment(boolean isSend) {
        this.isSend = isSend;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }



    @Override
    protected void requestData(ObjectRequest<Biu, QXResponse<List<Biu>>> request, Pagination pagination) {
        //{id:用户ID,type:1(接收)2(发送),pageNo:页码}得到Biu对象集合
        WebService.getInsance(getActivity()).getBius(request,App.getInstance(getActivity()).getLoginUsers().getColUid()+"",isSend?"2":"1",pagination.getPageNo()+"");
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mAdapter = new BiuListAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.biu_list_layout, container, false);
        refreshLayout = (ExSwipeRefreshLayout)rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView)rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  //点击事件
        Biu item = mAdapter.getItem(position);
        if (item!= null){
            for (int i=0;i<item.getReceivers().size();i++){
                BiuReceiver biuReceiver = item.getReceivers().get(i);
                // Only the current user's entry is changed, and only from unread (0) to read (1).
                // The change is made on the loaded item, and notifyDataSetChanged redraws it
                // before the details screen opens.
                if (biuReceiver.getUserId()==App.getInstance(getActivity()).getLoginUsers().getColUid()){
                    if (biuReceiver.getReceiveState()==0){
                        biuReceiver.setReceiveState(1);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            startFragment(new DetailsBiuFragment(item.getId()));
        }
    }

    public class BiuListAdapter extends EXBaseAdapter<Biu> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row's child views are looked up once when it is inflated and cached in a
            // ViewHolder tag, then reused when the row is recycled.
            if (convertView == null){
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.biu_list_item_layout,parent,false);
                holder.biuContent = (TextView) convertView.findViewById(R.id.biuContent);
                holder.biu = (TextView) convertView.findViewById(R.id.biu);
                holder.fromText = (TextView) convertView.findViewById(R.id.fromText);
                holder.image_biu = (ImageView) convertView.findViewById(R.id.image_biu);
                holder.biuTime = (TextView) convertView.findViewById(R.id.biuTime);
                holder.biuReadNum = (TextView) convertView.findViewById(R.id.biuReadNum);
                holder.biuReadLayout = (FrameLayout)convertView.findViewById(R.id.biuReadLayout);
                holder.centerLayout = (RelativeLayout)convertView.findViewById(R.id.centerLayout);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            final Biu item = getItem(position);

            holder.biu.getPaint().setFakeBoldText(true); //字体加粗
            // Sent view: a single receiver shows a name and read state; several receivers show the
            // total and the read count. With no receivers, the read layout is hidden.
            if (isSend){
                holder.fromText.setText("我发出的");
                if (item.getReceivers().size()!=0){
                    if (item.getReceivers().size()==1){
                        holder.biuReadLayout.setVisibility(View.VISIBLE);
                        // Example: a single receiver with state 1 shows that receiver's name
                        // followed by 已读; any other state shows the name followed by 未读.
                        holder.biuReadNum.setText(item.getReceivers().get(0).getUser().getName()+(item.getReceivers().get(0).getReceiveState()==1?"已读":"未读"));
                    }else {
                        // Counts receivers whose state is 1. Example: 5 receivers with 3 reads
                        // gives 共5人,3人已读.
                        int readUserNum=0;
                        for (int i=0;i<item.getReceivers().size();i++) {
                           if (item.getReceivers().get(i).getReceiveState()==1){
                               readUserNum++;
                           }
                        }
                        holder.biuReadLayout.setVisibility(View.VISIBLE);
                        holder.biuReadNum.setText("共"+item.getReceivers().size()+"人,"+readUserNum+"人已读");
                    }
                }else {
                    holder.biuReadLayout.setVisibility(View.GONE);
                }
            }else {
                // For received messages, the row background marks whether the current user has
                // read it: white when read, biu_layout_bf when not.
                boolean isReadMe = false;
                holder.fromText.setText("来自"+item.getUser().getName());
                if (item.getReceivers().size()!=0) {
                    if (item.getReceivers().size() == 1) {
                        // With a single receiver the read count is hidden. The background is set
                        // only when that receiver is the current user.
                        holder.biuReadLayout.setVisibility(View.GONE);
                        if (item.getReceivers().get(0).getUserId()==App.getInstance(getActivity()).getLoginUsers().getColUid()){
                            if (item.getReceivers().get(0).getReceiveState() == 1) {
                                holder.centerLayout.setBackgroundResource(R.color.white);
                            } else {
                                holder.centerLayout.setBackgroundResource(R.color.biu_layout_bf);
                            }
                        }

                    } else {
                        int readUserNum = 0;
                        for (int i = 0; i < item.getReceivers().size(); i++) {
                            // isReadMe takes the state of the current user's entry. If the user
                            // appears more than once, the last entry wins.
                            if (item.getReceivers().get(i).getUserId()==App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                                if (item.getReceivers().get(i).getReceiveState() == 1) {
                                    isReadMe = true;
                                }else {
                                    isReadMe = false;
                                }
                            }
                            if (item.getReceivers().get(i).getReceiveState() == 1) {
                                readUserNum++;
                            }
                        }
                        holder.biuReadLayout.setVisibility(View.VISIBLE);
                        // Example: 4 receivers all with state 1 gives 共4人,全部已读 instead of a count.
                        if (item.getReceivers().size()==readUserNum){
                            holder.biuReadNum.setText("共" + item.getReceivers().size() + "人,全部已读");
                        }else {
                            holder.biuReadNum.setText("共" + item.getReceivers().size() + "人," + readUserNum + "人已读");
                        }


                      if (isReadMe){
                          holder.centerLayout.setBackgroundResource(R.color.white);
                      }else {
                          holder.centerLayout.setBackgroundResource(R.color.biu_layout_bf);
                      }
                    }
                }

            }
            holder.biuContent.setText(item.getContent());
            // Only the first attachment is shown, as a thumbnail loaded through the app's
            // BitmapUtils. With no attachments the image is hidden.
            if (item.getAttachments()!=null&&item.getAttachments().size()!=0){
                holder.image_biu.setVisibility(View.VISIBLE);
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image_biu,item.getAttachments().get(0).getAddress());
            }else {
                holder.image_biu.setVisibility(View.GONE);
            }

            // The timestamp is formatted from its milliseconds as year/month/day and 24-hour time.
            // This SimpleDateFormat constructor uses the device's default locale and time zone.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Timestamp createTime = item.getCreateTime();
            String format = simpleDateFormat.format(createTime.getTime());
            holder.biuTime.setText(format);

            // Tapping the thumbnail opens the photo viewer with a one-element path list and that
            // same path as the selected image. The listener is set on every row, but a hidden
            // image receives no taps.
            holder.image_biu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(item.getAttachments().get(0).getAddress());
                    startFragment(new NotesPhotoFragment(paths,item.getAttachments().get(0).getAddress()));
                }
            });
            return convertView;
        }
        private class ViewHolder{
            private  TextView biuContent;
            private TextView biu;
            private TextView fromText;
            private ImageView image_biu;
            private TextView biuTime;
            private TextView biuReadNum;
            private FrameLayout biuReadLayout;
            private RelativeLayout centerLayout;

        }
    }
}
