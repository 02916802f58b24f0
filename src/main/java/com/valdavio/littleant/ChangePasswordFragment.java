/*
 * Changes the logged-in user's password. It first checks the old password against the stored
 * colPasswd, then checks the new one locally in a fixed order: new not empty, repeat not empty,
 * both equal, trimmed length at least 8, and both a letter and a digit. Only the first failing
 * rule is shown. When all pass, it sends App.getIdent() and the new password to
 * WebService.changePassword. On a true reply it writes the password into the in-memory user and
 * the database, then closes.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText repeatPassword;
    private Button submit;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.change_password_layout, container, false);
        oldPassword = (EditText) contentView.findViewById(R.id.old_password);
        newPassword = (EditText) contentView.findViewById(R.id.new_password);
        repeatPassword = (EditText) contentView.findViewById(R.id.repeat_password);
        submit = (Button) contentView.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasCreateNotes() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.change_password);
    }

    @Override
    public void onClick(View v) {
        if (v == submit) {
            // The typed old password is compared untrimmed with the stored colPasswd. A mismatch
            // falls through to the "incorrect" toast at the end.
            if (oldPassword.getText().toString().equals(App.getInstance(getActivity()).getLoginUsers().getColPasswd())) {
                // This empty check is untrimmed, so "   " passes here and is caught later by the
                // trimmed length check.
                if (newPassword.getText().toString().equals("")) {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
                } else if (repeatPassword.getText().toString().equals("")) {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
                } else if (!repeatPassword.getText().toString().equals(newPassword.getText().toString())) {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.two_passwords_are_inconsistent));
                } else if (newPassword.getText().toString().trim().length() < 8) {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.password_is_too_short));
                } else if (!hasNumberAndCharacter(newPassword.getText().toString().trim())) {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.passwords_should_have_both_letters_and_numbers));
                } else {
                    // The server receives the new password exactly as typed, while the length and
                    // character checks used its trimmed form.
                    WebService.getInsance(getActivity()).changePassword(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @Override
                        public void onRequestStart() {
                            // The loading indicator stays up until either onResponse or
                            // onErrorResponse dismisses it.
                            showLoading();
                        }

                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            dismissLoading();
                            // A true result means the server accepted the change; anything else
                            // shows the failure toast.
                            if (response.getResult()) {
                                ToastUtils.getInstance(getActivity()).show(getString(R.string.change_password_successfully));
                                // The in-memory user is changed before the database write. If the
                                // write throws, the new value stays in memory and the screen does
                                // not finish.
                                App.getInstance(getActivity()).getLoginUsers().setColPasswd(newPassword.getText().toString());
                                try {
                                    // Updates only the colPasswd column of the stored user row.
                                    App.getInstance(getActivity()).getDatabaseUtils().update(App.getInstance(getActivity()).getLoginUsers(), "colPasswd");
                                    finish();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    ToastUtils.getInstance(getActivity()).show(getString(R.string.failed_to_change_password));
                                }
                            } else {
                                ToastUtils.getInstance(getActivity()).show(getString(R.string.failed_to_change_password));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissLoading();
                            ToastUtils.getInstance(getActivity()).show(getString(R.string.failed_to_change_password));
                        }
                    }, App.getInstance(getActivity()).getIdent(), newPassword.getText().toString());
                }
            } else {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.the_original_password_is_incorrect));
            }
        }
    }

    /**
     * Returns true only when the string contains at least one digit and at least one letter, as
     * Character decides. Any Unicode letter counts, not only A to Z.
     */
    private boolean hasNumberAndCharacter(String str) {
        boolean hasNum = false;
        boolean hasCha = false;
        for (int i = 0; i < str.length(); i++) {
            // The two checks are independent, so one character cannot satisfy both, and the loop
            // scans the whole string even after both flags are set.
            if (Character.isDigit(str.charAt(i)))
                hasNum = true;
            if (Character.isLetter(str.charAt(i)))
                hasCha = true;
        }
        return hasNum && hasCha;
    }
}
