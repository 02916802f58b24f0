package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.widget.ChatIconView;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Review of a selection of users and groups. Tapping a row takes it out of the caller's map
 * itself (not a copy) and reports it through notifyContacts.
 */
@SuppressLint("ValidFragment")
public class UserChooseFragment extends PagerItemFragment implements AdapterView.OnItemClickListener {

    private Map<Long, ShareUser> mCheckMaps;
    private ChooseAdapter mAdapter;

    public UserChooseFragment(Map<Long, ShareUser> checkMaps) {
        this.mCheckMaps = checkMaps;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mAdapter = new ChooseAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mAdapter.addAll(new ArrayList<ShareUser>(mCheckMaps.values()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareUser shareUser = mAdapter.getItem(position);
        // The entry is found by value, since users are keyed by uid and groups by group id.
        Iterator<Map.Entry<Long, ShareUser>> iterator = mCheckMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == shareUser) {
                iterator.remove();
                break;
            }
        }
        mAdapter.remove(shareUser);
        setTitle(getTitle(getActivity()));
        notifyContacts(shareUser);
    }

    /**
     * Called after contact has been removed from the selection.
     */
    public void notifyContacts(ShareUser contact) {

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "已选择(" + mCheckMaps.size() + ")";
    }

    private class ChooseAdapter extends EXBaseAdapter<ShareUser> {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                showEmptyView();
            } else {
                dismissEmptyView();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contacts_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.chatview = (ChatIconView) convertView.findViewById(R.id.chatview);
                holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                // Every listed entry is selected; a tap removes it instead of toggling the box.
                holder.check_box.setChecked(true);
                holder.check_box.setClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareUser shareUser = getItem(position);
            if (shareUser.getType() == 0) {
                Users users = shareUser.getUser();
                if (users != null) {
                    holder.gridLayout.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    ExUploadImageUtils.getInstance(getActivity()).display(users.getAvatar(), holder.avatar);
                    holder.title.setText(users.getName());
                }
            } else if (shareUser.getType() == 1) {
                ChatGroup chatGroup = shareUser.getChatGroup();
                if (chatGroup != null) {
                    holder.gridLayout.setVisibility(View.VISIBLE);
                    holder.chatview.setImageLayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_10_15));
                    holder.avatar.setVisibility(View.GONE);
                    // A group avatar is the member image paths joined by '#'.
                    ArrayList<String> avatars = new ArrayList<String>();
                    if (chatGroup.getAvatar() != null) {
                        String[] split = chatGroup.getAvatar().split("#");
                        for (int i = 0; i < split.length; i++) {
                            avatars.add(split[i]);
                        }
                    }
                    holder.chatview.setAvatar(avatars);
                    holder.title.setText(chatGroup.getName() + "  [群组]");
                }
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView title;
        CheckBox check_box;
        ChatIconView chatview;
        LinearLayout gridLayout;
        ImageView avatar;
    }
}
