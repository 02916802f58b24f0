/*
 * Builds a discussion topic from a title and a column of opinion editors. The column starts with
 * two editors, and each add_layout tap appends another. Tapping the right-side action text runs
 * publish, which checks the title, requires at least two opinions and rejects any empty one. It
 * then closes the keyboard and sends a Talk owned by the logged-in user through addTalk. The
 * screen closes only when the server answers true.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Talk;
import com.valdavio.littleant.modle.TalkPoint;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.DiscussGuanDianView;
import com.keyboard.utils.Utils;

import java.util.ArrayList;

//创建讨论话题
public class CreateDiscussFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds only DiscussGuanDianView children, because publish casts every child to that type.
     */
    private LinearLayout guandian_layout;
    private EditText discuss_timu_edit;
    private LinearLayout add_layout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.create_discuss, container, false);
        guandian_layout = (LinearLayout) rootView.findViewById(R.id.guandian_layout);
        discuss_timu_edit = (EditText)rootView.findViewById(R.id.discuss_timu_edit);
        add_layout = (LinearLayout) rootView.findViewById(R.id.add_layout);
        add_layout.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(getResources().getString(R.string.release));
        // Two editors are seeded to match the minimum that publish demands.
        for (int i = 0; i < 2; i++) {
            DiscussGuanDianView discussGuanDianView = new DiscussGuanDianView(getActivity());
            guandian_layout.addView(discussGuanDianView);
        }
        // The action text and add_layout share this listener; onClick tells them apart by
        // reference.
        getRightText().setOnClickListener(this);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
    @Override
    public String getTitle(Context context) {
        return getResources().getString(R.string.create_discussion);
    }
    @Override
    public void onClick(View v) {
        if(v==getRightText())
        {
            publish();
        }else if(v==add_layout)
        {
            DiscussGuanDianView discussGuanDianView = new DiscussGuanDianView(getActivity());
            guandian_layout.addView(discussGuanDianView);
        }

    }
    //发布讨论
    public void publish(){

        final Talk talk = new Talk();
        LoginUser user = App.getInstance(getActivity()).getLoginUsers();
        talk.setUser(user);
        talk.setUserId(user.getColUid());

        ArrayList<TalkPoint> list = new ArrayList<TalkPoint>();
        String discuss = discuss_timu_edit.getText().toString();

        if(!"".equals(discuss)){
            talk.setTitle(discuss);

            final int childCount = guandian_layout.getChildCount();
            // Zero and one editor give different messages; for example, a single filled editor is
            // rejected with the "at least two views" text.
            if(childCount==0)
            {
                ToastUtils.getInstance(getActivity()).show(getResources().getString(R.string.need_to_add_perspective));
                return;
            }
            else  if(childCount==1){
                ToastUtils.getInstance(getActivity()).show(getResources().getString(R.string.need_at_least_two_views));
                return;
            }
            else {
                // The loop stops at the first empty opinion, so a partial list is never sent.
                for (int i = 0; i < childCount; i++)
                {
                    DiscussGuanDianView childAt = (DiscussGuanDianView) guandian_layout.getChildAt(i);
                    String content = childAt.getGuanDianEditText().getText().toString();
                    if("".equals(content))
                    {
                        ToastUtils.getInstance(getActivity()).show(getResources().getString(R.string.views_can_not_be_empty));
                        return;
                    }
                    TalkPoint talkPoint =  new TalkPoint();
                    talkPoint.setContent(content);
                    list.add(talkPoint);
                }
            }
            // The keyboard is closed through post, so it runs on the UI thread after the current
            // work.
            post(new Runnable() {
                @Override
                public void run() {
                    Utils.closeSoftKeyboard(getActivity());
                }
            });
            // When reached, the list holds one point for each editor, so it has at least two
            // entries here.
            if(list.size()!=0){
                talk.setPoints(list);
            }

            // The user id is sent as a string alongside the talk, which also carries the same id
            // and user.
            WebService.getInsance(getActivity()).addTalk(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoading();
                }
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    Boolean result = response.getResult();
                    // The loading view is always hidden; only a true result closes the screen.
                    dismissLoading();
                    if(Boolean.TRUE.equals(result))
                    {
                        finish();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // The Volley error's message is shown as a toast before the loading view is
                    // hidden.
                    EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                    dismissLoading();
                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", talk);
        }else {
            ToastUtils.getInstance(getActivity()).show(getResources().getString(R.string.title_cannot_be_empty));
            return;
        }
    }
}
