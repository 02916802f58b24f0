/*
 * Walks a logged-in teacher through a three-step password change on one screen by switching which
 * of three panels is visible. Step one checks the typed original password against the password
 * stored for the logged-in user, then asks the service to send a verification code for the
 * account. The server's reply is shown in a dialog that takes the code and sends it for
 * validation. On success, the second step marker turns yellow and the new-password panel appears.
 * There the new password is checked locally before changePasswordByAccount is called. A true reply
 * turns the third marker yellow and leaves only the success panel visible. Each request shows a
 * loading dialog from its start until it succeeds or fails.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

public class TeacherChangePassWordFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneNumber;
    private EditText password;
    private EditText surePassword;
    /**
     * Holds the text that step one compares with the logged-in user's stored password.
     */
    private EditText zhanghao;
    private TextView sure_phoneNumber;
    private TextView sure_password;
    /**
     * image2, text2 and view2 form the second step marker and image3, text3 and view3 the third;
     * each group is painted the same yellow once its step is reached.
     */
    private ImageView image2;
    private ImageView image3;
    private TextView text2;
    private TextView text3;
    private View view2;
    private View view3;
    /**
     * The three panels are switched so that only one is visible after each completed step:
     * phoneNumberLayout first, then settingMimaLayout, then successLayout.
     */
    private LinearLayout settingMimaLayout;
    private LinearLayout successLayout;
    private LinearLayout phoneNumberLayout;
    private LinearLayout logo_container;

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.teacher_change_password_layout, null);
        image2 = (ImageView) view.findViewById(R.id.image_2);
        image3 = (ImageView) view.findViewById(R.id.image_3);
        text2 = (TextView) view.findViewById(R.id.text_2);
        text3 = (TextView) view.findViewById(R.id.text_3);
        view2 = view.findViewById(R.id.view_2);
        view3 = view.findViewById(R.id.view_3);

        phoneNumber = (EditText) view.findViewById(R.id.phoneNumber);
        password = (EditText) view.findViewById(R.id.password);
        zhanghao = (EditText) view.findViewById(R.id.zhanghao);
        surePassword = (EditText) view.findViewById(R.id.surePassword);

        sure_phoneNumber = (TextView) view.findViewById(R.id.sure_phoneNumber);
        sure_password = (TextView) view.findViewById(R.id.sure_password);
        settingMimaLayout = (LinearLayout) view.findViewById(R.id.settingMimaLayout);
        successLayout = (LinearLayout) view.findViewById(R.id.successLayout);
        phoneNumberLayout = (LinearLayout) view.findViewById(R.id.phoneNumberLayout);
        logo_container = (LinearLayout) view.findViewById(R.id.logo_container);
        // All three clickable views share onClick, which tells them apart by identity.
        sure_phoneNumber.setOnClickListener(this);
        sure_password.setOnClickListener(this);
        logo_container.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The back area's visibility follows hasBackLogo; a tap on it finishes the fragment.
        if (!hasBackLogo())
            logo_container.setVisibility(View.GONE);
        else
            logo_container.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Step one: an empty entry or one that differs from the stored password stops here with a
        // toast; no request is sent until both checks pass.
        if (v == sure_phoneNumber) {
            final String zhanghao_string = zhanghao.getText().toString().trim();
            if ("".equals(zhanghao_string)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.password_error_please_re_enter));
                return;
            }
            // The comparison uses the password held in the app's login data, so this check makes
            // no network call.
            if (!zhanghao_string.equals(App.getInstance(getActivity()).getLoginUsers().getColPasswd())) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.the_original_password_is_incorrect));
                return;
            }
            // The keyboard is closed before the request so that it does not cover the loading
            // dialog or the code dialog.
            Utils.closeSoftKeyboard(getActivity());
            WebService.getInsance(getActivity()).generateFindPasswordMsgCodeByAccount(new ObjectRequest<String, QXResponse<String>>() {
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

                @Override
                public void onResponse(QXResponse<String> response) {
                    super.onResponse(response);
                    dismissLoadingDialog();
                    // A null or empty result opens no dialog, so the user stays on step one and
                    // can press again.
                    if (response.getResult() != null && !"".equals(response.getResult())) {
                        showYanZhengDialog(response.getResult());
                    }

                }
            }, App.getInstance(getActivity()).getLoginUsers().getColAccount());

        } else if (v == sure_password) {
            // Step three: the checks run in this order and the first failure shows its toast and
            // stops. For example, "abc123" matches its confirmation but fails the length check,
            // while "abcdefgh" is long enough but fails the letters-and-digits check.
            final String password_string = password.getText().toString().trim();
            final String surePassword_string = surePassword.getText().toString().trim();
            if (password_string.equals("")) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
                return;
            }
            if (surePassword_string.equals("")) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
                return;
            }
            if (!surePassword_string.equals(password_string)) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.two_passwords_are_inconsistent));
                return;
            }
            if (surePassword_string.length() < 8) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.password_is_too_short));
                return;
            }
            if (!hasNumberAndCharacter(surePassword_string)) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.passwords_should_have_both_letters_and_numbers));
                return;
            }
            // The new password must also differ from the stored current one; this check comes
            // last, after the format checks.
            if (password_string.equals(App.getInstance(getActivity()).getLoginUsers().getColPasswd())) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.The_new_password_and_the_original_password));
                return;
            }
            // The account id is sent as a string along with the new password; the confirmation
            // field is only compared locally.
            WebService.getInsance(getActivity()).changePasswordByAccount(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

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

                @SuppressLint("WrongConstant")
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    dismissLoadingDialog();
                    // Only a true result advances to the success panel; on false the loading
                    // dialog is dismissed and the password panel stays as it is.
                    if (response.getResult()) {
                        text3.setTextColor(Color.rgb(238, 196, 0));
                        view3.setBackgroundColor(Color.rgb(238, 196, 0));
                        image3.setImageResource(R.drawable.icon_yellow_3);
                        phoneNumberLayout.setVisibility(View.GONE);
                        settingMimaLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.VISIBLE);
                    }

                }
            }, App.getInstance(getActivity()).getLoginUsers().getColAccount() + "", password_string);
        } else if (v == logo_container) {
            finish();
        }
    }

    /**
     * Shows a numeric-input dialog whose message contains the string returned by the code request;
     * the entered code is sent for validation together with that string.
     */
    private void showYanZhengDialog(final String phoneNumber) {
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage("已给您账号所绑定的手机号为:" + phoneNumber + "发送了验证码,请注意查收");
        // Numeric input type, so the soft keyboard offers digits for the code.
        exDialogUtils.setEditDialogAndShow(true, InputType.TYPE_CLASS_NUMBER, false);
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, final String editTextInfo) {
                if (editTextInfo == null || "".equals(editTextInfo)) {

                } else {
                    // Validation needs both the string from the code request and the typed code;
                    // the outer dialog stays open while the request runs.
                    WebService.getInsance(getActivity()).validateFindParentMsgCode(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            // Only a valid code closes the dialog and moves to the password panel;
                            // an invalid one keeps the dialog open after the toast, so another
                            // code can be entered.
                            if (response.getResult()) {
                                dialog.dismiss();
                                text2.setTextColor(Color.rgb(238, 196, 0));
                                view2.setBackgroundColor(Color.rgb(238, 196, 0));
                                image2.setImageResource(R.drawable.icon_yellow_2);
                                phoneNumberLayout.setVisibility(View.GONE);
                                settingMimaLayout.setVisibility(View.VISIBLE);
                                successLayout.setVisibility(View.GONE);
                            } else {
                                ToastUtils.getInstance(getActivity()).show(getString(R.string.verification_code_error));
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
                    }, phoneNumber, editTextInfo);
                }

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }
        });

    }

    /**
     * Returning true reports the back press as handled after closing this fragment.
     */
    @Override
    public boolean back() {
        finish();
        return true;
    }

    /**
     * Scans every character and needs at least one digit and one letter anywhere: "pass1234"
     * passes, "12345678" fails. Character.isDigit and isLetter follow Unicode categories, so
     * letters and digits outside ASCII also count.
     */
    private boolean hasNumberAndCharacter(String pass) {
        boolean hasNumber = false;
        boolean hasCharacter = false;
        for (int i = 0; i < pass.length(); i++) {
            if (Character.isDigit(pass.charAt(i))) {
                hasNumber = true;
            }
            if (Character.isLetter(pass.charAt(i))) {
                hasCharacter = true;
            }
        }
        return hasNumber && hasCharacter;
    }

}
