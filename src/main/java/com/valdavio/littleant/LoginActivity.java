/*
 * Shows the login screen. The activity tints the status bar and places one LoginFragment in its
 * content area, and the fragment does the rest. The fragment prefills the account and password
 * from the App's stored login user. It checks that neither field is blank, then sends both through
 * WebService.parentLogin. A successful result is accepted only when its type column equals
 * "PAREN"; the typed password is then set on it, it is saved through App, this activity finishes
 * and MainActivity starts. The login button is bound by an xUtils @OnClick annotation, while the
 * register and forgot-password links go through the fragment's own onClick.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, Color.parseColor("#d95946"));
        // The fragment replaces whatever is in android.R.id.content, so the activity needs no
        // layout of its own. commit() is asynchronous, so the fragment's views exist only after
        // the transaction runs.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LoginFragment()).commit();
    }


    public static class LoginFragment extends BaseFragment implements View
            .OnClickListener {

        @ViewInject(com.valdavio.littleant.parent.R.id.username)
        private EditText userName;
        @ViewInject(com.valdavio.littleant.parent.R.id.password)
        private EditText password;

        /**
         * Holds the password of the latest attempt in a field because the response callback and
         * saveUserAndStartMainActivity run later and need the value the user typed.
         */
        private String pw;

        @ViewInject(com.valdavio.littleant.parent.R.id.register)
        private TextView register;
        @ViewInject(com.valdavio.littleant.parent.R.id.forgetPassword)
        private TextView forgetPassword;
        @ViewInject(com.valdavio.littleant.parent.R.id.zhuangyuan_container)
        private View zhuangyuanContainer;
        @ViewInject(com.valdavio.littleant.parent.R.id.zhuangyuanip)
        private EditText zhuangyuanIp;

        /**
         * Reaches here through the annotation that ViewUtils.inject wires, not through onClick
         * below. Both fields are trimmed first, so input of spaces only counts as empty and only
         * shows a toast, with no request sent.
         */
        @OnClick(com.valdavio.littleant.parent.R.id.login)
        private void login(View v) {
            String un = userName.getText().toString().trim();
            pw = password.getText().toString().trim();
            if (un.equals("")) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string
                        .enter_one_user_name));
                return;
            }
            if (pw.equals("")) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string
                        .please_input_a_password));
                return;
            }
            // Each callback that ends the request calls dismissLoading to pair with showLoading in
            // onRequestStart. The account and password follow the callback as arguments.
            WebService.getInsance(getActivity()).parentLogin(new
                    ObjectRequest<LoginUser, QXResponse<LoginUser>>() {
                        @Override
                        public void onRequestStart() {
                            showLoading();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissLoading();
                            Log.d("xgw2", "---" + error.getErrorInfo()
                                    .getErrorCode());
                            // A null or blank message falls back to the generic network tip, so
                            // the dialog never opens empty.
                            if (error.getMessage() == null || error.getMessage
                                    ().trim().equals("")) {
                                showMessageDialog(getString(R.string
                                        .network_discoonect_tips));
                            } else {
                                showMessageDialog(error.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(QXResponse<LoginUser> response) {
                            dismissLoading();
                            // Only the exact, case-sensitive type "PAREN" gets through; any other
                            // type shows a refusal dialog and nothing is saved.
                            Users user = response.getResult();
                            if (!user.getColUtype().equals("PAREN")) {
                                showMessageDialog(getActivity().getString(com.valdavio.littleant.parent.R
                                        .string.no_access_login));
                                return;
                            }
                            saveUserAndStartMainActivity(response);
                        }
                    }, un, pw);
        }

        private void saveUserAndStartMainActivity(QXResponse<LoginUser>
                                                          response) {
            Users users = response.getResult();
            // Sets the trimmed text the user typed on the result before saving, so
            // onActivityPrepared can prefill it on the next visit.
            users.setColPasswd(pw);
            App.getInstance(getActivity()).saveLoginUsers
                    (response.getResult());
            // finish() only schedules the teardown, so getActivity() still returns the activity
            // for the Intent below; MainActivity then takes this screen's place instead of
            // stacking on it.
            getActivity().finish();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }


        private void showErrorTip() {
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setMessage(getString(R.string
                    .failed_to_save_user));
            final WindowManager wm = getActivity()
                    .getWindowManager();
            final int width = wm.getDefaultDisplay().getWidth();
            exDialogUtils.setDialogAndShow(false, width);
            exDialogUtils.setCancelable(false);
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils
                    .OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog, String
                        editTextInfo) {

                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    NotificationUtils.clearAllNotifications
                            (getActivity());
                    ClazzConnection.getInstance(getActivity())
                            .disconnect();
                    finish();
                    App.getInstance(getActivity()).reboot();
                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String
                        editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }
            });
        }


        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup
                container) {
            View view = inflater.inflate(com.valdavio.littleant.parent.R.layout.ex_login_layout, container,
                    false);
            ViewUtils.inject(this, view);
            return view;
        }

        @Override
        protected boolean hasActionBar() {
            return true;
        }


        @Override
        protected boolean hasCreateNotes() {
            return false;
        }

        /**
         * Runs after injection, so the fields are ready. A stored login user fills both boxes,
         * including its saved password; with none stored, they stay empty.
         */
        @Override
        public void onActivityPrepared(Bundle savedInstanceState) {
            register.setOnClickListener(this);
            forgetPassword.setOnClickListener(this);

            setLogo(0);
            setTitle(getString(R.string
                    .welcome_to_the_ant_mobile_teaching_platform));
            LoginUser loginUser = App.getInstance(getActivity())
                    .getLoginUsers();
            if (loginUser != null) {
                userName.setText(loginUser.getColAccount());
                password.setText(loginUser.getColPasswd());
            }
        }

        @Override
        protected boolean hasBackLogo() {
            return false;
        }

        /**
         * Handles only the register and forgot-password links, compared by identity; any other
         * view is ignored.
         */
        @Override
        public void onClick(View v) {
            if (v == register) {
                this.startFragment(new RegisterFragment());
            } else if (v == forgetPassword) {
                startFragment(new FoundPassWordFragment());
            }
        }
    }

}
