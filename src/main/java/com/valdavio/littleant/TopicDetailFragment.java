/*
 * Shows one topic, fetched from the server by id, in a full-screen list backed by TopicAdapter.
 * The topic passed to the constructor is kept in the fragment arguments, so onCreate can read it
 * back, and its id drives the request made in onActivityPrepared. A null result or a network error
 * shows a toast and closes the screen; otherwise the returned topic becomes the list's single
 * item.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.TopicAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;

public class TopicDetailFragment extends BaseFragment {
    private TopicAdapter mAdapter;
    private ListView mList;
    private Topic mTopic;

    public TopicDetailFragment() {
    }

    /**
     * The topic is also stored under "mTopic" in the arguments, which onCreate reads back. With
     * the no-argument constructor and no arguments set, mTopic stays null.
     */
    public TopicDetailFragment(Topic topic) {
        this.mTopic = topic;
        Bundle args = new Bundle();
        args.putSerializable("mTopic", topic);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTopic = (Topic) getArguments().getSerializable("mTopic");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The list is built in code, sized to fill its parent, and is the whole content view.
        mList = new ListView(inflater.getContext());
        mList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mList;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mAdapter = new TopicAdapter(mList, getActivity());
        mList.setAdapter(mAdapter);
        WebService.getInsance(getActivity()).getTopicById(new ObjectRequest<Topic, QXResponse<Topic>>() {

            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<Topic> result) {
                dismissLoading();
                // Only the topic returned by the server is shown, not the one passed in.
                if (result.getResult() != null) {
                    mAdapter.add(result.getResult());
                } else {
                    ToastUtils.getInstance(getActivity()).show("获取内容失败");
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show("获取内容失败");
                finish();
            }
        }, "" + mTopic.getId());
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "详情";
    }
}
