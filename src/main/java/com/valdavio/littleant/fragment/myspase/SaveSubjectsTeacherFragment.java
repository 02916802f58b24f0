/*
 * A schedule-picking screen built on TeachScheduleFragment_subject: tapping a schedule copies
 * either a material or a set of checked subjects into it. onAttach restores the material id and
 * the checked-subject map from the arguments, and onItemClick uses the material id to choose the
 * copy. Both copy requests show a loading indicator, toast on a true result and close the screen
 * whatever the outcome. The constructors write into getArguments directly, so they rely on the
 * superclass constructor having set a bundle.
 */
package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.TeachScheduleFragment_subject;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.TeachSchedule;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Lint expects fragments to have only a no-argument constructor; the others here take a user id,
 * which they keep in the arguments together with the checked-subject map.
 */
@SuppressLint("ValidFragment")
public class SaveSubjectsTeacherFragment extends TeachScheduleFragment_subject{
    /**
     * Subjects the user checked, keyed by subject id; only the keys are sent when copying.
     */
    private Map<Long,PushSubject> mChechedSubjects;
    /**
     * Builds the fragment for the logged-in user and adds only the material id to its arguments.
     * The checked-subject map stays null, so this path never copies subjects.
     */
    public static SaveSubjectsTeacherFragment newInstance(String material_id){
        SaveSubjectsTeacherFragment fragment=new SaveSubjectsTeacherFragment(UiUtils.getContext().getLoginUsers().getColUid());
        // Reuses the bundle the superclass constructor created, so whatever it stored there is
        // kept alongside the material id.
        Bundle bundle=fragment.getArguments();
        bundle.putString(MATERIAL_ID,material_id);
        fragment.setArguments(bundle);
        return fragment;
    }
    public SaveSubjectsTeacherFragment() {
    }

    public SaveSubjectsTeacherFragment(long requestUserId) {
        super(requestUserId);
    }

    public SaveSubjectsTeacherFragment(long requestUserId,Map<Long,PushSubject> m) {
        super(requestUserId);
        mChechedSubjects=m;
        // The cast succeeds only when the map's runtime class is Serializable, as HashMap and
        // TreeMap are.
        getArguments().putSerializable("mChechedSubjects",(Serializable) m);
    }
    public static final String MATERIAL_ID="material_id";

private String material_id;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle=getArguments();
        // With no bundle both fields stay null, and onItemClick then takes the subject-copy path,
        // which closes at once on a null map.
        if(bundle!=null){
            material_id=bundle.getString(MATERIAL_ID);
            mChechedSubjects=(Map<Long,PushSubject>) bundle.getSerializable("mChechedSubjects");
        }
    }
    @Override
    public String getTitle(Context context) {
        return "请选择备课计划";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // Items hold text of the form id#title, as createTeachSchedule builds them; for example
        // "42#Week one" gives "42", and text without "#" gives the whole string.
        String scheduleId = getItem(position).split("#")[0];
        // TextUtils.isEmpty treats null and "" alike, so a fragment built through newInstance with
        // an empty id copies subjects instead of a material.
        if(TextUtils.isEmpty(material_id)){
            copySubjects(scheduleId);
        }else{
            copyMaterial(scheduleId);
        }


    }
    /*
    复制我的资料文档
     */
    private void copyMaterial(String scheduleId){
        // The request sends the user's ident, the material id and the chosen schedule id.
        WebService.getInsance(getActivity()).copyMaterialToSchedule(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
                finish();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                dismissLoading();
                // A false result closes the screen with no message.
                if(response.getResult()){
                    ToastUtils.getInstance(getActivity()).show("保存成功,您可以去教学进度下面查看");
                }

                finish();
            }
        },UiUtils.getContext().getIdent(),material_id,scheduleId);
    }
    /*
    复制我的学科
     */
    private void copySubjects(String scheduleId) {
        // With nothing checked there is nothing to copy, so the screen closes without sending a
        // request.
        if (mChechedSubjects == null || mChechedSubjects.keySet().size() == 0) {
            finish();
            return;
        }
        // Joins the keys with commas and then cuts off the trailing one; for example keys 3 and 7
        // give "3,7," and then "3,7", in the map's key iteration order.
        String sids="";
        for(Long key:mChechedSubjects.keySet()){
            sids=sids+key+",";
        }
        if(sids.endsWith(",")){
            sids=sids.substring(0,sids.lastIndexOf(","));
        }
        // The schedule id goes first and the joined subject ids second, and the callbacks behave
        // as in copyMaterial.
        WebService.getInsance(getActivity()).copySubjects(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
                finish();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                dismissLoading();
                if(response.getResult()){
                    ToastUtils.getInstance(getActivity()).show("保存成功,您可以去教学进度下面查看");
                }

                finish();
            }
        }, ""+scheduleId,sids);
    }

    /**
     * Asks for a schedule name in a dialog. On a non-empty trimmed name it creates the schedule on
     * the server and adds it to the list as id#title with false as the second argument.
     */
    private void createTeachSchedule() {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = build.create();
        dialog.setTitle("请输入进度名称");
        final EditText edit = new EditText(getActivity());
        dialog.setView(edit);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String title = edit.getText().toString().trim();
                        // The name is trimmed first, so input made only of spaces counts as empty
                        // and only shows a toast.
                        if (title.equals("")) {
                            ToastUtils.getInstance(getActivity()).show("请输入内容");
                        } else {
                            WebService.getInsance(getActivity()).addTeachSchedule(new ObjectRequest<TeachSchedule, QXResponse<TeachSchedule>>() {
                                @Override
                                public void onRequestStart() {
                                    // The dialog is closed only when the request starts, and the
                                    // loading indicator then takes its place.
                                    dialog.dismiss();
                                    showLoading();
                                }

                                @Override
                                public void onResponse(QXResponse<TeachSchedule> response) {
                                    dismissLoading();
                                    // A null result adds nothing to the list and shows no message.
                                    if (response.getResult() != null) {
                                        addTeachSchedule(response.getResult().getColTsId() + "#"
                                                + response.getResult().getColTitle(), false);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dismissLoading();
                                    ToastUtils.getInstance(getActivity()).show(
                                            error.getMessage());
                                }
                            }, App.getInstance(getActivity()).getIdent(), title);

                        }

                    }
                });
        dialog.show();
    }

}
