/*
 * Chat screen for a single quiz between the asking user and the answering user, built on
 * `UserChatFragment`. The login user's type picks the peer. A `TEAC` user also gets a right-side
 * button that ends the tutoring. Every outgoing text, image and audio message is retagged as a
 * `quizAnswerMessage` carrying the quiz id before the base class sends it. History is paged
 * through `WebService` by quiz id. Ending goes through a `finishAnswerQuiz` socket command: the
 * teacher sends it and closes at once. Receiving that command closes either side's screen with a
 * toast.
 */
package com.valdavio.littleant.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.App;
import com.valdavio.littleant.UserChatFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.Quiz;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.util.List;

/**
 * The quiz arrives through this constructor, which also keeps it in the fragment arguments so a
 * re-created fragment gets it back.
 */
@SuppressLint("ValidFragment")
public class QuizChatFragment extends UserChatFragment implements View.OnClickListener, OnWSListener {

    /**
     * Read by every send, request and finish path, so it must be non-null by the time the base
     * class starts using the chat. After a re-create it comes only from the arguments.
     */
    private Quiz mQuiz;
    /**
     * Set in `onActivityPrepared`; `onCreateMessageToType` loads it itself if it is still null
     * there.
     */
    private Users mLoginUser;

    /**
     * No-argument constructor the framework uses when it re-creates the fragment; `mQuiz` is then
     * restored in `onCreate` from the saved arguments.
     */
    public QuizChatFragment() {
    }

    public QuizChatFragment(Quiz quiz) {
        mQuiz = quiz;
        Bundle args = new Bundle();
        args.putSerializable("mQuiz", quiz);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the constructor's value with the argument copy, which is the only source of the
        // quiz on a re-created instance.
        if (getArguments() != null) {
            mQuiz = (Quiz) getArguments().getSerializable("mQuiz");
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mLoginUser = App.getInstance(getActivity()).getLoginUsers();
        // A teacher talks to the quiz's asking user and gets the end-tutoring button; any other
        // type talks to the answer user. This is set up before the `super` call.
        if (mLoginUser.getColUtype().equals("TEAC")) {
            setRightText("结束辅导");
            getRightText().setOnClickListener(this);
            setChatUser(mQuiz.getUser());
        } else {
            setChatUser(mQuiz.getAnswerUser());
        }
        super.onActivityPrepared(savedInstanceState);
    }

    @Override
    protected void sendAudioMessageProtocol(AudioMessageProtocol requestProtocol) {
        // All three send overrides do the same two steps before delegating, so every message kind
        // from this screen is sent with command `quizAnswerMessage` and this quiz's id.
        requestProtocol.setCommand("quizAnswerMessage");
        requestProtocol.put("quizId", mQuiz.getId());
        super.sendAudioMessageProtocol(requestProtocol);
    }

    @Override
    protected void sendImageMessageProtocol(ImageMessageProtocol requestProtocol) {
        requestProtocol.setCommand("quizAnswerMessage");
        requestProtocol.put("quizId", mQuiz.getId());
        super.sendImageMessageProtocol(requestProtocol);
    }

    @Override
    protected void sendMessageProtocol(MessageProtocol requestProtocol) {
        requestProtocol.setCommand("quizAnswerMessage");
        requestProtocol.put("quizId", mQuiz.getId());
        super.sendMessageProtocol(requestProtocol);
    }

    @Override
    protected MessageToType onCreateMessageToType() {
        MessageToType toType = new MessageToType();
        if (mLoginUser == null) {
            mLoginUser = App.getInstance(getActivity()).getLoginUsers();
        }
        // This branch tests for `STUD` rather than `TEAC`. A student addresses the answer user;
        // every other type, teacher included, addresses the quiz's asking user.
        if (mLoginUser.getColUtype().equals("STUD")) {
            toType.setType(Message.TO_TYPE_USER);
            toType.setToId(mQuiz.getAnswerUser().getColUid());
            toType.setToUser(mQuiz.getAnswerUser());
        } else {
            toType.setType(Message.TO_TYPE_USER);
            toType.setToId(mQuiz.getUser().getColUid());
            toType.setToUser(mQuiz.getUser());
        }

        return toType;
    }

    @Override
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> listener,
            Pagination pager) {
        // The quiz id is turned into a string by concatenating it with an empty string; the base
        // class supplies the listener and the page to load.
        WebService.getInsance(getActivity()).getQuizAnswerMessagesDesc(
                listener, "" + mQuiz.getId(),
                pager);
    }

    @Override
    public boolean back() {
        finish();
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "正在解答中";
    }

    @Override
    public void onClick(View v) {
        // Only the right text triggers this, and that listener is registered only for teachers in
        // `onActivityPrepared`.
        if (v == getRightText()) {
            finishFudao();
        }
    }

    private void finishFudao() {
        // Sends the end command with the quiz id, then closes immediately, without waiting for a
        // reply.
        JsonProtocol requestProtocol = new JsonProtocol("finishAnswerQuiz");
        requestProtocol.put("quizId", mQuiz.getId());
        MsgConnection.getInstance(getActivity()).send(requestProtocol);
        finish();
    }

    @Override
    public void onMessage(JsonProtocol responseProtocol) {
        // A `finishAnswerQuiz` command from the socket closes this screen. Every other command
        // goes to the base chat handler, so normal incoming messages still display.
        if (responseProtocol.getCommand().equals("finishAnswerQuiz")) {
            ToastUtils.getInstance(getActivity()).show("本次辅导结束了");
            finish();
        } else {
            super.onMessage(responseProtocol);
        }
    }

}
