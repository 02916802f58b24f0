/*
 * Lets the user send a red envelope of ant coins to the chat target held in messageToType. The
 * coin balance is fetched into currentAntMoney once the activity is prepared. Tapping send checks
 * the entered amount against that balance and asks the server whether a payment password exists.
 * If one does, a password dialog is shown. A completed password first creates the envelope on the
 * server, and only after that succeeds is a chat message carrying the returned envelope sent over
 * the message connection, after which the fragment closes. While its view exists, the fragment
 * also listens on the class connection for a not-enough-coins command and for warnings.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.ErrorInfo;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.SecurityPasswordEditText;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.keyboard.utils.Utils;

import java.util.Date;
import java.util.UUID;

/**
 * 抢红包发送界面
 */
public class RedBagSendFragment extends BaseFragment implements View.OnClickListener, OnWSListener {


    /**
     * Filled asynchronously by onActivityPrepared and stays 0 until that response arrives, so a
     * send tapped before then with any positive amount is treated as insufficient (0 < 5).
     */
    private double currentAntMoney;
    private MessageToType messageToType;

    public RedBagSendFragment(){
    }

    /**
     * The target is also stored in the arguments bundle, so onCreate can restore it when the
     * fragment is rebuilt through the no-argument constructor.
     */
    public RedBagSendFragment(MessageToType messageToType){
        this.messageToType = messageToType;
        Bundle args = new Bundle();
        args.putSerializable("messageToType", messageToType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the no-argument constructor was used and nothing was set
        // later; messageToType then stays null.
        if (getArguments() != null) {
            messageToType = (MessageToType) getArguments().getSerializable("messageToType");
        }
    }

    /**
     * 给红包或别人留言输入框
     */
    private EditText redBagCommentEdit;
    /**
     * 蚂蚁币数量输入框
     */
    private EditText moneyNumEdit;
    /**
     * 发送红包
     */
    private TextView sendRedBag;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.redbag_layout, container, false);
        redBagCommentEdit = (EditText) rootView.findViewById(R.id.redBagCommentEdit);
        moneyNumEdit = (EditText) rootView.findViewById(R.id.moneyNumEdit);
        sendRedBag = (TextView) rootView.findViewById(R.id.sendRedBag);
        sendRedBag.setOnClickListener(this);
        // Registered here and removed in onDestroy; onMessage and onWarn receive events from this
        // connection.
        ClazzConnection.getInstance(getActivity()).addWSListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The balance arrives as an Integer and is widened into the double field when the response
        // comes back.
        WebService.getInsance(getActivity()).getUserAntBoinCount(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onResponse(QXResponse<Integer> response) {
                super.onResponse(response);
                currentAntMoney = response.getResult();
            }
        }, App.getInstance(getActivity()).getIdent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed only while the activity is still attached and alive, because the
        // connection lookup is given the activity as its context.
        if(getActivity() == null || ActivityUtils.getInstance().isDead(getActivity()))
            return;
        ClazzConnection.getInstance(getActivity()).removeWSListener(this);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "发红包";
    }

    @Override
    public void onClick(View v) {
        // Only the send button registers this fragment as its click listener.
        if (v ==  sendRedBag){
            Utils.closeSoftKeyboard(getActivity());
            showPayDialog();
        }
    }

    /**
     * 发送协议
     */
    protected void sendMessageProtocol(MessageProtocol protocol) {
        MsgConnection.getInstance(getActivity()).send(protocol);
    }

    @Override
    public boolean back() {
        Utils.closeSoftKeyboard(getActivity());
        return super.back();
    }

    /**
     * 支付密码确定对话框
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPayDialog() {
        // Stops when the activity is dead or the view is gone, because the reads and the dialog
        // below need both.
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead() || getView() == null)
            return;
        // Captured as finals so the nested request and dialog callbacks can use the values as they
        // were when send was tapped.
        final String moneyNum = moneyNumEdit.getText().toString();
        final String commentEdit = redBagCommentEdit.getText().toString();
        // Only the empty string and the literal "0" are rejected here; other text goes on to the
        // balance comparison.
        if ("".equals(moneyNum) || "0".equals(moneyNum)){
            ToastUtils.getInstance(getActivity()).show("请输入要发送的蚁币个数");
            return;
        }

         // Example: with a balance of 10 and an input of "12", 10 < 12, so the user gets a toast
         // and the wallet page, built from the service root and the user's uid.
         if(currentAntMoney<Double.parseDouble(moneyNum)){
             ToastUtils.getInstance(getActivity()).show("蚁币不足!");
             Utils.closeSoftKeyboard(getActivity());
             startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/"
                     + App.getInstance(getActivity()).getLoginUsers().getColUid()));
             return;
         }

        // The server is asked whether this user, keyed by uid as a string, already has a payment
        // password; the loading dialog covers the request.
        WebService.getInsance(getActivity()).hasPayPasswd(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // A null result only dismisses the loading dialog, and nothing else is shown.
                if(response.getResult()!=null){
                    if(response.getResult()){

                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setCanceledOnTouchOutside(false);
                        // The dialog is shown before its window is configured and given the custom
                        // content, so the password layout replaces the default dialog content.
                        dialog.show();
                        Window window = dialog.getWindow();
                        // Clearing these flags lets the password field inside the AlertDialog take
                        // focus and raise the soft keyboard.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        window.setBackgroundDrawableResource(R.drawable.white_corner);
                        window.setContentView(R.layout.activity_input_password_dialog);
                        TextView wangjiMima = (TextView) window.findViewById(R.id.wangjiMima);
                        TextView text_num = (TextView) window.findViewById(R.id.text_num);
                        text_num.setText("蚁币"+moneyNum+"个");
                        // The forgotten-password link hides the dialog and covers this fragment
                        // with the password-setting screen, whose onDestroy shows the same dialog
                        // again so the user comes back to password entry.
                        wangjiMima.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Utils.closeSoftKeyboard(getActivity());
                                coverFragment(new SettingPayPassWordFragment(){
                                    @Override
                                    public void onDestroy() {
                                        super.onDestroy();
                                        dialog.show();

                                    }
                                });
                            }
                        });

                        // The 100 ms delay gives the dialog window time to lay out before focus is
                        // requested and the keyboard is opened on the password field.
                        RedBagSendFragment.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View passwordView = dialog.getWindow().findViewById(R.id.security_linear);
                                passwordView.requestFocus();
                                ((InputMethodManager) passwordView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .showSoftInput(passwordView.findFocus(), InputMethodManager.SHOW_IMPLICIT);
                            }
                        },100);

                         final SecurityPasswordEditText editSecurityCode = (SecurityPasswordEditText) window
                                .findViewById(R.id.security_linear);
                        // onNumCompleted receives the entered password, which is passed to
                        // generateUserRedEnvelopes with the envelope JSON.
                        editSecurityCode
                                .setSecurityEditCompileListener(new SecurityEditCompileListener() {
                                    @Override
                                    public void onNumCompleted(String num) {
                                        dialog.dismiss();
                                        Utils.closeSoftKeyboard(getActivity());


                                        String comment;
                                        // An empty comment is replaced by the default blessing
                                        // text, which becomes the envelope's title.
                                        if ("".equals(commentEdit)){
                                            comment = "恭喜发财,大吉大利!";
                                        }else{
                                            comment = commentEdit;
                                        }

                                        //首先创建红包上传,然后发送通知信息
                                        final Message message = new Message();
                                        // The chat message is prepared before the server call, but
                                        // its envelope is attached only from the server's
                                        // response. Its toType is set to user, and toUser is
                                        // filled only when the target type is user.
                                        message.setCommand("message");
                                        message.setContent("发送红包");
                                        message.setCreateTime(new Date(System.currentTimeMillis()));
                                        message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                                        message.setState(Message.STATE_SENDING);
                                        message.setToType(Message.TO_TYPE_USER);
                                        message.setToId(messageToType.getToId());
                                        if (messageToType.getType() == Message.TO_TYPE_USER){
                                            message.setToUser(messageToType.getToUser());
                                        }
                                        message.setUuid(UUID.randomUUID().toString());

                                        // The envelope records status 1, a fresh uuid, the sender
                                        // as creator, the target id as receiver, and the amount
                                        // parsed as an int ("12" becomes 12).
                                        RedEnvelopes redEnvelopes = new RedEnvelopes();
                                        redEnvelopes.setTittle(comment);
                                        redEnvelopes.setStatus(1);
                                        redEnvelopes.setUuid(UUID.randomUUID().toString());
                                        redEnvelopes.setCreater(App.getInstance(getActivity()).getLoginUsers().getColUid());
                                        redEnvelopes.setCuser(App.getInstance(getActivity()).getLoginUsers());
                                        redEnvelopes.setReciever(messageToType.getToId());
                                        redEnvelopes.setAmount(Integer.parseInt(moneyNum));

                                        WebService.getInsance(getActivity()).generateUserRedEnvelopes(new ObjectRequest<RedEnvelopes, QXResponse<RedEnvelopes>>() {


                                            @Override
                                            public void onRequestStart() {
                                                super.onRequestStart();
                                                showLoadingDialog();
                                            }

                                            @Override
                                            public void onResponse(QXResponse<RedEnvelopes> response) {
                                                super.onResponse(response);
                                                dismissLoadingDialog();
                                                // The envelope returned by the server, not the local
                                                // one, goes into the message that is broadcast.
                                                message.setRedEnvelopes(response.getResult());
                                                //红包生成成功,然后发送通知
                                                MessageProtocol protocol = new MessageProtocol("message");
                                                protocol.put("message",message);
                                                sendMessageProtocol(protocol);
                                                // The fragment closes right after the send, without
                                                // waiting for any reply on the connection.
                                                RedBagSendFragment.this.finish();

                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                super.onErrorResponse(error);
                                                dismissLoadingDialog();
                                                // Error code -1 shows the server's message, and too
                                                // few coins opens the wallet page. A wrong password
                                                // clears the entered digits and reshows the same
                                                // dialog for another try. Any other code only
                                                // dismisses the loading dialog.
                                                ErrorInfo errorInfo = error.getErrorInfo();
                                                if (errorInfo.getErrorCode() == -1) {
                                                    ToastUtils.getInstance(getActivity()).show(errorInfo.getMessage());
                                                } else if (errorInfo.getErrorCode() == ErrorInfo.YIBI_BUZU) {
                                                    startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/"
                                                             + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                                                } else if(errorInfo.getErrorCode() == ErrorInfo.ZHIFU_MIMA_CUOWU){
                                                    ToastUtils.getInstance(getActivity()).show("支付密码错误!");
                                                    if (dialog != null) {
                                                        if (editSecurityCode != null)
                                                            editSecurityCode.clearData();
                                                        dialog.show();
                                                    }
                                                }

                                            }
                                        },num,JSON.toJSONString(redEnvelopes));


                                    }
                                });



            }else{//还未设置支付密码的动作

                        // A user without a payment password is sent to set one up, and no dialog
                        // is shown.
                        startFragment(new SettingPayPassWordFragment());


                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // If the password check fails, only the loading dialog is removed, and the user
                // can tap send again.
                dismissLoadingDialog();
            }
        },App.getInstance(getActivity()).getLoginUsers().getColUid()+"");



    }


    @Override
    public void onMessage(JsonProtocol protocol) {
        // Only the "antcoinNotenough" command is handled; every other command is ignored.
        if (protocol.getCommand().equals("antcoinNotenough")){
            ToastUtils.getInstance(getActivity()).show("蚁币不足。");
        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onWarn(String warn) {
        // Warnings from the class connection are shown to the user as toasts.
        ToastUtils.getInstance(getActivity()).show(warn);
    }

    @Override
    public void onConnect(boolean isReconnect) {

    }

}
