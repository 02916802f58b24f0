/*
 * Shows school settings. When the screen is prepared it fetches the structure by id for the
 * logged-in user. A non-null result replaces the held structure and fills in the school name and
 * the chat group owner's name. Tapping the settings row opens SelectGroupHeaderFragment for this
 * structure's id and chat group id. When that fragment returns isRefresh true, the fetch and
 * display run again.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;

public class EditSchollFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_part;
    private LinearLayout ll_setting;
    private Structure structure;

    /**
     * The passed structure must already have an id, which is sent before any server data arrives.
     * Its chat group is also read when the header picker opens.
     */
    public EditSchollFragment(Structure structure){
        this.structure=structure;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.edit_scholl_layout, container, false);
        ll_setting = (LinearLayout) v.findViewById(R.id.ll_setting);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_part = (TextView) v.findViewById(R.id.tv_group_setting);
        ll_setting.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        return v;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

        getRightLogo().setVisibility(View.GONE);
        initData();
    }

    @Override
    public String getTitle(Context context) {
        return "学校设置";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v==ll_setting){
            enterChoiceHeader();
        }
    }

    private void init(){
        tv_name.setText(structure.getSchoolName());
        // This requires the refreshed structure to have a chat group with an owner, since both are
        // dereferenced without checks.
        tv_part.setText(structure.getChatGroup().getOwner().getName());
    }

    private void initData(){
       final String colUid=App.getInstance(getActivity()).getLoginUsers().getColUid()+"";
        com.valdavio.littleant.service.WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure,QXResponse<Structure>>(){
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }
            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Structure temp=response.getResult();
                // A null result keeps the previous structure and labels. The loading dialog is
                // dismissed either way.
                if(temp!=null){
                   structure=temp;
                    init();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        },colUid,structure.getId()+"");
    }

    private void enterChoiceHeader() {
        // The anonymous subclass overrides finishForResult to react to the picker's result. It
        // calls the outer initData through EditSchollFragment.this.
        startFragment(new SelectGroupHeaderFragment(structure.getId()+"", structure.getChatGroup().getChatGroupId()) {
            @Override
            protected void finishForResult(Bundle data) {
                super.finishForResult(data);
                // A missing key defaults to false, so a result bundle without it causes no reload.
                boolean isRefresh=data.getBoolean("isRefresh",false);
                if(isRefresh){
                    EditSchollFragment.this.initData();
                }
            }
        });
    }
}
