/*
 * Shows one discussion thread: a header holding its root topic, joined and not-joined counts and a
 * join button, above a paged list of posts fetched by the thread id. huatiID is the parent's id
 * when the given topic has a parent and its own id otherwise, so replies and roots open the same
 * thread. Joining opens a publish screen whose finish refreshes the list and counts on success.
 * Pinning a post goes to the server and, on success, re-inserts the post in the list adapter,
 * which is separate from the header's HuatiAdapter.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.TopicAdapter;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.List;

@SuppressLint("ValidFragment")
public class HuatiDetailListFragment extends TopicListFragment implements TopicAdapter.OnTopicTopListener {

    private Topic mTopic;
    private View mHeader;
    private ListView mList;
    protected HuatiAdapter mAdapter;
    protected TextView mCanyuCount;
    protected TextView mWeiCanyuCount;
    protected View mCanyu;
    private LinearLayout ll_bidui;
    private View v_middle_line;
    private View v_duibi_line;
    /**
     * Read once when the fragment is constructed; appending "" turns the numeric user id into a
     * string for requests and comparisons.
     */
    private String loginId = App.getInstance(App.getContext()).getLoginUsers().getColUid()+"";
    private EXToastUtils toast = EXToastUtils.getInstance(App.getContext());
    /**
     * Passed to the header adapter only when the header is first built, so setClick must be called
     * before onCreateHeaderView to take effect.
     */
    private boolean isClick;
    private String huatiID;
    private String topicId;
    
    public boolean getIsClick() {
		return isClick;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

    public HuatiDetailListFragment(Topic topic) {
        mTopic = topic;
        // Example: a topic with id 7 whose parent has id 3 gives huatiID "3"; with no parent it
        // gives "7".
        huatiID = mTopic.getParent() == null ? mTopic.getId() + "" : mTopic.getParent().getId() + "";
        // Holds the topic's from-user id and is compared with loginId in showSetUpButton.
        topicId = mTopic.getFromUserId()+"";
    }

    public Topic getTopic() {
        return mTopic;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        // Wraps the thread's root title in hashes, e.g. "Spring" becomes "#Spring#".
        return "#" + (mTopic.getParent() == null ? mTopic.getTitle() : mTopic.getParent().getTitle()) + "#";
    }

    @Override
    protected View onCreateHeaderView(LayoutInflater inflater) {
        // The header is built once and cached, so later calls return the same view with its
        // listeners and adapter intact.
        if (mHeader == null) {
            Topic huati = mTopic.getParent() == null ? mTopic : mTopic.getParent();
            mHeader = inflater.inflate(R.layout.huati_topic_list_header, null);
            mList = (ListView) mHeader.findViewById(R.id.list);
            v_middle_line = mHeader.findViewById(R.id.v_middle_line);
            ll_bidui = (LinearLayout) mHeader.findViewById(R.id.ll_bidui);
            v_duibi_line = mHeader.findViewById(R.id.v_duibi_line);
            boolean isVoiceHomework = isVoiceHomework();
            // The comparison row and its line are shown, with the fragment as click listener, only
            // when isVoiceHomework returns true, which this class never does.
            if (isVoiceHomework) {
                ll_bidui.setVisibility(View.VISIBLE);
                v_duibi_line.setVisibility(View.VISIBLE);
                ll_bidui.setOnClickListener(this);
            }
            mAdapter = new HuatiAdapter();
            mAdapter.setIsPush(getIsClick());//这里判断是否是从推送页面跳转
            mList.setAdapter(mAdapter);
            mList.setDivider(null);
            mList.setDividerHeight(0);

            mAdapter.add(huati);
            mAdapter.setOnClickAvatar(new TopicAdapter.OnClickAvatarListener() {
                @Override
                public void onClickAvatar(Users users) {
                    // Teachers open MySelfSpaceFragment and students open
                    // StudentSelfSpaceFragment; any other user type does nothing.
                    if (users.getColUtype().equals("TEAC")) {
                        startFragment(new MySelfSpaceFragment(users));
                    } else if (users.getColUtype().equals("STUD")) {
                        startFragment(new StudentSelfSpaceFragment(users));
                    }
                }
            });
            mCanyuCount = (TextView) mHeader.findViewById(R.id.canyu_count);
            mWeiCanyuCount = (TextView) mHeader.findViewById(R.id.wei_canyu_count);
            mCanyu = mHeader.findViewById(R.id.canyu);

            mCanyu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the thread's root topic, not the topic the fragment was opened with, so
                    // the new post joins the root thread.
                    onCanyuCLick(huati);
                }
            });
        }
        return mHeader;
    }

    /**
     * Called whenever the publish screen opened by the join button finishes, whether or not it
     * published; empty here.
     */
    public void onHuaTiPublishFinish() {
    }

    protected boolean isVoiceHomework() {
        return false;
    }

    @Override
    protected boolean hideEmptyView() {
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // The base setup runs first so getAdapter returns the list adapter that receives the pin
        // listener.
        super.onActivityPrepared(savedInstanceState);
        getAdapter().setOnMakeTopListener(this);
        MsgConnection.getInstance(getActivity()).addWSListener(this);
        updateCanyuCount();
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        super.onMessage(protocol);
    }

    public void updateCanyuCount() {
        // Expects participatecount and unParticipatecount in the result; each count sits between
        // two string resources, e.g. the joined label, 5, then the people label.
        WebService.getInsance(getActivity()).getHuatiInfo(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {
            @Override
            public void onResponse(QXResponse<JSONObject> response) {
                dismissEmptyView();
                JSONObject obj = response.getResult();
                mCanyuCount.setText(ResUtils.getString(R.string.joined) + obj.getInteger("participatecount") + ResUtils.getString(R.string.people));
                mWeiCanyuCount.setText(ResUtils.getString(R.string.un_joined) + obj.getInteger("unParticipatecount") + ResUtils.getString(R.string.people));
            }
        }, huatiID);
    }

    @Override
    protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request, Pagination pagination) {
        // Pages are requested by thread id, so posts made under the parent topic are listed.
        WebService.getInsance(getActivity()).getTopicsByHuatiId(request, huatiID, pagination);

    }

    @Override
    protected boolean hasPublish() {
        return false;
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "";
    }

    protected void onCanyuCLick(final Topic huati) {
        startFragment(new PublishTopicFragment(huati) {

            @Override
            public boolean isShowVoiceModeDialog() {
                return true;
            }

            @Override
            protected boolean isShowWhiteList() {
                return false;
            }

            // The publish screen closes first; a successful publish then shows a toast, reloads
            // the list and refetches the counts so the new post and the new totals appear.
            @Override
            public void finish() {
                super.finish();
                HuatiDetailListFragment.this.onHuaTiPublishFinish();
                if (isPublishSuccess) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.join_success));
                    HuatiDetailListFragment.this.autoRefreshData();
                    HuatiDetailListFragment.this.updateCanyuCount();
                }
            }
        });
    }

    @Override
    protected boolean showHuatiTitle() {
        return false;
    }

    @Override
    public void onMakeTop(Topic topic) {
        Log.d("kk","onMakeTop: "+ huatiID);
        // The request sends the current user id, the post id and the thread id; a network error
        // only shows a connection-failed toast.
        WebService.getInsance(App.getContext()).setHuatiTop(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.connection_failed));
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                Boolean result = response.getResult();
                // Only a true result counts as pinned; false shows the failure toast and leaves
                // the list as it was.
                if (result) {
                    toast.show(ResUtils.getString(R.string.top_success));
                    reFreshPage(topic);
                } else {
                    toast.show(ResUtils.getString(R.string.top_failed));
                }
            }
        }, loginId, topic.getId() + "", huatiID);
    }

    /**
     * Removing before re-adding keeps the post from appearing twice in the list adapter.
     */
    private void reFreshPage(Topic topic) {
        getAdapter().remove(topic);
        getAdapter().add(topic, true);
    }

    @Override
    public boolean showSetUpButton() {
        // True only when the logged-in user's id equals the topic's from-user id.
        return loginId.equals(topicId);
    }

    /**
     * Renders the single root topic in the header as a detail head view, with no thread event
     * binding.
     */
    private class HuatiAdapter extends TopicAdapter {
        @Override
        protected void bindHuatiEvent(ViewHolder viewHolder, Topic topic, Context context) {

        }

        @Override
        protected boolean isDetail() {
            return true;
        }

        @Override
        protected boolean isHeadView() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Relies on the base getView having stored its ViewHolder as the row's tag; the bottom
            // line is made invisible so its space stays in the layout.
            View view = super.getView(position, convertView, parent);
            view.setBackgroundColor(Color.TRANSPARENT);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.messageDelete.setVisibility(View.GONE);
            holder.bottom_line.setVisibility(View.INVISIBLE);
            return view;
        }
    }

    @Override
    public void onStop() {
        // Stops voice playback in the list before the fragment stops.
        getAdapter().onPageChangeStopVoice();
        super.onStop();
    }
}
