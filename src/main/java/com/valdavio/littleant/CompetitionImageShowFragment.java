/*
 * Shows competition image submissions in a grid and lets the user pick up to three to send to the
 * wall over ClazzConnection. While the fragment lives, it listens on MsgConnection and adds
 * incoming image messages for the same competition, skipping any whose uuid is already listed. The
 * listener is added in onActivityPrepared and removed in onDestroy. The target chat comes from
 * onCreateMessageToType, which returns null here, so onMessage works only when that method is
 * overridden. checkedIds is shared between the grid's click handlers, which limit it to three
 * entries, and the wall button, which reads it.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ValidFragment")
public class CompetitionImageShowFragment extends BaseFragment implements OnWSListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView mGrid;
    private CompetitionImageAdapter mAdapter;
    private View toBoard;
    /**
     * Selected messages keyed by uuid, so a selection follows the message rather than a recycled
     * row.
     */
    private Map<String, Message> checkedIds = new HashMap<String, Message>();

    /**
     * The list is kept until onActivityPrepared copies it into the adapter.
     */
    public CompetitionImageShowFragment(List<Message> competitionList) {
        this.competitionList = competitionList;
    }

    private List<Message> competitionList;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.competition_show_layout, container, false);
        mGrid = (GridView) root.findViewById(R.id.grid);
        toBoard = root.findViewById(R.id.to_board);
        toBoard.setOnClickListener(this);
        mGrid.setOnItemClickListener(this);
        return root;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        MsgConnection.getInstance(getActivity()).addWSListener(this);
        mAdapter = new CompetitionImageAdapter();
        mGrid.setAdapter(mAdapter);
        mAdapter.addAll(competitionList);
    }

    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        // Commands other than "message" are ignored.
        if (protocol.getCommand().equals("message")) {
            Message message = protocol.getObject("message", Message.class);
            //判断这条消息是否是所对应的发出来的
            if (message.getToType() == onCreateMessageToType().getType() && (message.getToId() == onCreateMessageToType().getToId()
                    || message.getToType() == Message.TO_TYPE_USER && message.getFromUser().getColUid() == onCreateMessageToType().getToId())) {
                MessageAttachMent attachMent = message.getAttachment();
                if (attachMent != null) {
                    // Only attachments of type 1 are handled; others are dropped.
                    if (attachMent.getType() == 1) {

                        if (message.getFromUser().getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                            // A message of our own that is already listed under the same uuid is
                            // marked STATE_SEND_OK and not added twice.
                            for (Message msg : mAdapter.getDatas()) {
                                if (msg.getUuid().equals(message.getUuid())) {
                                    msg.setState(Message.STATE_SEND_OK);
                                    mAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                            // getItem(0) needs at least one listed message; a new message is added
                            // only when its competition id equals that of the first item.
                            if (message.getCompetition() != null && message.getCompetition().getId() == mAdapter.getItem(0).getCompetition().getId()) {
                                mAdapter.add(message);
                            }
                        } else {
                            // A message from someone else clears the unread badge for this chat,
                            // using the user or group badge type to match the target.
                            if (message.getToType() == Message.TO_TYPE_USER) {
                                BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToUser().getColUid(), SaveBadgeUtils.TYPE_USER);
                            } else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
                                BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToUser().getColUid(), SaveBadgeUtils.TYPE_GROUP);
                            }
                            // A duplicate uuid means the message is already shown, so nothing is
                            // added.
                            for (Message msg : mAdapter.getDatas()) {
                                if (msg.getUuid().equals(message.getUuid())) {
                                    return;
                                }
                            }
                            if (message.getCompetition() != null && message.getCompetition().getId() == mAdapter.getItem(0).getCompetition().getId()) {
                                mAdapter.add(message);
                            }
                        }
                    }
                }
            }
        }
    }

    protected MessageToType onCreateMessageToType() {
        return null;
    }


    @Override
    public void onWarn(String warn) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnect(boolean isReconnect) {

    }

    @Override
    public void onClick(View v) {
        if (v == toBoard) {
            if (checkedIds.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("请先选择上墙的人");
            } else {
                // Only selected messages that carry an attachment go into the array; each entry
                // holds the sender name, the elapsed time and the image address.
                JSONArray array = new JSONArray();
                List<Message> msgs = new ArrayList<>();
                msgs.addAll(checkedIds.values());
                for (Message msg : msgs) {
                    MessageAttachMent attachMent = msg.getAttachment();
                    if (attachMent != null) {
                        JSONObject object = new JSONObject();
                        object.put("userName", msg.getFromUser().getUserName());
                        // The elapsed time is measured from the competition's creation to the
                        // message's creation, the same value the grid shows after the "用时" prefix.
                        object.put("time", DateUtil.getDiffTime(msg.getCreateTime().getTime(), msg.getCompetition().getCreateTime().getTime()));
                        object.put("image", msg.getAttachment().getAddress());
                        array.add(object);
                    }
                }
                // If no selected message had an attachment, nothing is sent.
                if (array.size() > 0) {
                    JsonProtocol repProtocol = new JsonProtocol("competitionToWall");
                    repProtocol.put("datas", array);
                    ClazzConnection.getInstance(getActivity()).send(repProtocol);
                }
            }

        }
    }

    private class CompetitionImageAdapter extends EXBaseAdapter<Message> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.competition_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.checkContainer = convertView.findViewById(R.id.check_container);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                convertView.setTag(holder);
            }
            // A width of zero means the cell has not been laid out yet, so its height is set from
            // its width after layout.
            if (convertView.getWidth() == 0) {
                initItemHieght(convertView);
            }
            final Message message = getItem(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if (checkedIds.containsKey(message.getUuid())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Tapping the check area or the box toggles the selection with the same rule. The
            // first three picks are stored, and a fourth shows a toast instead.
            // notifyDataSetChanged then redraws every box from checkedIds, so a box the user just
            // ticked past the limit goes back to unchecked.
            holder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedIds.containsKey(message.getUuid())) {
                        checkedIds.remove(message.getUuid());
                    } else {
                        if (checkedIds.size() >= 3) {
                            ToastUtils.getInstance(getActivity()).show("最多选三张上墙");
                            notifyDataSetChanged();
                            return;
                        }
                        checkedIds.put(message.getUuid(), message);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedIds.containsKey(message.getUuid())) {
                        checkedIds.remove(message.getUuid());
                    } else {
                        if (checkedIds.size() >= 3) {
                            ToastUtils.getInstance(getActivity()).show("最多选三张上墙");
                            notifyDataSetChanged();
                            return;
                        }
                        checkedIds.put(message.getUuid(), message);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.userName.setText(message.getFromUser().getUserName());
            holder.time.setText("用时" + DateUtil.getDiffTime(message.getCreateTime().getTime(), message.getCompetition().getCreateTime().getTime()));
            MessageAttachMent attachMent = message.getAttachment();
            // The image is loaded only when an attachment is present.
            if (attachMent != null) {
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, attachMent.getAddress());
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public CheckBox checkBox;
            public TextView time;
            public TextView userName;
            public View checkContainer;
        }
    }


    /**
     * Hides the cell until a posted task runs after layout, then sets its height to its width to
     * make a square cell; a cell laid out 240 pixels wide gets a height of 240.
     */
    private void initItemHieght(final View convertView) {
        convertView.setVisibility(View.GONE);
        post(new Runnable() {
            @Override
            public void run() {
                convertView.getLayoutParams().height = convertView.getWidth();
                convertView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Message message = mAdapter.getItem(position);
        // Opens a full-screen view of the tapped image, and a tap on it closes the view. The
        // message must have an attachment, because its address is read without a check.
        addContentFragment(new BaseFragment() {

            private PhotoView photoView;

            @Override
            public View onCreateContentView(LayoutInflater inflater,
                                            ViewGroup container) {
                ViewGroup root = (ViewGroup) inflater.inflate(R.layout.image_show_layout, container, false);
                photoView = (PhotoView) root.findViewById(R.id.photo_view);
                return root;
            }

            @Override
            protected void onActivityPrepared(Bundle savedInstanceState) {
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });
                App.getInstance(getActivity()).getBitmapUtils().display(photoView, message.getAttachment().getAddress());
            }

            protected boolean hasActionBar() {
                return false;
            }
        });
    }

}
