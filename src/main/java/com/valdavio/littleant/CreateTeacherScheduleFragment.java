/*
 * Shows a form for a new teaching schedule with a title field and a description field, and puts a
 * save action in the action bar. Pressing save checks that both fields are non-empty, closes the
 * soft keyboard and sends an add request through WebService. A loading indicator is shown while
 * the request runs. A successful response closes the fragment, and an error shows its message in a
 * toast.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.TeachSchedule;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

/**
 * 创建老师教学计划fragment
 */
public class CreateTeacherScheduleFragment extends BaseFragment {

    /**
     * Set in onCreateContentView. The save handler null-checks the two fields below because it can
     * run only after that method has filled them.
     */
    private ViewGroup rootView;
    private EditText title, miaoShu;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; BaseFragment places the returned view.
        rootView = (ViewGroup) inflater.inflate(R.layout.create_teacher_plan, container, false);
        title = (EditText) rootView.findViewById(R.id.edit_title);
        miaoShu = (EditText) rootView.findViewById(R.id.edit_miaoshu);
        return rootView;
    }

    @Override
    public boolean back() {
        // The keyboard is closed before the default back handling, so it does not stay open over
        // the previous screen.
        Utils.closeSoftKeyboard(getActivity());
        return super.back();
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(getResources().getString(R.string.save));
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares the text against "" only, so text made only of spaces passes
                // and is sent.
                if (title != null && miaoShu != null && !"".equals(title.getText().toString()) && !"".equals(miaoShu.getText().toString()))
                {
                    Utils.closeSoftKeyboard(getActivity());
                    // The request gets the logged-in user's uid converted to a string and the
                    // current title text.
                    WebService.getInsance(getActivity()).addTeachSchedule(new ObjectRequest<TeachSchedule, QXResponse<TeachSchedule>>() {
                        @Override
                        public void onRequestStart()
                        {
                            super.onRequestStart();
                            showLoading();
                        }

                        @Override
                        public void onResponse(QXResponse<TeachSchedule> response)
                        {
                            super.onResponse(response);
                            dismissLoading();
                            // Any response closes the fragment; the returned TeachSchedule is not
                            // read here.
                            finish();
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            super.onErrorResponse(volleyError);
                            dismissLoading();
                            ToastUtils.getInstance(getActivity()).show(volleyError.getMessage());
                        }
                    }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", title.getText().toString());
                }
                else
                {
                    // Shown when either field is empty; no request is sent.
                    ToastUtils.getInstance(getActivity()).show(getResources().getString(R.string.input_cannot_be_null));
                }
            }
        });

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getResources().getString(R.string.created_teaching_schedule);
    }
}
