/*
 * Shows the current user's chat groups page by page in a list with a checkbox on each row, and
 * toggles groups in and out of a selection map keyed by chat group id. The map can come from the
 * caller through the constructor or setmCheckMaps, and it is held by reference, so whoever passed
 * it sees each change. Each selected group is wrapped in a ShareUser of type 1. Paging goes
 * through RequestFragment: onActivityPrepared installs the adapter and calls requestFirstData,
 * which leads to requestData fetching a page for the logged-in user. The checkboxes are never
 * changed directly; each toggle or bulk action refreshes the adapter, which reads every row's
 * state back from the map.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的群聊
 */

public class SelectSelfGroupChatFragment extends RequestFragment<ChatGroup> implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    public SelfGroupAdapter selfGroupAdapter;
    /**
     * Used only when the no-argument constructor runs. Insertion order keeps groups in the order
     * they were picked.
     */
    private Map<Long,ShareUser> mCheckMaps=new LinkedHashMap<>();

    /**
     * Keeps the caller's map itself, so selections made here land in it directly.
     */
    public SelectSelfGroupChatFragment(Map<Long,ShareUser> mMaps) {
        this.mCheckMaps=mMaps;

    }

    public SelectSelfGroupChatFragment() {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates with the container's context, so container must not be null here.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ex_homowork_layout_teacher, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<ChatGroup, QXResponse<List<ChatGroup>>> request, Pagination pagination) {
        // User id and page number are sent as strings. The supplied request receives the page and
        // hands it to the base class.
        WebService.getInsance(getActivity()).getUserChatGroup(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Pull-to-refresh is turned off, so the list is loaded only through requestFirstData and
        // the base class's paging.
        mPullToRefreshView.setCanRefresh(false);
        // The adapter has to exist before any click or bulk action, because those methods call
        // notifyDataSetChanged on it.
        selfGroupAdapter = new SelfGroupAdapter();
        mListView.setAdapter(selfGroupAdapter);
        requestFirstData();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * Toggles one group: if its id is already in the map it is removed, otherwise a type-1
     * ShareUser wrapping it is added. Clicking the same group twice leaves the map as it was.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatGroup chatGroup = selfGroupAdapter.getItem(position);

        if (mCheckMaps.containsKey(chatGroup.getChatGroupId())) {
            mCheckMaps.remove(chatGroup.getChatGroupId());
        }else{
            ShareUser userItem = new ShareUser();
            userItem.setType(1);
            userItem.setChatGroup(chatGroup);
            mCheckMaps.put(chatGroup.getChatGroupId(),userItem);
        }
        selfGroupAdapter.notifyDataSetChanged();
        notifyCheck();
    }

    /**
     * Swaps in a different selection map and redraws the rows against it. It needs
     * selfGroupAdapter, which exists only after onActivityPrepared.
     */
    public void setmCheckMaps(Map<Long,ShareUser> checkMaps){
        this.mCheckMaps=checkMaps;
        selfGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every group loaded in the adapter that is not yet selected. Entries already in the map
     * are kept as they are, including ids that are not in the loaded list.
     */
    public void checkAll(){
        List<ChatGroup> datas = selfGroupAdapter.getDatas();
        for (int i=0;i<datas.size();i++){
            ChatGroup chatGroup = datas.get(i);
            if (!mCheckMaps.containsKey(chatGroup.getChatGroupId())){
                ShareUser userItem = new ShareUser();
                userItem.setChatGroup(chatGroup);
                userItem.setType(1);
                mCheckMaps.put(chatGroup.getChatGroupId(),userItem);
            }

        }
        notifyCheck();
        selfGroupAdapter.notifyDataSetChanged();
    }
    /**
     * Removes only the ids of groups loaded in the adapter. Other entries in the shared map stay.
     */
    public void cancelCheck(){

        for (int i=0;i<selfGroupAdapter.getDatas().size();i++){
           ChatGroup  item = selfGroupAdapter.getDatas().get(i);
            if (mCheckMaps.containsKey(item.getChatGroupId())) {
                mCheckMaps.remove(item.getChatGroupId());
            }
        }

        notifyCheck();
        selfGroupAdapter.notifyDataSetChanged();
    }

    public void notifyCheck(){

    }


    /**
     * Cuts names longer than 10 characters to their first 10 and adds "...". For example,
     * "ABCDEFGHIJKL" (12 chars) becomes "ABCDEFGHIJ...", while a name of exactly 10 characters is
     * returned unchanged. The name must not be null.
     */
    public String getGroupName(String name){
        String strName="";
        if (name.length()>10){
            strName=name.substring(0,10);
            strName=strName+"...";
        }else {
            strName=name;
        }
        return strName;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.My_Group_chat);
    }


    /**
     * Shows one image per URL string in a grid cell. A null URL skips the load.
     */
    private class BottomGroupItemAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.self_group_grid_item_layout, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.studentImage);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            String url = getItem(position);
            if (url != null) {
                App.getInstance(getActivity()).getBitmapUtils().display(viewHolder.image, url);
            }
            return convertView;
        }

        class ViewHolder{
            private ImageView image;
        }
    }



    /**
     * Draws one chat group row with its avatars, name, member count, owner and a checkbox tied to
     * the selection map.
     */
    public class SelfGroupAdapter extends EXBaseAdapter<ChatGroup> {

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_self_group_chat_item_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.message);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.ownerText = (TextView) convertView.findViewById(R.id.ownerText);
                viewHolder.line = convertView.findViewById(R.id.line);
                viewHolder.bumen = (TextView) convertView.findViewById(R.id.bumen);
                viewHolder.chatIconView = (ChatIconView) convertView.findViewById(R.id.chatview);
                viewHolder.check_box= (CheckBox) convertView.findViewById(R.id.check_box);
                // The item layout's checkbox is made visible once, when the row view is first
                // created.
                viewHolder.check_box.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            ChatGroup chatGroup = getItem(position);
            // The avatar field holds URLs joined by '#'. For example, "a#b#c" gives three entries
            // for the ChatIconView.
            String[] icons_bak = chatGroup.getAvatar().split("#");
            ArrayList<String> icons = new ArrayList<String>();
            for (int i = 0; i < icons_bak.length; i++) {
                icons.add(icons_bak[i]);
            }
            // The bumen view is shown only for groups of type 1.
            if (chatGroup.getType()==1){
                viewHolder.bumen.setVisibility(View.VISIBLE);
            }else{
                viewHolder.bumen.setVisibility(View.GONE);
            }
            viewHolder.name.setText(getGroupName(chatGroup.getName()));
           Log.d("kk", "chatGroup.getMembers()"+chatGroup.getMembers().size()+".....icons"+icons.size()+"...name"+getGroupName(chatGroup.getName()));

            viewHolder.chatIconView.setAvatar(icons);
            // Shows the member count followed by "人".
            viewHolder.title.setText(chatGroup.getMembers().size() + "人");
            if (chatGroup.getOwner() != null) {
                String owner = chatGroup.getOwner().getUserName();
                // The owner label is coloured with an HTML font tag and placed before the owner's
                // name. A group with no owner gets empty text, so a recycled row does not keep the
                // previous owner.
                String s = "<font color='#6BB204'>群主:&nbsp&nbsp</font>" + owner;
                viewHolder.ownerText.setText(Html.fromHtml(s));
            } else {
                viewHolder.ownerText.setText("");
            }

            // Hides the divider on the last loaded row only.
            if (getDatas() != null && getDatas().size() != 0) {
                if (position == getDatas().size() - 1) {
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
            }

            // Sets the checkbox from the map on every bind, so a recycled row never carries over
            // another group's tick.
            viewHolder.check_box.setChecked(mCheckMaps.containsKey(chatGroup.getChatGroupId()));
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView name;
            private TextView ownerText;
            private CheckBox check_box;
            private View line;
            private TextView bumen;
            private ChatIconView chatIconView;
        }






    }


}
