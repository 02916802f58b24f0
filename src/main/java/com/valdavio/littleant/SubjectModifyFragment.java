/*
 * Lets the user edit one pushed question's answer and score. The layout holds a choice view for
 * the answer, a tappable score row and a web view that shows the question. onActivityPrepared
 * fills the choice view and the score from the PushSubject given to the constructor, then loads
 * the question page by its id. Tapping the score row opens a dialog with a range seek bar, and the
 * confirmed value is written into the score text. Tapping the right action text sends the id,
 * content, the choice view's answer and that score text to WebService.modifySubject; the fragment
 * closes only when the server reports a true result.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.rangebar.RangeSeekBar;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.EXChooseView;
import com.valdavio.littleant.widget.WrapcontentWebView;

import java.util.ArrayList;
import java.util.List;

public class SubjectModifyFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout defenLayout;
    private TextView defen;
    private WrapcontentWebView webView;
    /**
     * Created on the first score tap and reused afterwards; each showing gets a freshly inflated
     * content view.
     */
    private AlertDialog dialog;
    /**
     * Source of every value shown and sent; it is supplied only through the constructor.
     */
    private PushSubject subject;
    private EXChooseView chooseView;
    public SubjectModifyFragment(PushSubject subject){
        super();
        this.subject=subject;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.subject_modify_layout, container,false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        chooseView=(EXChooseView)rootView.findViewById(R.id.choosen_view);
        defenLayout=(LinearLayout)rootView.findViewById(R.id.defenLayout);
        defen=(TextView)rootView.findViewById(R.id.defen);
        webView=(WrapcontentWebView)rootView.findViewById(R.id.webview);
        defenLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText("修改");
        getRightText().setOnClickListener(this);
        // Choices and score are filled in only when the subject carries an answer; otherwise the
        // views keep their layout defaults, but the question page below still loads.
        if(subject!=null&&subject.getAnswer()!=null){
            defen.setText(subject.getScore()+"");
            Log.d("xgw2","answer"+subject.getAnswer());
            // The choice view is built from each choice's serial, in list order. Types "C" and "J"
            // get a single-choice set with mode 0 in setAnswer, "MC" gets a multi-choice set with
            // mode 1, and any other type leaves the choice view empty.
            if(subject.getSubjectType().equals("C")){
                List<String> subjectAnswers=new ArrayList<String>();
                for(int i=0;i<subject.getChoosens().size();i++){
                    subjectAnswers.add(subject.getChoosens().get(i).getSerial());
                }
                chooseView.addSingleChoosen(subjectAnswers);
                chooseView.setAnswer(subject.getAnswer(),0);
            }else if(subject.getSubjectType().equals("MC")){
                List<String> subjectAnswers=new ArrayList<String>();
                for(int i=0;i<subject.getChoosens().size();i++){
                    subjectAnswers.add(subject.getChoosens().get(i).getSerial());
                }
                chooseView.addMultiChoosen(subjectAnswers);
                chooseView.setAnswer(subject.getAnswer(),1);
            }else if(subject.getSubjectType().equals("J")){
                List<String> subjectAnswers=new ArrayList<String>();
                for(int i=0;i<subject.getChoosens().size();i++){
                    subjectAnswers.add(subject.getChoosens().get(i).getSerial());
                }
                chooseView.addSingleChoosen(subjectAnswers);
                chooseView.setAnswer(subject.getAnswer(),0);
            }
        }
        // The question page is addressed by the subject id, passed as the sid query value on the
        // app's root address.
        String url=App.VALDAVIO_FOR_EDUCATION_ROOT+"/subjectsdo/subjectsDo!subjectShow?sid="+subject.getId();
        webView.loadUrl(url);
    }
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "题目修改";
    }

    @Override
    public void onClick(View v) {
        // Answer and score are read from the views at tap time, so whatever the user last picked
        // and confirmed in the dialog is what gets sent.
        if(v==getRightText()){
            Log.d("xgw2","answer:"+chooseView.getAnswer()+"|||score:"+defen.getText().toString());
            WebService.getInsance(getActivity()).modifySubject(new ObjectRequest<Boolean, QXResponse<Boolean>>(){
                /**
                 * Called when a response is received.
                 */
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    dismissLoadingDialog();
                    // A false result only closes the loading dialog; the fragment stays open and
                    // shows no message.
                    if(response.getResult()){
                        ToastUtils.getInstance(getActivity()).show("修改成功");
                        finish();
                    }
                }

                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoadingDialog();
                }

                /**
                 * Called when the request has failed.
                 */
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoadingDialog();
                    // On failure the fragment stays open so the user can send again; the toast
                    // shows the Volley error's message.
                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                }
            },subject.getId()+"",subject.getContent(),chooseView.getAnswer(),defen.getText().toString()+"");
        }else if(v==defenLayout){
            // The score range is fixed at 0 to 10, whatever the subject's current score is.
            showPopupWindow(10d);
        }
    }
    /**
     * Builds the score picker on each call. fenshu is both the seek bar's upper bound and the
     * label beside it, so 10d shows as "10.0". Confirm copies the seek bar's selected maximum into
     * the score text, while cancel only dismisses.
     */
    private void showPopupWindow(double fenshu){
        if(dialog==null){
            dialog=new AlertDialog.Builder(getActivity()).create();
        }
        View popupView= LayoutInflater.from(getActivity()).inflate(R.layout.choose_fenshu_layout,null);
        View sure=popupView.findViewById(R.id.sure);
        View cancel=popupView.findViewById(R.id.cancel);
        TextView maxText=(TextView)popupView.findViewById(R.id.maxText);
        maxText.setText(fenshu+"");
        final RangeSeekBar seekBar=(RangeSeekBar)popupView.findViewById(R.id.rangeSeekBar);
        seekBar.setRangeValues(0d, fenshu);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                defen.setText(seekBar.getSelectedMaxValue()+"");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show runs first, and the background, size and content are then applied to the already
        // displayed dialog on every call.
        dialog.show();
        Window window=dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l=window.getAttributes();

        // The host activity must be a LittleAntActivity, or this cast throws.
        final LittleAntActivity activity = ((LittleAntActivity) getActivity());
        WindowManager wm = activity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // If the forward-navigation soft input flag is absent, the attributes are copied and the
        // flag is set on the copy; the width and height below then go to that copy, which is what
        // setAttributes receives.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        // Phones get ten thirteenths of the display width, e.g. 1080 px gives 10800 / 13 = 830 px
        // after integer division; tablets get a fixed 800 px.
        if (!App.isTablet(getActivity()))
            l.width = width * 10 / 13;
        else
            l.width = 800;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        dialog.setContentView(popupView);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open score dialog closes on rotation or any other configuration change. The dialog
        // object is kept, and the next tap sizes it again for the new display width.
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }
}
