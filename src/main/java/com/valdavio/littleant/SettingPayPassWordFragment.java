/*
 * Lets the logged-in user set a payment password from three text fields (old login password, new
 * password, repeat) and sends it through WebService.setPayPasswd. onCreateContentView binds the
 * views and the submit listener. onActivityPrepared then attaches the two length watchers, so it
 * relies on those fields already being assigned. On submit, local checks run in a fixed order and
 * any failure shows a toast and stops before the request. The request callbacks drive the loading
 * indicator and close the fragment after a true result.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.ErrorInfo;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

public class SettingPayPassWordFragment extends BaseFragment implements View.OnClickListener {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText repeatPassword;
    private Button submit;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // Inflated with attachToRoot false; the view is only returned, and the base fragment
        // places it in its container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.set_pay_password_layout, container, false);

        oldPassword = (EditText) root.findViewById(R.id.old_password);
        newPassword = (EditText) root.findViewById(R.id.new_password);
        repeatPassword = (EditText) root.findViewById(R.id.repeat_password);
        submit = (Button) root.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        return root;

    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Only the new and repeat fields get a watcher; the old-password field has no length limit
        // here.
        newPassword.addTextChangedListener(newPassWordWatcher);
        repeatPassword.addTextChangedListener(newRepeatWordWatcher);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "请绑定支付密码";
    }

    @Override
    public void onClick(View v) {


        // The submit button is the only view given this listener, but the identity check keeps
        // other clicks from starting a request.
        if (v == submit) {
            final String newPassWord = newPassword.getText().toString();
            final String repeatPassWord = repeatPassword.getText().toString();
            final String oldPassWord = oldPassword.getText().toString();
            // The keyboard is closed before any check, so it is hidden whether or not validation
            // fails.
            Utils.closeSoftKeyboard(getActivity());
            // Example: new "1234" and repeat "1243" differ, so a toast is shown and nothing is
            // sent. Two empty fields are equal and pass this check.
            if (!newPassWord.equals(repeatPassWord)) {
                ToastUtils.getInstance(getActivity()).show("两次输入密码不同！");
                return;
            }
            // The empty-old-password case gets its own message before the comparison with the
            // stored password below.
            if ("".equals(oldPassWord)) {
                ToastUtils.getInstance(getActivity()).show("登陆密码不能为空！");
                return;
            }
            // The typed value is compared with getColPasswd() of the user held by App. A mismatch
            // returns before any network call.
            if (!oldPassWord.equals(App.getInstance(getActivity()).getLoginUsers().getColPasswd())) {
                ToastUtils.getInstance(getActivity()).show("登陆密码不正确");

                return;
            }
            // Besides the callback, the arguments are the user id (turned into a String by
            // concatenating ""), the old password and the new password.
            WebService.getInsance(getActivity()).setPayPasswd(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    // showLoading here is balanced by dismissLoading in both onResponse and
                    // onErrorResponse.
                    showLoading();
                }

                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    dismissLoading();
                    // Only a true result shows the success toast and finishes. A false result just
                    // hides the loading indicator and shows nothing.
                    if (response.getResult()) {
                        ToastUtils.getInstance(getActivity()).show("设置成功");

                        finish();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    ErrorInfo errorInfo = error.getErrorInfo();
                    Log.d("xgw2", errorInfo.getErrorCode() + "----");
                    // An error code of -1 shows the message carried in ErrorInfo.
                    // DENGLU_MIMA_CUOWU shows a fixed toast. Any other code is only logged.
                    if (errorInfo.getErrorCode() == -1) {
                        ToastUtils.getInstance(getActivity()).show(errorInfo.getMessage());
                    } else if (errorInfo.getErrorCode() == ErrorInfo.DENGLU_MIMA_CUOWU) {
                        ToastUtils.getInstance(getActivity()).show("登陆密码不对");
                    }

                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", oldPassWord, newPassWord);


        }

    }


    /**
     * Caps the new-password field at six characters by removing the character just before the
     * cursor once the text grows past six.
     */
    TextWatcher newPassWordWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Keeps the current text so afterTextChanged can check its length.
            temp = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = newPassword.getSelectionStart();
            editEnd = newPassword.getSelectionEnd();
            // Example: typing a seventh digit at the end gives editStart 7, so delete(6, 7) drops
            // that digit. The following setText fires this watcher again, but at length 6 the
            // check fails, so it does not loop.
            if (temp.length() > 6) {
                ToastUtils.getInstance(getActivity()).show("密码最多输入6个数字!");
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                newPassword.setText(s);
                newPassword.setSelection(tempSelection);
            }
        }
    };

    /**
     * Same six-character cap as newPassWordWatcher, applied to the repeat field.
     */
    TextWatcher newRepeatWordWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = repeatPassword.getSelectionStart();
            editEnd = repeatPassword.getSelectionEnd();
            if (temp.length() > 6) {
                ToastUtils.getInstance(getActivity()).show("密码最多输入6个数字!");
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                repeatPassword.setText(s);
                repeatPassword.setSelection(tempSelection);
            }
        }
    };
}
