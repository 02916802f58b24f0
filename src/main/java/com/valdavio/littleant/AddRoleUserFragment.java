/*
 * Creates a role inside a role group the user picks. The constructor keeps the group list. Once
 * the activity is prepared, groups with a positive createType are stripped out and the name field
 * takes focus. Tapping the group row closes the keyboard and then shows a popup list; picking an
 * item sets currentRole_toAdd. Saving checks the name and the pick, then sends the create request
 * with the logged-in user's id. On success the screen finishes and the onEditToFinish hook is
 * called.
 */
package com.valdavio.littleant;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddRoleUserFragment extends BaseFragment implements View.OnClickListener{
    private EditText et_name;
    private TextView tv_save;
    private LinearLayout ll_choice_group;
    private TextView tv_choice_name;
    private ImageView im_arrow;
    private List<StructureRole> roleGroup;
    private ListAdapter listAdapter;
    private ListView popListview;
    private PopupWindow popupWindow;
    /**
     * Stays null until an item is picked in the popup, and save refuses to send while it is null.
     */
    private StructureRole currentRole_toAdd;
    /**
     * Dimming layer that is visible only while the popup is open.
     */
    private FrameLayout fl_bg;

    /**
     * The list is kept by reference, so filterDefault later removes entries from the caller's own
     * list.
     */
    public AddRoleUserFragment(List<StructureRole> roleGroup){
        this.roleGroup=roleGroup;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view=inflater.inflate(R.layout.add_role_user_layout,container,false);
        et_name=(EditText)view.findViewById(R.id.et_name);
        tv_save=(TextView)view.findViewById(R.id.tv_save);
        tv_choice_name=(TextView)view.findViewById(R.id.tv_choice_name);
        ll_choice_group=(LinearLayout)view.findViewById(R.id.ll_choice_gruop);
        fl_bg=(FrameLayout)view.findViewById(R.id.fl_bg);
        im_arrow=(ImageView)view.findViewById(R.id.im_arrow);
        tv_save.setOnClickListener(this);
        ll_choice_group.setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getRightLogo().setVisibility(View.GONE);
        setTitle(getString(R.string.add_roles));
        filterDefault();
        et_name.requestFocus();
        // Posting queues the keyboard call after the current work on the UI thread instead of
        // running it at once.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(et_name);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        post(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(et_name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==tv_save){
            save();
        }else if(v==ll_choice_group){
            // Closing the keyboard is queued first, and the popup follows 250 ms later, so the two
            // never run in the same pass.
            post(new Runnable() {
                @Override
                public void run() {
                    Utils.closeSoftKeyboard(et_name);
                }
            });
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGroupDialog();
                }
            },250);
        }
    }

    /**
     * Matches are first gathered into a separate list and removed afterwards, so the indexed loop
     * never skips entries. A null list leaves tobeDelete empty and nothing is removed.
     */
    private void filterDefault(){
        ArrayList<StructureRole> tobeDelete=new ArrayList<StructureRole>();
        if(roleGroup!=null){
            int size=roleGroup.size();
            for(int i=0;i<size;i++){
                StructureRole structureRole=roleGroup.get(i);
                int createType=structureRole.getCreateType();
                if(createType>0){
                    //默认角色
                    tobeDelete.add(structureRole);
                }
            }
        }
        if(tobeDelete.size()>0)
            roleGroup.removeAll(tobeDelete);
    }

    /**
     * The checks run in a fixed order: empty name, then a missing group, then length. A
     * 16-character name with no group picked therefore gets the group message. The name is trimmed
     * first, so "  abc  " is sent as "abc".
     */
    private void save(){
        String trim=et_name.getText().toString().trim();
        if(TextUtil.isEmpty(trim)){
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_a_role_name));
        }else if(currentRole_toAdd==null){
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.please_select_the_role_group));
        }else if(trim.length()>15){
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.content_must_not_exceed_15_words));
        }
        else{
            addJiaose(trim, currentRole_toAdd.getId() + "");
        }
    }

    /**
     * Arguments go to the service as the callback, the user id as a string, the name, and the role
     * id. The loading dialog opens on start and closes on both error and success.
     */
    private void addJiaose(String name,String roleId){
        WebService.getInsance(getActivity()).createStructrureRole(new ObjectRequest<Long,QXResponse<Long>>(){
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                //失败显示错误提示
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onResponse(QXResponse<Long> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show("创建成功");
                AddRoleUserFragment.this.finish();
                // This runs after finish(), so anything overriding it must not rely on the screen
                // still being shown.
                onEditToFinish();
            }
        },App.getInstance(getActivity()).getLoginUsers().getColUid() + "",name,roleId);
    }

    /**
     * Empty hook, called only after a successful create.
     */
    public void onEditToFinish(){}

    private void showGroupDialog(){
        // roleGroup is null until supplied, and then the popup is refused.
        if(roleGroup==null){
            EXToastUtils.getInstance(getActivity()).show("数据未加载完毕");
            return;
        }
        // The list view and its click listener are built only once. The listener reads listAdapter
        // and popupWindow when clicked, so it always acts on the most recent popup.
        if(popListview==null){
            popListview=new ListView(getActivity());
            popListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StructureRole item=listAdapter.getItem(position);
                    currentRole_toAdd=item;
                    tv_choice_name.setText(item.getName());
                    popupWindow.dismiss();
                }
            });
            popListview.setDivider(new ColorDrawable(Color.parseColor("#d8d8d8")));
            popListview.setDividerHeight(1);
        }
        if(listAdapter==null){
            listAdapter=new ListAdapter();
        }
        popListview.setAdapter(listAdapter);
        // Clearing and refilling reloads the already filtered groups each time the popup opens.
        listAdapter.clear();
        listAdapter.addAll(roleGroup);
        // A new popup is made on every opening, full width and 3/5 of the fragment's height; a
        // 1000 px view gives 600 px. getView() must be non-null here.
        popupWindow=new PopupWindow(popListview,getView().getWidth(),getView().getHeight()*3/5);
        // Dismissing by a pick or an outside touch restores the down arrow and hides the dimming
        // layer.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                im_arrow.setImageResource(R.drawable.icon_role_down);
                fl_bg.setVisibility(View.GONE);
            }
        });
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(ll_choice_group);
        im_arrow.setImageResource(R.drawable.icon_role_up);
        fl_bg.setVisibility(View.VISIBLE);
    }

    private class ListAdapter extends EXBaseAdapter<StructureRole> {
        /**
         * Rows use the view-holder pattern: a recycled row keeps its TextView in the tag, so only
         * new rows are inflated and searched.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListHolder h;
            if(convertView==null){
                h=new ListHolder();
                convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.role_popwindow_item,parent,false);
                h.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                convertView.setTag(h);
            }else{
                h=(ListHolder)convertView.getTag();
            }
            StructureRole item=getItem(position);
            h.tv_name.setText(item.getName());
            return convertView;
        }
    }

    private static class ListHolder{
        public TextView tv_name;
    }
}
