/*
 * Lets the user edit a discussion topic: a title field plus a vertical list of DiscussGuanDianView
 * entries, one per point. onActivityPrepared fills the list from the Talk handed to the
 * constructor, or adds two empty entries when there is none, and the add_layout button appends one
 * more. The action-bar save button runs saveTalk, which checks the input, writes user, title and
 * points into mTalk and finishes. onDestroy then passes mTalk to saveCallBack, unless back()
 * cleared it first, so leaving with back never reports a talk.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Talk;
import com.valdavio.littleant.modle.TalkPoint;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.DiscussGuanDianView;

import java.util.ArrayList;
import java.util.List;

public class CreateDiscussItemFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout guandian_layout;
    private EditText discuss_timu_edit;
    private LinearLayout add_layout;
    /**
     * Talk being edited; null until a Talk is passed in or saveTalk creates one. onDestroy uses
     * its nullness to decide whether to report a save.
     */
    private Talk mTalk;
    public CreateDiscussItemFragment() {
    }

    public CreateDiscussItemFragment(Talk talk) {
        mTalk = talk;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.create_discuss, container, false);
        guandian_layout = (LinearLayout) rootView.findViewById(R.id.guandian_layout);
        discuss_timu_edit = (EditText) rootView.findViewById(R.id.discuss_timu_edit);
        add_layout = (LinearLayout) rootView.findViewById(R.id.add_layout);
        add_layout.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(ResUtils.getString(R.string.save));
        getRightText().setOnClickListener(this);
        if (mTalk != null) {
            List<TalkPoint> points = mTalk.getPoints();
            discuss_timu_edit.setText(mTalk.getTitle());
            // Adds one view per stored point in list order, so the on-screen order matches
            // getPoints() and is the order saveTalk reads back.
            for (int i = 0; i < points.size(); i++) {
                DiscussGuanDianView discussGuanDianView = new DiscussGuanDianView(getActivity());
                guandian_layout.addView(discussGuanDianView);
                discussGuanDianView.setPoint(points.get(i).getContent());
            }
        }
        else {
            // A new talk starts with two blank entries, the minimum saveTalk accepts.
            for (int i = 0; i < 2; i++) {
                DiscussGuanDianView discussGuanDianView = new DiscussGuanDianView(getActivity());
                guandian_layout.addView(discussGuanDianView);
            }
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.add_discussion);
    }

    @Override
    public void onClick(View v) {
        if (v == getRightText()) {
            saveTalk();
        }
        else if (v == add_layout) {
            DiscussGuanDianView discussGuanDianView = new DiscussGuanDianView(getActivity());
            guandian_layout.addView(discussGuanDianView);
        }
    }

    /**
     * Checks run in order: non-empty title, then at least two entry views, then every entry
     * non-empty. Any failure shows a toast and does not finish. User and title are written to
     * mTalk before the later checks, so a rejected attempt leaves them set. For example, title "A"
     * with three entries where the second is blank stops at the second entry, and mTalk's points
     * are not replaced.
     */
    public void saveTalk() {
        if (mTalk == null) {
            mTalk = new Talk();
        }
        LoginUser loginUsers = App.getInstance(getActivity()).getLoginUsers();
        mTalk.setUser(loginUsers);
        mTalk.setUserId(loginUsers.getColUid());
        ArrayList<TalkPoint> talkPoints = new ArrayList<TalkPoint>();
        String timu = discuss_timu_edit.getText().toString();
        if (!"".equals(timu)) {
            mTalk.setTitle(timu);
            int childCount = guandian_layout.getChildCount();
            if (childCount == 0) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.need_to_add_perspective));
            }
            else if (childCount == 1) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.need_at_least_two_views));
            }
            else {
                for (int i = 0; i < childCount; i++) {
                    // The cast holds because every child this class adds to guandian_layout is a
                    // DiscussGuanDianView.
                    DiscussGuanDianView childAt = (DiscussGuanDianView) guandian_layout.getChildAt(i);
                    EditText guanDianEditText = childAt.getGuanDianEditText();
                    String guandian = guanDianEditText.getText().toString();
                    if ("".equals(guandian)) {
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.views_can_not_be_empty));
                        return;
                    }
                    TalkPoint talkPoint = new TalkPoint();
                    talkPoint.setContent(guandian);
                    talkPoints.add(talkPoint);
                }
                if (talkPoints.size() != 0) {
                    mTalk.setPoints(talkPoints);
                }
                // Finishing with mTalk non-null lets onDestroy hand the filled talk to
                // saveCallBack.
                finish();
            }
        }
        else {
            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.title_cannot_be_empty));
        }
    }

    /**
     * Does nothing in this class. onDestroy calls it with the saved talk.
     */
    public void saveCallBack(Talk talk) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mTalk!=null){
            saveCallBack(mTalk);
        }
    }

    @Override
    public boolean back() {
        // Clearing mTalk before the default back handling makes onDestroy skip saveCallBack, so
        // leaving with back discards any edits.
        mTalk=null;
        return super.back();
    }
}
