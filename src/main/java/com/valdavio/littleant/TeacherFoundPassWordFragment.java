/*
 * Runs a three-step password recovery for a prefilled, read-only teacher account. Step one sends
 * the account and receives the bound phone number, then opens a dialog where the user types the
 * SMS code; the code is checked against that phone number. On success the password layout replaces
 * the phone layout and the step-two indicator turns yellow. Step two checks the two password
 * fields locally, then changes the password by account and, on success, shows the success layout
 * with the step-three indicator in yellow. The password button is reachable only after its layout
 * becomes visible, which is what orders the steps. Tapping `logo_container` closes the screen.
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
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

/**
 * TeacherFoundPassWordFragment 说明：找回密码
 */
public class TeacherFoundPassWordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The `text`, `view` and `image` fields numbered 2 and 3 are step indicators, recoloured
     * yellow (238, 196, 0) as each step completes.
     */
    private TextView text2;
    private TextView text3;
    private EditText phoneNumber;
    private EditText password;
    private EditText zhanghao;
    private EditText surePassword;
    private ImageView image2;
    private ImageView image3;
    private View view2;
    private TextView sure_phoneNumber, sure_password;
    /**
     * After each successful step only one of the three content layouts is left visible.
     */
    private LinearLayout phoneNumberLayout, settingMimaLayout, successLayout, logo_container;
    private View view3;


    /**
     * Shown in `zhanghao` and reused for both server calls.
     */
    private String account;

    public TeacherFoundPassWordFragment(String account) {
        this.account = account;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container) {
        // Inflating with a null parent drops the root's `layout_` attributes; the `container`
        // argument is not used.
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.teacher_found_password_layout, null);
        image2 = (ImageView) rootView.findViewById(R.id.image_2);
        image3 = (ImageView) rootView.findViewById(R.id.image_3);
        text2 = (TextView) rootView.findViewById(R.id.text_2);
        text3 = (TextView) rootView.findViewById(R.id.text_3);
        view2 = rootView.findViewById(R.id.view_2);
        view3 = rootView.findViewById(R.id.view_3);
        phoneNumber = (EditText) rootView.findViewById(R.id.phoneNumber);
        password = (EditText) rootView.findViewById(R.id.password);
        zhanghao = (EditText) rootView.findViewById(R.id.zhanghao);
        surePassword = (EditText) rootView.findViewById(R.id.surePassword);
        sure_phoneNumber = (TextView) rootView
                .findViewById(R.id.sure_phoneNumber);
        sure_password = (TextView) rootView.findViewById(R.id.sure_password);
        settingMimaLayout = (LinearLayout) rootView
                .findViewById(R.id.settingMimaLayout);
        successLayout = (LinearLayout) rootView
                .findViewById(R.id.successLayout);
        phoneNumberLayout = (LinearLayout) rootView
                .findViewById(R.id.phoneNumberLayout);
        logo_container = (LinearLayout) rootView
                .findViewById(R.id.logo_container);

        sure_phoneNumber.setOnClickListener(this);
        sure_password.setOnClickListener(this);
        logo_container.setOnClickListener(this);
        // Plain text input and not focusable, so the prefilled account can be read but not edited.
        zhanghao.setInputType(InputType.TYPE_CLASS_TEXT);
        zhanghao.setFocusable(false);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Fills the account field, which must already be bound in `onCreateContentView`.
        zhanghao.setText(account);
    }

    @Override
    protected boolean hasActionBar() {
        // No action bar; `logo_container` serves as the close control through `finish()`.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == sure_phoneNumber) {
            // This local shadows the field and is final so the request callback and dialog can
            // capture it.
            final String zhanghao = this.zhanghao.getText().toString().trim();
            // Rejects an empty account or one lacking "te" in any letter case; the four checks
            // cover every case pair, so "TE1001" passes and "1001" fails.
            if ("".equals(zhanghao) ||
                    !(zhanghao.contains("te") || zhanghao.contains("TE") || zhanghao.contains("Te") ||
                            zhanghao
                                    .contains("tE"))) {
                ToastUtils.getInstance(getActivity()).show(
                        getString(R.string.Please_enter_account));
                return;
            }
            // The keyboard is closed before the loading dialog appears.
            Utils.closeSoftKeyboard(getActivity());
            WebService.getInsance(getActivity()).generateFindPasswordMsgCodeByAccount(
                    new ObjectRequest<String, QXResponse<String>>() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity())
                                      .show(error.getMessage());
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
                            // The result is the phone number bound to the account; a null or empty
                            // value ends the flow with no message.
                            String phoneNumber = response.getResult();
                            if (phoneNumber == null || "".equals(phoneNumber)) {
                                // 传过来的phoneNumber 为空
                                return;
                            }
                            // 验证码已发送, 弹出输入验证码的对话框
                            showYanZhengDialog(zhanghao, phoneNumber);
                        }
                    }, zhanghao);

        } else if (v == sure_password) {
            // The checks run in order, and the first failure shows a toast and stops: first field
            // empty, second field empty, mismatch, fewer than 8 characters, then missing a letter
            // or a digit. For example "abc12345" twice passes, while "12345678" twice fails only
            // the last check.
            String password1 = password.getText().toString().trim();
            String password2 = surePassword.getText().toString().trim();
            if (password1.equals("")) {
                ToastUtils.getInstance(getActivity()).show(
                        getString(R.string.password_can_be_empty));
                return;
            } else if (password2.equals("")) {
                ToastUtils.getInstance(getActivity()).show(
                        getString(R.string.password_can_be_empty));
                return;
            } else if (!password2.equals(password1)) {
                ToastUtils.getInstance(getActivity()).show(
                        getString(R.string.two_passwords_are_inconsistent));
                return;
            } else if (password2.length() < 8) {
                ToastUtils.getInstance(getActivity()).show(
                        getString(R.string.password_is_too_short));
                return;
            }
            // 校验密码的合法性
            else if (!hasNumberAndCharacter(password2)) {
                ToastUtils.getInstance(getActivity()).show(
                        getString(R.string.passwords_should_have_both_letters_and_numbers));
                return;
            }
            else {
                // Sends the trimmed account and `password1`, which equals `password2` by this
                // point.
                WebService.getInsance(getActivity()).changePasswordByAccount(
                        new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onRequestStart() {
                                super.onRequestStart();
                                showLoadingDialog();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                dismissLoadingDialog();
                                ToastUtils.getInstance(getActivity())
                                          .show(error.getMessage());
                            }

                            @SuppressLint("WrongConstant") @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                dismissLoadingDialog();
                                // On true the success layout and step-three indicator are shown;
                                // on false the screen stays unchanged with no message.
                                if (response.getResult()) {
                                    text3.setTextColor(Color.rgb(238, 196, 0));
                                    view3.setBackgroundColor(Color.rgb(238, 196, 0));
                                    image3.setImageResource(R.drawable.icon_yellow_3);
                                    phoneNumberLayout.setVisibility(View.GONE);
                                    settingMimaLayout.setVisibility(View.GONE);
                                    successLayout.setVisibility(View.VISIBLE);

                                }
                            }
                        }, zhanghao.getText().toString().trim(), password1);


            }
        } else if (v == logo_container) {
            finish();
        }

    }

    /**
     * The dialog text names the account and the phone number the code was sent to, and the dialog
     * asks for numeric input.
     */
    private void showYanZhengDialog(final String zhanghao, final String phoneNumber) {
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        String showMessage = "已给您账号" + zhanghao + "所绑定的手机号为:"
                + phoneNumber + "发送了验证码,请注意查收(验证码5分钟内输入有效)";
        exDialogUtils.setMessage(showMessage);
        exDialogUtils.setEditDialogAndShow(true,
                InputType.TYPE_CLASS_NUMBER, false);
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {

            @Override
            public void onLeftButtonClick(AlertDialog dialog,
                                          String editTextInfo) {
                // An empty code is ignored and the dialog stays open.
                if (editTextInfo == null || "".equals(editTextInfo)) {
                    return;
                }
                // The code is validated against the phone number returned in step one, not against
                // the account.
                WebService.getInsance(getActivity())
                          .validateFindParentMsgCode(
                                  new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                      @SuppressLint("WrongConstant")
                                      @Override
                                      public void onResponse(
                                              QXResponse<Boolean> response) {
                                          super.onResponse(response);
                                          dismissLoadingDialog();
                                          // On true the dialog closes and the password step
                                          // begins; on false a toast appears and the dialog stays
                                          // open for another try.
                                          if (response.getResult()) {
                                              dialog.dismiss();
                                              text2.setTextColor(Color.rgb(238, 196, 0));
                                              view2.setBackgroundColor(Color.rgb(238, 196, 0));
                                              image2.setImageResource(R.drawable.icon_yellow_2);
                                              // 更改密码布局
                                              phoneNumberLayout.setVisibility(View.GONE);
                                              settingMimaLayout.setVisibility(View.VISIBLE);
                                              successLayout.setVisibility(View.GONE);
                                          } else {
                                              ToastUtils.getInstance(getActivity())
                                                        .show(getString(R.string.verification_code_error));

                                          }
                                      }

                                      @Override
                                      public void onErrorResponse(
                                              VolleyError error) {
                                          super.onErrorResponse(error);
                                          dismissLoadingDialog();
                                          ToastUtils.getInstance(getActivity())
                                                    .show(error.getMessage());
                                      }

                                      @Override
                                      public void onRequestStart() {
                                          super.onRequestStart();
                                          showLoadingDialog();
                                      }
                                  }, phoneNumber, editTextInfo);
            }

            // The other button callbacks do nothing; only the left button with entered text acts.
            @Override
            public void onRightButtonClick(AlertDialog dialog) {
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog,
                                           String editTextInfo) {
            }
        });

    }

    /**
     * Scans every character; because `Character.isDigit` and `isLetter` are Unicode-aware,
     * full-width digits or Chinese characters also count. For example "abcdefgh" gives false and
     * "abcd1234" gives true.
     */
    private boolean hasNumberAndCharacter(String str) {
        boolean hasNumber = false, hasCharacter = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i)))// 数字
                hasNumber = true;
            if (Character.isLetter(str.charAt(i)))// 字母
                hasCharacter = true;

        }
        // Equivalent to `hasNumber && hasCharacter`.
        return hasNumber && hasCharacter ? true : false;
    }
}
