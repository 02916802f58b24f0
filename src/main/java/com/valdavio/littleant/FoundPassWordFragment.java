/*
 * Walks a user through three password-recovery steps in one screen: requesting an SMS code for an
 * 11-character phone number, verifying that code, then submitting a new password.
 * onCreateContentView binds the views and registers the fragment as their click listener, and
 * onClick picks the step by which view was tapped. Each step sends a WebService request through an
 * anonymous ObjectRequest whose callbacks show a loading dialog at start, dismiss it on response
 * or error, and toast Volley error messages. On a true result, the verify and change steps colour
 * their step indicator and swap which of the three layouts is visible. The phone number typed in
 * the earlier steps is kept in a field for the final request.
 */
package com.valdavio.littleant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

/**
 * One instance listens for clicks on four views, and onClick tells them apart by reference
 * identity.
 */
public class FoundPassWordFragment extends BaseFragment implements View.OnClickListener{
    private EditText phoneNumber;// 手机号码编辑框
    private ImageView image2;// 第二步图标
    private ImageView image3;// 第三步图标
    private TextView text2;// 验证
    private TextView text3;// 重置
    private View view2;// 第一条线
    private View view3;// 第二条线
    private EditText yanzhengma;// 用来输入验证码
    private EditText password;// 输入密码
    private EditText surePassword;// 输入确认密码
    private TextView shengcheng;// 生成验证码
    /**
     * Both the code-request and verify branches write this field, so the password change sends
     * the number typed at verification.
     */
    private String phoneNumberText;// 手机号码
    private Button sure_phoneNumber;// 验证手机号码按钮
    private Button sure_password;// 确认密码
    private LinearLayout settingMimaLayout;// 设置密码布局
    private LinearLayout successLayout;// 验证成功布局
    private LinearLayout phoneNumberLayout;// 手机号码布局

