/*
 * Registration screen that checks the form, asks for a message code and submits the new account.
 * Tapping shengcheng checks the phone field and asks WebService.isRegisted whether the number is
 * taken; only when it is not does it call generateRegisterMsgCode, so the two requests always run
 * in that order. Tapping sure checks the fields in a fixed order and calls register with the
 * phone, password, user name and yanzhengma text, finishing the fragment on success. A loading
 * dialog opened in each chain's onRequestStart is closed in the response or error callbacks, and
 * tapping logo_container simply finishes the fragment.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneNumber;
    private EditText yanzhengma;
    private EditText sure_password;
    private EditText username;
    private EditText password;
    private Button sure;// 注册按钮
    private LinearLayout logo_container;
    private TextView shengcheng;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // The layout and view ids come from the com.valdavio.littleant.parent R class, while most
        // strings below come from this package's R.
        View rootView = inflater.inflate(com.valdavio.littleant.parent.R.layout.ex_register_layout, container, false);
        this.phoneNumber = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.phoneNumber);
        this.password = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.password);
        this.sure_password = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.sure_password);
        this.username = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.username);
        this.yanzhengma = (EditText) rootView.findViewById(com.valdavio.littleant.parent.R.id.yanzhengma);
        this.sure = (Button) rootView.findViewById(com.valdavio.littleant.parent.R.id.sure);
        this.logo_container = (LinearLayout) rootView.findViewById(com.valdavio.littleant.parent.R.id.logo_container);
        this.shengcheng = (TextView) rootView.findViewById(com.valdavio.littleant.parent.R.id.shengcheng);
        // All three clickable views share this fragment as their listener, and onClick tells them
        // apart by object identity.
        sure.setOnClickListener(this);
        logo_container.setOnClickListener(this);
        shengcheng.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

    }

    @Override
    protected boolean hasActionBar() {
        // No action bar is shown; within this class, the logo_container click is the way back,
        // through finish().
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == shengcheng) {
            // Trimming drops only surrounding spaces. Padded input with 11 characters inside
            // passes, while inner spaces add to the length and fail the check, which counts
            // characters, not digits.
            final String phoneNumberText = phoneNumber.getText().toString().trim();

            if ("".equals(phoneNumberText)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_your_phone_number));


            } else if (phoneNumberText.length() != 11) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_phone_number_correctly));

            } else {
                WebService.getInsance(getActivity()).isRegisted(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        // This chain shows errors with error.toString(), while the nested code
                        // request shows error.getMessage().
                        ToastUtils.getInstance(getActivity()).show(error.toString());
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        // A true result means the number is already registered. The dialog closes,
                        // a toast appears and the phone field is cleared, and no code is
                        // requested.
                        if (response.getResult()) {
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(getString(R.string.the_phone_number_is_invalid));
                            phoneNumber.setText("");

                        } else {
                            // The nested request defines no onRequestStart, so the dialog opened
                            // for isRegisted stays up until this request answers or fails, and it
                            // is dismissed there.
                            WebService.getInsance(getActivity()).generateRegisterMsgCode(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                @Override
                                public void onResponse(QXResponse<Boolean> response) {
                                    super.onResponse(response);
                                    dismissLoadingDialog();
                                    if (response.getResult()) {
                                        ToastUtils.getInstance(getActivity()).show(getString(R.string.verification_code_has_been_sent_to_you_please_check_it));

                                    } else {
                                        // A false result from the code request is reported with
                                        // the generic connection-failed text.
                                        ToastUtils.getInstance(getActivity()).show(getString(com.valdavio.littleant.parent.R.string.connection_failed));

                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    dismissLoadingDialog();
                                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                }
                            }, phoneNumberText);
                        }

                    }

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }
                }, phoneNumberText);
            }
        } else if (v == sure) {
            // Every field is trimmed before checking, so entries made only of spaces count as
            // empty.
            final String phoneNumberText = phoneNumber.getText().toString().trim();
            String sure_passwordText = sure_password.getText().toString().trim();
            final String passwordText = password.getText().toString().trim();
            final String usernameText = username.getText().toString().trim();
            String yanzhengmaText = yanzhengma.getText().toString().trim();

            // Checks run in this order and stop at the first failure, showing one toast: phone
            // empty, phone length not 11, user name, password, confirmation, mismatch, then the
            // yanzhengma field.
            if ("".equals(phoneNumberText)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_your_phone_number));
            } else if (phoneNumberText.length() != 11) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_phone_number_correctly));
            } else if ("".equals(usernameText)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.enter_one_user_name));
            } else if ("".equals(passwordText)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_input_a_password));
            } else if ("".equals(sure_passwordText)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_confirmation_password));
            } else if (!passwordText.equals(sure_passwordText)) {
                // On a mismatch both password fields are cleared, so the user has to retype them
                // together.
                ToastUtils.getInstance(getActivity()).show(getString(R.string.two_input_passwords_are_inconsistent));
                password.setText("");
                sure_password.setText("");
            } else if ("".equals(yanzhengmaText)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_verification_code));
            } else {
                WebService.getInsance(getActivity()).register(new ObjectRequest<Users, QXResponse<Users>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Users> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // Success is recognised only when the returned user's colUtype equals
                        // PAREN. Any other type closes the dialog without a toast and keeps the
                        // screen open.
                        if (response.getResult().getColUtype().equals("PAREN")) {
                            ToastUtils.getInstance(getActivity()).show(getString(R.string.successfully_registered));
                            RegisterFragment.this.finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }
                }, phoneNumberText, passwordText, usernameText, yanzhengmaText);
            }
        } else if (v == logo_container) {
            // Tapping the logo area closes the screen without sending any request.
            finish();
        }
    }
}
