/*
 * Shows one choice question that must be answered to claim a red envelope. The question body is
 * loaded into a web view by subject id, and the options are rendered in a ChoosenView. The "领取"
 * header text submits the user id, red envelope id and answer to the server. The outcome goes back
 * to the caller through finishForResult as a bundle with "isTrue" and "message". Constructor
 * values are kept in fields and not in a Bundle, so they exist only on the instance that was
 * constructed.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ChoosenView;
import com.valdavio.littleant.widget.WrapcontentWebView;
import com.lidroid.xutils.ViewUtils;

@SuppressLint("ValidFragment")
public class RedBagSubjectDoingFragmentForChoiceType extends PagerItemFragment implements View.OnClickListener {
    private ChoosenView mChoosenView;
    private WrapcontentWebView mWebView;
    private ImageView mSwipe;
    private PushSubject mSubject;
    private boolean toHide = false;// 设置为true,则向右滑动下方不显示手指动画
    private ViewGroup rootView;

    private TextView knowledge_other_subject;
    LinearLayout knowledge_tishi_layout;
    private AnimationDrawable drawable;// 向右滑动的手指动画

    public String getTitle(Context context) {
        return "红包题目作答";
    }

    /**
     * 红包ID
     */
    private long redId;

    public RedBagSubjectDoingFragmentForChoiceType (long redId,PushSubject subject,boolean toHide) {
        this.mSubject = subject;
        this.toHide = toHide;
        this.redId = redId;
    }

    public RedBagSubjectDoingFragmentForChoiceType(PushSubject subject, boolean toHide) {
        this.mSubject = subject;
        this.toHide = toHide;
    }

    public RedBagSubjectDoingFragmentForChoiceType(PushSubject subject) {
        this(subject, false);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.red_bag_ex_homework_doing_choice_layout, container, false);
        mChoosenView = (ChoosenView) rootView.findViewById(R.id.choosen_view);
        mWebView = (WrapcontentWebView) rootView.findViewById(R.id.webview);
        mSwipe = (ImageView) rootView.findViewById(R.id.swipetonext);
        knowledge_other_subject = (TextView) rootView.findViewById(R.id.knowledge_other_subject);
        knowledge_tishi_layout = (LinearLayout) rootView.findViewById(R.id.knowledge_tishi_layout);


        // Injection runs after the manual lookups and binds any annotated members from the same
        // root view.
        ViewUtils.inject(this, rootView);
        // 设置动画
        drawable = (AnimationDrawable) mSwipe.getDrawable();
        drawable.start();
        if (toHide)
            mSwipe.setVisibility(View.GONE);
        else
            mSwipe.setVisibility(View.VISIBLE);

        mWebView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.main_bg_color));

        return rootView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // The submit action is attached to the header text once the activity is ready, not in
        // onCreateContentView.
        setRightText("领取");
        getRightText().setOnClickListener(this);
        // Subject types "C" and "J" use single-choice options, and every other type uses
        // multi-choice.
        if (mSubject.getSubjectType().equals("C") || mSubject.getSubjectType().equals("J"))
            mChoosenView.addSingleChoosen(mSubject.getChoosens());
        else
            mChoosenView.addMultiChoosen(mSubject.getChoosens());

        // 题目的详细展示
        String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectShow?sid=" + mSubject.getId();
        // Example: a subject with id 42 loads the education root followed by
        // ".../subjectShow?sid=42".
        mWebView.loadUrl(url);
        Log.e("dev_user", "url--->" + url);

    }

    public String getAnswer() {
        return mChoosenView == null ? null : mChoosenView.getAnswer();
    }

    public PushSubject getSubject() {
        return mSubject;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == getRightText()) {
        	// getAnswer returns null before the view exists, so both null and an empty answer
        	// block submission.
        	if (getAnswer() == null || "".equals(getAnswer())) {
				ToastUtils.getInstance(getActivity()).show("请填写答案!");
				return;
			}
            // The user uid, redId and answer are all sent as strings, and the loading dialog
            // covers the request.
            WebService.getInsance(getActivity()).submitARSubjectAndRecieveARRedEnvelopes(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            	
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
            		// A network or server error still finishes the fragment, reporting false and
            		// carrying the error's message.
            		Bundle bundle = new Bundle();
            		bundle.putBoolean("isTrue", false);
            		bundle.putString("message", error.getMessage());
            		finishForResult(bundle);
            	}
            	
            	@Override
            	public void onResponse(QXResponse<Boolean> response) {
            		super.onResponse(response);
            		dismissLoadingDialog();
            		// A null result counts as false.
            		if(Boolean.TRUE.equals(response.getResult())){
            			// A correct answer reports true with an empty message, and any other
            			// result reports false with an empty message.
            			Bundle bundle = new Bundle();
	                	bundle.putBoolean("isTrue", true);
	                	bundle.putString("message", "");
	                	finishForResult(bundle);
            		}else{
            			Bundle bundle = new Bundle();
            			bundle.putBoolean("isTrue", false);
            			bundle.putString("message", "");
            			finishForResult(bundle);
            		}
            	}
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", redId + "", getAnswer());
        }

    }

}
