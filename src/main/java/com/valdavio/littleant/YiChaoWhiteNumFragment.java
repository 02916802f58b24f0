/*
 * Shows, in a read-only list, the classes and users on a topic's white lists. init wraps each
 * non-null class as a type 1 row and each non-null user as a type 0 row, with classes first. It
 * hands them to ChooseAdapter, which chooses the title and icon per row type. requestData sends no
 * request and pull-to-refresh is disabled, so the topic passed to the constructor is the only data
 * source.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.PBGrade;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class YiChaoWhiteNumFragment extends RequestFragment<PBClazz> {




    private ListView listview;
    private ExSwipeRefreshLayout mPullToRefreshView;

    private Topic topic;


    private ChooseAdapter mAdapter;
    public YiChaoWhiteNumFragment(Topic topic) {
        super();
        this.topic = topic;
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.chosee_not_see_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        listview = (ListView) rootView.findViewById(R.id.list_view);
        listview.setDividerHeight(0);
        return rootView;
    }



    @Override
    protected View onCreateAbsListView() {
        return listview;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> request, Pagination pagination) {

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        init();
    }
    /**
     * Null entries in either white list are skipped rather than shown as blank rows. Example: a
     * class list of [A, null] and a user list of [U] give rows A (type 1) then U (type 0). Refresh
     * is switched off before the adapter is attached, since there is nothing to reload.
     */
    private void init() {
        ArrayList<ItemData> itemDatas= new ArrayList<ItemData>();
        if(topic.getWhiteList()!=null&&topic.getWhiteList().size()!=0){
            for(int i=0;i<topic.getWhiteList().size();i++){
                if(topic.getWhiteList().get(i)!=null){
                    ItemData itemData = new ItemData();
                    itemData.setType(1);
                    itemData.setPbClazz(topic.getWhiteList().get(i));
                    itemDatas.add(itemData);
                }
            }
        }
        if(topic.getWhiteUserList()!=null&&topic.getWhiteUserList().size()!=0){
            for(int i=0;i<topic.getWhiteUserList().size();i++){
                if(topic.getWhiteUserList().get(i)!=null){
                    ItemData itemData = new ItemData();
                    itemData.setType(0);
                    itemData.setUsers(topic.getWhiteUserList().get(i));
                    itemDatas.add(itemData);
                }
            }
        }

        mPullToRefreshView.setCanRefresh(false);
        mAdapter = new ChooseAdapter();
        listview.setAdapter(mAdapter);
        mAdapter.addAll(itemDatas);
    }

    private void text() {
    }

    private class ChooseAdapter extends EXBaseAdapter<ItemData> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                Holder holder = new Holder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.white_num_item_layout, parent, false);
                holder.tv_title = (TextView) convertView.findViewById(R.id.title);
                holder.clazzImage = (ImageView) convertView.findViewById(R.id.clazzImage);
                holder.userAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            ItemData item = getItem(position);
            if(item.getType()==1){
                if(item.getPbClazz()!=null){
                    PBGrade grade = item.getPbClazz().getGrade();
                    if (grade != null) {
                        holder.tv_title.setText(grade.getName() + " " + item.getPbClazz().getName());
                    } else {
                        holder.tv_title.setText(item.getPbClazz().getName());
                    }
                    holder.userAvatar.setVisibility(View.GONE);
                    holder.clazzImage.setVisibility(View.VISIBLE);
                }

            }else  if(item.getType()==0){
                if(item.getUsers()!=null){
                    holder.tv_title.setText(item.getUsers().getName());
                    holder.userAvatar.setVisibility(View.VISIBLE);
                    holder.clazzImage.setVisibility(View.GONE);
                    ExUploadImageUtils.getInstance(YiChaoWhiteNumFragment.this.getActivity()).display(item.getUsers().getAvatar(), holder.userAvatar);
                }

            }

            return convertView;
        }

        private class Holder {
            TextView tv_title;
            ImageView clazzImage;
            ImageView userAvatar;
        }
    }


    /**
     * Row model for the adapter. A type of 1 means pbClazz is set and 0 means users is set, and
     * init fills only the field matching the type.
     */
    private class ItemData{
        private int type;
        private PBClazz pbClazz;
        private Users users;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public PBClazz getPbClazz() {
            return pbClazz;
        }

        public void setPbClazz(PBClazz pbClazz) {
            this.pbClazz = pbClazz;
        }

        public Users getUsers() {
            return users;
        }

        public void setUsers(Users users) {
            this.users = users;
        }
    }
}