    /**
     * Tapping this container leaves the screen through finish().
     */
    private LinearLayout logo_container;// 小蚂蚁标志

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates with a null parent, so the container argument is not used and the root's layout
        // params are not resolved against it. View ids and drawables come from the
        // com.valdavio.littleant.parent R class, while most toast strings come from this package's
        // R.
        View rootView = LayoutInflater.from(getActivity()).inflate(com.valdavio.littleant.parent.R.layout.found_password_layout, null);
        image2 = (ImageView) rootView.findViewById(com.valdavio.littleant.parent.R.id.image_2);
        image3 = (ImageView) rootView.findViewById(com.valdavio.littleant.parent.R.id.image_3);
        text2 = (TextView) rootView.findViewById(com.valdavio.littleant.parent.R.id.text_2);
        text3 = (TextView) rootView.findViewById(com.valdavio.littleant.parent.R.id.text_3);
        view2 = rootView.findViewById(com.valdavio.littleant.parent.R.id.view_2);
        view3 = rootView.findViewById(com.valdavio.littleant.parent.R.id.view_3);
        phoneNumber = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.phoneNumber);
        yanzhengma = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.yanzhengma);
        shengcheng = (TextView) rootView.findViewById(com.valdavio.littleant.parent.R.id.shengcheng);
        password = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.password);
        surePassword = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.surePassword);
        sure_phoneNumber = (Button) rootView.findViewById(com.valdavio.littleant.parent.R.id.sure_phoneNumber);
        sure_password = (Button) rootView.findViewById(com.valdavio.littleant.parent.R.id.sure_password);
        settingMimaLayout = (LinearLayout) rootView.findViewById(com.valdavio.littleant.parent.R.id.settingMimaLayout);
        successLayout = (LinearLayout) rootView.findViewById(com.valdavio.littleant.parent.R.id.successLayout);
        phoneNumberLayout = (LinearLayout) rootView.findViewById(com.valdavio.littleant.parent.R.id.phoneNumberLayout);

        logo_container = (LinearLayout) rootView.findViewById(com.valdavio.littleant.parent.R.id.logo_container);

        // Only these four views get a listener; the step layouts themselves are switched by
        // visibility in the request callbacks.
        shengcheng.setOnClickListener(this);
        sure_phoneNumber.setOnClickListener(this);
        sure_password.setOnClickListener(this);

        logo_container.setOnClickListener(this);

        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Views are compared with ==, so only the exact instances bound in onCreateContentView
        // start a step.
        if (v == shengcheng) {
            // 生成验证码
            phoneNumberText = phoneNumber.getText().toString().trim();
            // Checks run in order: empty, then exact length 11. trim removes only outer
            // whitespace, so "138 0013 800" is still 12 characters long and is rejected, while
            // "13800138000" passes.
            if ("".equals(phoneNumberText)) {
                ToastUtils.getInstance(getActivity())
                        .show(getString(R.string.please_enter_your_phone_number));
            } else if (phoneNumberText.length() != 11) {
                ToastUtils.getInstance(getActivity())
                        .show(getString(R.string.please_enter_the_phone_number_correctly));
            } else {
                // The keyboard is closed only once the input has passed validation and the request
                // is about to go out.
                Utils.closeSoftKeyboard(getActivity());
                // 访问网络请求验证码
                WebService.getInsance(getActivity())
                        .generateFindParentPasswordMsgCode(
                                new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                        // The base callback runs first; every response or error
                                        // path below dismisses this dialog.
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        dismissLoadingDialog();
                                        ToastUtils.getInstance(
                                                getActivity()).show(
                                                error.getMessage());
                                    }

                                    @Override
                                    public void onResponse(
                                            QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        dismissLoadingDialog();
                                        // A false result ends with only the dialog dismissed; the
                                        // confirmation toast appears only when the server returns
                                        // true.
                                        if (!response.getResult())
                                            return;
                                        ToastUtils
                                                .getInstance(getActivity())
                                                .show(getString(R
                                                        .string.verification_code_has_been_sent_to_your_phone));
                                    }

                                }, phoneNumberText);
            }

        } else if (v == sure_phoneNumber) {
            // 验证手机号码
            phoneNumberText = phoneNumber.getText().toString().trim();
            // The phone checks are repeated here, so verification does not depend on a code having
            // been requested in this session.
            if ("".equals(phoneNumberText)) {
                ToastUtils.getInstance(getActivity())
                        .show(getString(R.string.please_enter_your_phone_number));
            } else if (phoneNumberText.length() != 11) {
                ToastUtils.getInstance(getActivity())
                        .show(getString(R.string.please_enter_the_phone_number_correctly));
            } else {
                String yanzhengmaText = yanzhengma.getText().toString()
                        .trim();
                // The code is checked only for being empty, and only after the phone number is
                // valid; return leaves onClick without sending anything.
                if ("".equals(yanzhengmaText)) {
                    ToastUtils.getInstance(getActivity())
                            .show(getString(R.string.please_enter_the_verification_code));
                    return;
                }
                Utils.closeSoftKeyboard(getActivity());
                // 访问网络进行验证码的验证
                WebService.getInsance(getActivity())
                        .validateFindParentMsgCode(
                                new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                    @Override
                                    public void onResponse(QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        dismissLoadingDialog();
                                        // On a true result, the second step label, line and icon
                                        // turn yellow (RGB 238, 196, 0), and the password form
                                        // replaces the phone form while the success layout stays
                                        // hidden.
                                        if (response.getResult()) {
                                            text2.setTextColor(Color.rgb(238, 196, 0));
                                            view2.setBackgroundColor(Color.rgb(238, 196, 0));
                                            image2.setImageResource(com.valdavio.littleant.parent.R.drawable.icon_yellow_2);
                                            phoneNumberLayout.setVisibility(View.GONE);
                                            settingMimaLayout.setVisibility(View.VISIBLE);
                                            successLayout.setVisibility(View.GONE);
                                        } else {
                                            ToastUtils.getInstance(getActivity()).show(getString(com.valdavio.littleant.parent.R.string.verification_code_error));
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        dismissLoadingDialog();
                                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                    }

                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                        showLoadingDialog();
                                    }
                                }, phoneNumberText, yanzhengmaText);
            }

        } else if (v == sure_password) {
            // 设置密码
            String passwordText = password.getText().toString();
            String surePasswordText = surePassword.getText().toString();
            // Checks run in order: new password empty, confirmation empty, then mismatch, and each
            // one shows a single toast.
            if ("".equals(passwordText)) {
                ToastUtils.getInstance(getActivity())
                        .show(getString(R.string.please_enter_a_new_password));
            } else if ("".equals(surePasswordText)) {
                ToastUtils.getInstance(getActivity())
                        .show(getString(R.string.please_enter_the_confirmation_password));
            } else {
                if (!passwordText.equals(surePasswordText)) {
                    ToastUtils.getInstance(getActivity())
                            .show(getString(R.string.two_password_input_is_not_the_same));
                    return;
                }
                // Only the stored phone number and the new password are sent; the verification
                // code is not part of this request, and the keyboard is left open.
                WebService
                        .getInsance(getActivity())
                        .changeParentLoginPassword(
                                new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        dismissLoadingDialog();
                                        ToastUtils.getInstance(
                                                getActivity()).show(
                                                error.getMessage());
                                    }

                                    @Override
                                    public void onResponse(
                                            QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        dismissLoadingDialog();
                                        // On a true result, the third step turns yellow and only
                                        // the success layout stays visible. A false result just
                                        // dismisses the dialog, with no toast.
                                        if (response.getResult()) {
                                            text3.setTextColor(Color.rgb(238,196,0));
                                            view3.setBackgroundColor(Color.rgb(238,196,0));
                                            image3.setImageResource(com.valdavio.littleant.parent.R.drawable.icon_yellow_3);
                                            phoneNumberLayout.setVisibility(View.GONE);
                                            settingMimaLayout.setVisibility(View.GONE);
                                            successLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, phoneNumberText, passwordText);
            }
        }else if(v == logo_container){
            finish();
        }
    }
}
