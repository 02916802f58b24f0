/*
 * Lets the user name a new group chat, adjust its member list and send a create request to the web
 * service. The fragment starts from the user list passed to its constructor, which it keeps and
 * edits in place. The bottom grid shows those users followed by two marker entries that open
 * screens to add or remove members. Each return from those screens rebuilds the grid, the member
 * count and the combined avatar from that list. Tapping the create button checks the name and the
 * member count, builds an id string and an avatar string, and calls the web service.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.keyboard.utils.Utils;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupChatFragment extends BaseFragment implements View.OnClickListener {

    private GridView topGridView,bottomGridView;

    private TopGroupItemAdapter topGridAdapter;
    private BottomGroupItemAdapter bottomGridAdapter;

    private  TextView groupUserNum;

    private EditText groupNameEdit;

    private TextView create_group;

    /**
     * The member list behind the grid. Contact picks are appended to it and removals are taken out
     * of it, so it always holds the current members without the marker entries.
     */
    private List<Users>userList;

    /**
     * Keeps the caller's list object itself, not a copy. Later additions and removals therefore
     * also change the list the caller passed in.
     */
    public SelectGroupChatFragment(List<Users>list){
        userList=list;
    }

    private ChatIconView chatIconView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.select_group_chat_layout, container, false);
        topGridView=(GridView)v.findViewById(R.id.gridView_top);
        bottomGridView=(GridView)v.findViewById(R.id.gridView_bottom);
        groupUserNum=(TextView)v.findViewById(R.id.groupUserNum);
        groupNameEdit=(EditText)v.findViewById(R.id.groupNameEdit);
        create_group=(TextView)v.findViewById(R.id.create_group);
        create_group.setOnClickListener(this);
        groupNameEdit.addTextChangedListener(mTextWatcher);
        chatIconView=(ChatIconView)v.findViewById(R.id.chatview);
        return v;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // With no members the method returns before any adapter is made, so bottomGridAdapter
        // stays null. onClick checks for that null before it reads the grid data.
        if(userList==null||userList.size()==0){
            return;
        }
        // The label is the member count with a unit suffix; it counts only real users because the
        // markers are added later.
        groupUserNum.setText(userList.size()+"人");
        topGridAdapter=new TopGroupItemAdapter();
        bottomGridAdapter=new BottomGroupItemAdapter();
        bottomGridView.setAdapter(bottomGridAdapter);
        if(userList.size()>4){
            chatIconView.setAvatar2((ArrayList)userList);
        }else{
            chatIconView.setAvatar2((ArrayList)userList);
        }
        // Members go in first and the two marker users go last. Code further down relies on the
        // markers always ending the list.
        bottomGridAdapter.addAll(userList);
        // The markers are plain Users objects told apart only by their type string. They are kept
        // in fields so each rebuild can append the same two objects again.
        add=new Users();
        add.setColUtype("add");
        cut=new Users();
        cut.setColUtype("cut");
        bottomGridAdapter.add(add);
        bottomGridAdapter.add(cut);
        bottomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is identified by the type string of its item, not by its
                // position.
                if ("add".equals(bottomGridAdapter.getItem(position).getColUtype())) {
                    List<Users> oldList=new ArrayList<Users>();
                    for(int i=0;i<bottomGridAdapter.getDatas().size();i++){
                        // Skips both markers and the logged-in user's uid.
                        if(!"add".equals(bottomGridAdapter.getItem(i).getColUtype())
                                &&!"cut".equals(bottomGridAdapter.getItem(i).getColUtype())
                                &&bottomGridAdapter.getItem(i).getColUid()!= App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                            oldList.add(bottomGridAdapter.getItem(i));
                        }
                    }
                    selectUserFragment = new SelectContactsFragment(1) {
                        @Override
                        protected void finishForResult(Bundle args) {
                            super.finishForResult(args);
                            // The picker returns a serialized list under "shareUsers". An empty or
                            // absent result leaves the grid as it was, because the method returns
                            // before the clear below.
                            List<ShareUser> users = (List<ShareUser>) args.getSerializable("shareUsers");
                            if (users == null || users.size() == 0) {
                                return;
                            }
                            bottomGridAdapter.clear();

                            // Uids of the members before this pick. A returned user whose uid is
                            // already here is not added again.
                            List<Long> uidList=new ArrayList<Long>();
                            for(Users users1:userList){
                                uidList.add(users1.getColUid());
                            }

                            for (ShareUser user : users) {
                                // Only shared entries of type 0 that carry a user are taken as
                                // members.
                                if(user.getType()==0){
                                    if(user.getUser()!=null&&!uidList.contains(user.getUser().getColUid())){
                                        userList.add(user.getUser());
                                    }
                                }
                            }
                            bottomGridAdapter.addAll(userList);

                            // This runs before the markers are appended again, so getCount gives
                            // the member count only. The avatar below is also built from members
                            // alone.
                            groupUserNum.setText(bottomGridAdapter.getCount()+"人");
                            topGridAdapter.clear();
                            if(bottomGridAdapter.getDatas().size()>4){
                                chatIconView.setAvatar2((ArrayList)bottomGridAdapter.getDatas());
                            }else{
                                chatIconView.setAvatar2((ArrayList)bottomGridAdapter.getDatas());
                            }
                            // Puts the markers back at the end so the add and remove cells stay
                            // last.
                            bottomGridAdapter.add(add);
                            bottomGridAdapter.add(cut);
                            topGridAdapter.notifyDataSetChanged();
                            
                        }
                    };
                    startFragment(selectUserFragment);
                } else if ("cut".equals(bottomGridAdapter.getItem(position).getColUtype())) {
                    // Candidates for removal: every member except the markers and the logged-in
                    // user. If that leaves nobody, a toast is shown and no screen opens.
                    ArrayList<Users> oldList=new ArrayList<Users>();
                    for(int i=0;i<bottomGridAdapter.getDatas().size();i++){
                        if(!"add".equals(bottomGridAdapter.getItem(i).getColUtype())
                                &&!"cut".equals(bottomGridAdapter.getItem(i).getColUtype())
                                &&bottomGridAdapter.getItem(i).getColUid()!= App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                            oldList.add(bottomGridAdapter.getItem(i));
                        }
                    }
                    if(oldList.size()==0){
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.No_one_how_to_delete));
                    }else{
                        // Opens the user list on the candidates with no search and no header. Its
                        // result names the users to take out.
                        startFragment(new SelectUserFragment(oldList, false) {
                            @Override
                            protected boolean hasShowChecked() {
                                return false;
                            }

                            @Override
                            protected boolean searchAble() {
                                return false;
                            }

                            @Override
                            protected void finishForResult(Bundle args) {
                                super.finishForResult(args);
                                // Each returned user is taken out of userList with List.remove,
                                // which matches by equals. A user with no match leaves the list
                                // unchanged.
                                List<Users> cutuserList=(List<Users>)args.getSerializable("users");
                                if(cutuserList==null||cutuserList.size()==0){
                                    return ;
                                }
                                for(int i=0;i<cutuserList.size();i++){
                                    userList.remove(cutuserList.get(i));
                                }
                                // The grid is rebuilt from the updated list with the same order as
                                // the add path: members, avatar, count, then markers.
                                bottomGridAdapter.clear();
                                bottomGridAdapter.addAll(userList);


                                topGridAdapter.clear();
                                if(bottomGridAdapter.getDatas().size()>4){
                                    chatIconView.setAvatar2((ArrayList)bottomGridAdapter.getDatas());
                                }else{
                                    chatIconView.setAvatar2((ArrayList)bottomGridAdapter.getDatas());
                                }
                                groupUserNum.setText(bottomGridAdapter.getCount()+"人");

                                bottomGridAdapter.add(add);
                                bottomGridAdapter.add(cut);

                                topGridAdapter.notifyDataSetChanged();
                                bottomGridAdapter.notifyDataSetChanged();
                            }

                            @Override
                            protected boolean hasSelectLayout() {
                                return true;
                            }

                            @Override
                            protected boolean hasHeaderView() {
                                return false;
                            }
                        });
                    }
                }
            }
        });
    }

    private Users add,cut;
    private SelectContactsFragment selectUserFragment;


    /**
     * Keeps the group name to at most 10 characters. onTextChanged saves the new text, and
     * afterTextChanged cuts the character before the cursor once the limit is passed.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;//監視前的文字
        private int editStart;//光標start
        private int editEnd;//光標end

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = groupNameEdit.getSelectionStart();
            editEnd = groupNameEdit.getSelectionEnd();

            // Example: typing an 11th character with the cursor at 11 gives editStart 11. The call
            // delete(10, 11) takes out that character, and the cursor is put back at index 11.
            if (temp.length() > 10) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.you_entered_the_limit));
                s.delete(editStart - 1, editEnd);


                int tempSelection=editStart;

                // setText moves the cursor, so the position saved before the delete is set again.
                groupNameEdit.setText(s);
                groupNameEdit.setSelection(tempSelection);
            }
        }
    };


    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getResources().getString(R.string.Create_group_chat);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is closed before checking, so toasts and the loading dialog are not
        // hidden behind it.
        if(v==create_group){
            Utils.closeSoftKeyboard(getActivity());
            // The name is trimmed, so input made only of spaces counts as empty.
            String groupName=groupNameEdit.getText().toString().trim();
            if(TextUtil.isEmpty(groupName)){
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Please_enter_correctly));
                return;
            }

            // Because the two markers always end the list, a size above 4 means at least three
            // members. A null adapter means the screen opened with no users.
            if(bottomGridAdapter==null||bottomGridAdapter.getDatas().size()<=4){
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Group_chat_at_least_2_people));
                return;
            }

            String ids="";

            String avatars="";

            // Builds the uids of all members except the logged-in user, each followed by a comma.
            // The last comma is cut off later, so three friends give "a,b,c".
            for(int i=0;i<bottomGridAdapter.getDatas().size();i++){
                if(!"add".equals(bottomGridAdapter.getDatas().get(i).getColUtype())
                        &&!"cut".equals(bottomGridAdapter.getDatas().get(i).getColUtype())
                        &&bottomGridAdapter.getDatas().get(i).getColUid()!= App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                    ids += bottomGridAdapter.getDatas().get(i).getColUid()+",";
                }
            }


            // Takes avatars from the first four cells only, leaving out markers, each followed by
            // "#". With 3 members the list is 3 users, add and cut; cell 3 is the add marker, so 3
            // avatars are joined.
            if(bottomGridAdapter.getDatas().size()>4){
                for(int i=0;i<4;i++){
                    if(!"add".equals(bottomGridAdapter.getDatas().get(i).getColUtype())
                            &&!"cut".equals(bottomGridAdapter.getDatas().get(i).getColUtype())) {
                        avatars += bottomGridAdapter.getDatas().get(i).getAvatar()+"#";
                    }
                }
            }else{
                for(int i=0;i<bottomGridAdapter.getDatas().size();i++){
                    if(!"add".equals(bottomGridAdapter.getDatas().get(i).getColUtype())
                            &&!"cut".equals(bottomGridAdapter.getDatas().get(i).getColUtype())) {
                        avatars += bottomGridAdapter.getDatas().get(i).getAvatar()+"#";
                    }
                }
            }

            // If either string came out empty, the method returns with no message and no request.
            if("".equals(ids)||"".equals(avatars)){
                return ;
            }
            if(ids.endsWith(",")){
                ids=ids.substring(0,ids.lastIndexOf(","));
            }
            if(avatars.endsWith("#")){
                avatars=avatars.substring(0,avatars.lastIndexOf("#"));
            }
            // The request sends, in order, the group name, the joined avatars, the logged-in
            // user's uid as text, and the member ids. The loading dialog opens when the request
            // starts and closes on both the success and the error callback.
            WebService.getInsance(getActivity()).createChatGroup(new ObjectRequest<ChatGroup, QXResponse<ChatGroup>>() {
                @Override
                public void onResponse(QXResponse<ChatGroup> response) {
                    super.onResponse(response);
                    dismissLoadingDialog();
                    // The fragment closes only when the response carries a result. A response
                    // without one just hides the dialog.
                    if (response.getResult() != null) {
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.create_success));
                        finish();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoadingDialog();
                    // The error text comes from the Volley error message.
                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                }

                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoadingDialog();
                }
            },groupName,avatars,App.getInstance(getActivity()).getLoginUsers().getColUid()+"",ids);
        }
    }

    @Override
    public boolean back() {
        // Closing the keyboard is posted to run later, while super.back() runs at once and gives
        // the return value.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(getActivity());
            }
        });
        return super.back();
    }

    /**
     * Shows each user's avatar in a recycled cell, using the default header image as the
     * placeholder. A user with a null avatar is not loaded, so the cell keeps what it showed
     * before.
     */
    private class TopGroupItemAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: a new cell is inflated and tagged with its holder, and a
            // recycled cell gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_item_top, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.studentImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Users inventotry = getItem(position);
            if (inventotry != null) {
                if (inventotry.getAvatar() != null) {
                    ExUploadImageUtils.getInstance(getActivity()).display(inventotry.getAvatar(), holder.image, R.drawable.header_default);
                }
            }
            return convertView;
        }
        class ViewHolder {
            private ImageView image;
        }
    }


    /**
     * Draws the bottom grid. Marker items get the add or delete icon through Glide, and real users
     * get their avatar.
     */
    private class BottomGroupItemAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_item_layout, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.studentImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Users inventotry = getItem(position);
            if (inventotry != null) {
                // The marker check comes before the avatar check, so markers, which have no
                // avatar, still get an icon.
                if ("add".equals(inventotry.getColUtype())||"cut".equals(inventotry.getColUtype())) {
                    if("add".equals(inventotry.getColUtype())){
                        Glide.with(getActivity()).load(R.drawable.icon_add_group_chat).into(holder.image);
                    }else{
                        Glide.with(getActivity()).load(R.drawable.icon_delete_group_chat).into(holder.image);
                    }
                }else{
                    if (inventotry.getAvatar() != null) {
                        if(!"add".equals(inventotry.getColUtype())&&!"cut".equals(inventotry.getColUtype())){
                            ExUploadImageUtils.getInstance(getActivity()).display(inventotry.getAvatar(), holder.image, R.drawable.header_default);
                        }
                    }
                }
            }else{
                // A null item shows the default header image, so a recycled cell does not keep an
                // old picture.
                holder.image.setImageResource(R.drawable.header_default);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView image;
        }

    }

}
