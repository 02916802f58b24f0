/*
 * Form for adding a new structure under the Structure given to the constructor, whose name it
 * shows. It puts a "完成" action in the action bar, and tapping it sends the trimmed name, the
 * logged-in user's colUid and the structure's id through WebService.createStucture. A loading
 * dialog covers the request. Failure toasts the error message, while success closes the keyboard,
 * toasts and finishes with isRefresh set to true.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

/**
 * 添加框架
 */
public class AddFrameworkFragment extends BaseFragment implements View.OnClickListener {
    private EditText editFrameWorkName;

    private TextView parentFrameWorkName;

    /**
     * Its name is shown as the parent label and its id is sent with the create request.
     */
    private Structure structure;

    public AddFrameworkFragment(Structure structure) {
        this.structure = structure;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.add_framework_layout, container, false);
        editFrameWorkName = (EditText) rootView.findViewById(R.id.editFrameWorkName);
        parentFrameWorkName = (TextView) rootView.findViewById(R.id.parentFrameWorkName);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The label is left as laid out when there is no structure or no name.
        if (structure != null && structure.getName() != null) {
            parentFrameWorkName.setText(structure.getName());
        }
        setRightText("完成");
        // Clicks on the right text come back to onClick below, the only action this page handles.
        getRightText().setOnClickListener(this);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == getRightText()) {
            final String editText = editFrameWorkName.getText().toString().trim();
            // A name that is empty after trimming never reaches the server, so input of only
            // spaces gets the cannot-be-empty toast.
            if (!"".equals(editText)) {
                // Each callback calls super first; the loading dialog is shown on start and
                // dismissed on both error and response.
                WebService.getInsance(getActivity()).createStucture(new ObjectRequest<Long, QXResponse<Long>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }

                    @Override
                    public void onResponse(QXResponse<Long> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        //完成时还应该关闭页面
                        Utils.closeSoftKeyboard(getActivity());
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isRefresh",true);
                        // The result bundle carries isRefresh=true; the Long in the response is
                        // not read here.
                        finishForResult(bundle);
                    }
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", editText,structure.getId()+"");
            } else {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.input_content_cannot_be_empty));
            }

        }
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.Add_sector);
    }

}
