/*
 * Shows a grid of image answers received during class, one cell per sender, and opens a detail
 * view of one sender's images on tap. After onActivityPrepared registers the socket listener,
 * messages with command message or quizAnswerMessage arrive in onMessage.
 * onChatOrQuizAnswerMessage drops duplicates by uuid and appends each image attachment to its
 * sender's list in the adapter. A pushBroad broadcast updates the isPush flag passed to each
 * detail fragment. Leaving by back or by the shoutu button sends class_shoutu with type 1 on the
 * class connection, unless setShouTuClick(false) was called.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ImageGongPingFirstFragment extends BaseFragment implements OnWSListener, View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {
    private GridView mGridView;
    private LinearLayout shoutuLayout;
    private ImageView image_shoutu;
    /**
     * Start time in milliseconds, subtracted from each attachment's creation time to give the 用时
     * label.
     */
    private long nowTime;
    /**
     * When false, leaving this screen sends no class_shoutu message.
     */
    private boolean isClick=true;
    public ImageGongPingFirstFragment(long nowTime){
        this.nowTime=nowTime;
    }
    private ImageMessageAdapter mAdapter;
    /**
     * Latest value from a pushBroad broadcast, copied into each detail fragment opened from the
     * grid.
     */
    private boolean isPush=true;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.image_gongping_layout, container, false);
        mGridView = (GridView) view.findViewById(R.id.grid_view);
        image_shoutu = (ImageView) view.findViewById(R.id.image_shoutu);
        shoutuLayout = (LinearLayout) view.findViewById(R.id.shoutuLayout);
        shoutuLayout.setVisibility(View.VISIBLE);
        image_shoutu.setImageResource(R.drawable.icon_shoutu_new_af);
        shoutuLayout.setOnClickListener(this);
        // The cast requires the button's parent to be a RelativeLayout; class mode 1 uses the
        // dp_150_180 bottom margin, and every other mode uses dp_90_110.
        RelativeLayout.LayoutParams rl= (RelativeLayout.LayoutParams) shoutuLayout.getLayoutParams();
        if(App.getInstance(getActivity()).getClassMode() == 1){
            rl.bottomMargin=getResources().getDimensionPixelSize(R.dimen.dp_150_180);
        }else{
            rl.bottomMargin=getResources().getDimensionPixelSize(R.dimen.dp_90_110);
        }
        shoutuLayout.setLayoutParams(rl);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Both listeners registered here are removed in onDestroy.
        MsgConnection.getInstance(getActivity()).addWSListener(this);
        mAdapter = new ImageMessageAdapter();
        addOnBroadcastRecieverListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each detail fragment gets one sender's whole message list and the isPush value
                // at the moment of the tap.
                ImageGongPingFragment imageGongPingFragment = new ImageGongPingFragment(mAdapter.getItem(position));
                imageGongPingFragment.setPush(isPush);
                addContentFragment(imageGongPingFragment);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
        removeOnBroadcastRecieverListener(this);
    }

    @Override
    public boolean back() {
        // Sends the same class_shoutu notice as the shoutu button, then runs the default back
        // handling.
        if(isClick) {
            JsonProtocol shoutu = new JsonProtocol("class_shoutu");
            shoutu.put("type", 1);
            ClazzConnection.getInstance(getActivity()).send(shoutu);
        }
        return super.back();
    }

    @SuppressLint("WrongConstant")
    public void shouImageShouTu(boolean flag){
        shoutuLayout.setVisibility(flag?View.VISIBLE:View.GONE);
    }
    public void setShouTuClick(boolean flag){
        isClick=flag;
    }
    @Override
    public void onMessage(JsonProtocol json) {
        // Other commands are ignored; the payload is decoded from the message field.
        if (json.getCommand().equals("message") || json.getCommand().equals("quizAnswerMessage")) {
            final Message message = json.getObject("message", Message.class);
            onChatOrQuizAnswerMessage(message);
        }
    }

    @Override
    public void onWarn(String s) {

    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean bReconnect) {

    }

    @Override
    public void onClick(View v) {
        if(v==shoutuLayout){
            if(isClick) {
                JsonProtocol shoutu = new JsonProtocol("class_shoutu");
                shoutu.put("type", 1);
                ClazzConnection.getInstance(getActivity()).send(shoutu);
            }
            // The fragment finishes whether or not the notice was sent.
            finish();
        }
    }

    @Override
    public void onReceive(JsonProtocol json) {
        if(json.getCommand().equals("pushBroad")){
            // The payload must hold isPush as a boolean for this cast and unboxing to succeed.
            boolean flag= (boolean) json.get("isPush");
            isPush=flag;
        }
    }
    /**
     * A message whose uuid already appears in any sender's list is ignored, so repeated deliveries
     * are not shown twice, and only attachments of type 1 are kept. The message joins the first
     * list whose first message has the same sender colUid; otherwise it starts a new
     * single-message list, which becomes a new cell. Example: images from users 7, 9, 7 give two
     * cells, user 7 with 2 images and user 9 with 1.
     */
    private void onChatOrQuizAnswerMessage(Message message) {
        for (List<Message> msg :mAdapter.getDatas()){
            for (int i=0;i<msg.size();i++){
                if (msg.get(i).getUuid().equals(message.getUuid())){
                    return;
                }
            }
        }
        if (message.getAttachment() != null && message.getAttachment().getType() == 1) {

            // When the adapter is empty, the first cell is added directly, just as when no sender
            // matches.
            if (mAdapter.getDatas().size() != 0) {
                boolean flag = true;
                for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                    List<Message> m=mAdapter.getDatas().get(i);
                    if (m.size() != 0 && m.get(0).getFromUser().getColUid() == message.getFromUser().getColUid()) {
                        m.add(message);
                        mAdapter.notifyDataSetChanged();
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    List<Message> s = new ArrayList<>();
                    s.add(message);
                    mAdapter.add(s);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                List<Message> s = new ArrayList<>();
                s.add(message);
                mAdapter.add(s);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each item is one sender's list of messages in arrival order.
     */
    private class ImageMessageAdapter extends EXBaseAdapter<List<Message>> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_gongping_first_image, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.imageNum = (TextView) convertView.findViewById(R.id.imageNum);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.dateText=(TextView)convertView.findViewById(R.id.dateText);
                holder.avatar_teacher=(ImageView)convertView.findViewById(R.id.avatar_teacher);
                holder.avatar_name=(TextView)convertView.findViewById(R.id.avatar_name);
                holder.imageNum.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Avatar and name come from the first message, while the thumbnail shows the last
            // message's attachment, the most recently received image.
            List<Message> messagelist = getItem(position);
            if (messagelist.size() != 0) {
                App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher,messagelist.get(0).getFromUser().getAvatar());
                holder.avatar_name.setText(messagelist.get(0).getFromUser().getUserName());
                if(messagelist.get(0).getAttachment()!=null&&messagelist.get(0).getAttachment().getAddress()!=null){
                    App.getInstance(getActivity()).getBitmapUtils().display(holder.image, messagelist.get(messagelist.size()-1).getAttachment().getAddress());
                }
                if(messagelist.get(0).getAttachment()!=null&&messagelist.get(0).getAttachment().getCreateTime()!=null){
                    // Shows the attachment's creation time minus nowTime as minutes and seconds: a
                    // difference of 95,000 ms shows 用时:01:35.
                    long timeNunber=messagelist.get(0).getAttachment().getCreateTime().getTime()-nowTime;
                    SimpleDateFormat format=new SimpleDateFormat("mm:ss");
                    String date=format.format(new Long(timeNunber));
                    holder.dateText.setText("用时:"+date);
                }

            }

            // Cells are numbered from 1 by position, and the count label shows how many images
            // that sender has, such as 共3张.
            holder.numText.setText(position + 1 + "");
            holder.numText.getPaint().setFakeBoldText(true);
            holder.imageNum.setText("共" + messagelist.size() + "张");
            return convertView;
        }


        /**
         * Holds the row's views, looked up once when the row is inflated and reused when the row
         * is recycled.
         */
        private class ViewHolder {
            private ImageView image;
            private ImageView avatar_teacher;
            private TextView avatar_name;
            private TextView imageNum;
            private TextView numText;
            private TextView dateText;
        }
    }

}
