/*
 * Shows a cloud file's name and lets the user rename it or open the manager or user assignment
 * screens. The CloudFile comes from the constructor. With the no-argument constructor it stays
 * null, so the name is not filled in and the permission check is skipped. onActivityPrepared
 * gathers the permission values of every entry belonging to the logged-in user and shows the
 * manager-assignment row only when CloudFilePermission.assigns_managers is among them. Clicks
 * either open a text dialog that sends renameCloudFile, or start AssignManagerAndUserFragment with
 * a flag choosing manager or user mode.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingPermissionFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout assign_manager,assign_manager_layout,assign_user;
    private CloudFile cloudFile;
    private TextView fileName;
    private LinearLayout fileNameLayout;
    public SettingPermissionFragment(){
    }
    public SettingPermissionFragment(CloudFile cloudFile){
        this.cloudFile=cloudFile;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.setting_permission_layout, container, false);
        assign_manager=(LinearLayout)rootView.findViewById(R.id.assign_manager);
        assign_manager_layout=(LinearLayout)rootView.findViewById(R.id.assign_manager_layout);
        assign_user=(LinearLayout)rootView.findViewById(R.id.assign_user);
        fileName=(TextView)rootView.findViewById(R.id.fileName);
        fileNameLayout=(LinearLayout)rootView.findViewById(R.id.fileNameLayout);
        assign_manager.setOnClickListener(this);
        assign_user.setOnClickListener(this);
        fileNameLayout.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if(cloudFile!=null){
            fileName.setText(cloudFile.getName());
        }
        // A missing or empty permission list returns before visibility is touched, so the row
        // keeps whatever the layout defines.
        if(cloudFile==null||cloudFile.getPermissions()==null||cloudFile.getPermissions().size()==0){
            return;
        }
        List<CloudFilePermission>permissions=cloudFile.getPermissions();
        ArrayList<Integer>integers=new ArrayList<Integer>();
        for(int i=0;i<permissions.size();i++){
            // Entries for other users are skipped. A user with several entries adds one value per
            // entry, so duplicates are possible.
            if(permissions.get(i).getUserId()== App.getInstance(getActivity()).getLoginUsers().getColUid()){
                integers.add(permissions.get(i).getPermission());
            }
        }
        // With no entry for this user the row keeps its layout visibility, unlike the explicit
        // GONE below.
        if(integers.size()==0){
            return;
        }else {
            // Example: if the user's entries hold only values other than assigns_managers, the row
            // is set to GONE even if the layout shows it.
            if(integers.contains(CloudFilePermission.assigns_managers)){
                assign_manager_layout.setVisibility(View.VISIBLE);
            }else {
                assign_manager_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.Set_permissions);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares against the stored view references, matching the three views
        // registered in onCreateContentView.
        if(v==fileNameLayout){
            modifyFileName();
        }else if(v==assign_manager){
            // true opens the manager mode, and false on the next branch opens the user mode, for
            // the same file.
            startFragment(new AssignManagerAndUserFragment(cloudFile,true));
        }else if(v==assign_user){
            startFragment(new AssignManagerAndUserFragment(cloudFile,false));
        }
    }
    public void modifyFileName(){
        ExDialogUtils exDialogUtils=new ExDialogUtils(getActivity());
        exDialogUtils.setEditDialogAndShow(true, 1);
        exDialogUtils.setMessage(ResUtils.getString(R.string.please_enter_the_name_of_your_change));
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, final String editTextInfo) {
                // Sends the user id and file id as Strings, plus the typed name, to
                // renameCloudFile.
                WebService.getInsance(getActivity()).renameCloudFile(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // Only the TextView is updated after a true result. The CloudFile object
                        // keeps its previous name in this code.
                        if (response.getResult()) {
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                            fileName.setText(editTextInfo);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are shown with the VolleyError's own message after the loading
                        // dialog is dismissed.
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }
                },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",cloudFile.getId()+"",editTextInfo);
            }




            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }
            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }
}
