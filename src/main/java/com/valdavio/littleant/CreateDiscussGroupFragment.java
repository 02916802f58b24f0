/*
 * Composes a discussion group from a group title and a list of child Talks, each written in a
 * CreateDiscussItemFragment. The add_discuss button on the floating menu opens an empty editor
 * whose save callback appends the talk. Tapping a row reopens the editor on that talk, and each
 * row's cancel icon removes it. checkEmpty shows or hides the placeholder after each change. The
 * release action runs initTalk, which validates the title and every child and then builds mTalk
 * with the children, owner and creation time. pulish sends mTalk through addTalk and closes the
 * screen on a true result.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Talk;
import com.valdavio.littleant.modle.TalkPoint;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;
import com.keyboard.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建讨论组
 * */
public class CreateDiscussGroupFragment extends BaseFragment implements View.OnClickListener, OnFloatingActionMenuSelectedListener {
    private EditText title;
    private RelativeLayout mMenuContainer;
    private FloatingActionMenu floatingActionMenu;
    private FadingBackgroundView fadingBackgroundView;
    private FloatingActionToggleButton toggleButton;
    private ListView lv;
    private LinearLayout ll_empty;
    /**
     * An empty list whose contents are copied into the adapter at start; the adapter's own list is
     * read after that.
     */
    private List<Talk> talkList;
    private Madapter mAdapter;
    /**
     * Assigned by initTalk just before it calls pulish, which reads it.
     */
    private Talk mTalk;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.create_discuss_group, null);
        title = (EditText) view.findViewById(R.id.title);
        mMenuContainer = (RelativeLayout) view.findViewById(R.id.menu_container);
        mMenuContainer.setVisibility(View.VISIBLE);
        floatingActionMenu = (FloatingActionMenu) view.findViewById(R.id.fam);
        fadingBackgroundView = (FadingBackgroundView) view.findViewById(R.id.fading);
        toggleButton = (FloatingActionToggleButton) view.findViewById(R.id.fab_toggle);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);

        // The fading view is linked to the menu so the menu can use it as its background.
        floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
        floatingActionMenu.setOnFloatingActionMenuSelectedListener(this);
        lv = (ListView) view.findViewById(R.id.lv);
        return view;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(getResources().getString(R.string.release));
        getRightText().setOnClickListener(this);
        setTitle(getResources().getString(R.string.create_discussion_group));
        talkList = new ArrayList<>();
        //讨论事件适配器
        mAdapter = new Madapter();
        // The adapter starts empty, so the checkEmpty call below shows the placeholder.
        mAdapter.addAll(talkList);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                List<Talk> datas = mAdapter.getDatas();
                // The editor receives the row's Talk. Unlike the add path, this callback adds
                // nothing; it only redraws the list and updates the placeholder.
                startFragment(new CreateDiscussItemFragment(datas.get(position)) {
                    @Override
                    public void saveCallBack(Talk talk) {
                        super.saveCallBack(talk);
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                    }
                });
            }
        });
        checkEmpty();

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == getRightText()) {
            initTalk();
        }
    }

    /**
     * 发布讨论组事件
     * */
    private void initTalk() {
        // The title is trimmed, so a title of only spaces is rejected.
        String content = title.getText().toString().trim();
        if (content == null || content.equals("")) {
            EXToastUtils.getInstance(App.getContext()).show(getResources().getString(R.string.please_input_topic_title));
            return ;
        }

        List<Talk> datas = mAdapter.getDatas();
        // Each child is checked in order: a non-empty title, at least one point, not exactly one
        // point, and no point with empty content. The first failure shows a toast and stops
        // publishing.
        for (Talk t : datas) {
            String title = t.getTitle();
            if (title == null || title.equals("")) {
                EXToastUtils.getInstance(App.getContext()).show(getResources().getString(R.string.title_cannot_be_empty));
                return ;
            }
            // The cast requires getPoints to return an ArrayList.
            ArrayList<TalkPoint> talkpoint = (ArrayList<TalkPoint>) t.getPoints();
            if (talkpoint == null || talkpoint.size() == 0) {
                EXToastUtils.getInstance(App.getContext()).show(getResources().getString(R.string.need_to_add_perspective));
                return ;
            }
            if(talkpoint!=null){
                if(talkpoint.size()==1)
                {
                    EXToastUtils.getInstance(App.getContext()).show(getResources().getString(R.string.need_at_least_two_views));
                    return ;
                }

            }

            if(talkpoint!=null){
                for (TalkPoint tp : talkpoint) {
                    String content2 = tp.getContent();
                    if (content2==null || content2.equals("")) {
                        EXToastUtils.getInstance(App.getContext()).show(getResources().getString(R.string.need_to_add_perspective));
                        return ;
                    }
                }
            }

        }
        // The count checks run after the loop. With no children the loop does nothing and "no
        // discussion added" shows; a single valid child gets the "at least two discussions"
        // message.
        if (mAdapter.getDatas() == null || mAdapter.getDatas().size() == 0) {
            EXToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.no_discussion_added));
            return ;
        }
        if(mAdapter.getDatas().size()<2) {
            EXToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.add_at_least_two_discussions));
            return ;
        }

        post(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(getActivity());
            }
        });
        // A new group Talk is built on each publish; its children are the adapter's list of talks.
        mTalk = new Talk();
        mTalk.setTitle(content);
        mTalk.setChildren(mAdapter.getDatas());
        LoginUser user = App.getInstance(getActivity()).getLoginUsers();
        mTalk.setUser(user);
        mTalk.setUserId(user.getColUid());
        // The creation time is taken from the device clock at publish time.
        mTalk.setCreateTime(new Timestamp(System.currentTimeMillis()));
        pulish();
    }

    /**
     * Shows the placeholder only while the adapter holds no talks.
     */
    private void checkEmpty() {
        if (mAdapter.getDatas().size() == 0)
            ll_empty.setVisibility(View.VISIBLE);
        else
            ll_empty.setVisibility(View.GONE);
    }

    /**
     * Sends mTalk, so it is only reached after initTalk has set it. On error the message is
     * toasted and the screen stays open for another try.
     */
    private void pulish() {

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
                if (Boolean.TRUE.equals(result)) {
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                dismissLoading();
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", mTalk);
    }


    @Override
    public void onFloatingActionMenuSelected(FloatingActionButton fab) {
        // Taps on the toggle button itself are ignored; any other button first collapses the menu.
        if (fab.getId() != R.id.fab_toggle) {
            toggleButton.toggleOff();
            final int id = fab.getId();
            if (id == R.id.add_discuss) {
                // The editor starts with no talk; on save, the new talk is appended and the
                // placeholder rechecked.
                startFragment(new CreateDiscussItemFragment() {
                    @Override
                    public void saveCallBack(Talk talk) {
                        super.saveCallBack(talk);
                        mAdapter.add(talk);
                        checkEmpty();
                    }
                });

            }
        }
    }

    /**
     * Caches a row's title, cancel icon and index label.
     */
    static class Holder {
        public TextView title;
        public ImageView cancle;
        public TextView count;
    }

    private class Madapter extends EXBaseAdapter<Talk> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.item_guandian_talk_layout, null);
                holder.title = (TextView) convertView.findViewById(R.id.guandian_editText);
                holder.cancle = (ImageView) convertView.findViewById(R.id.guandian_cancel);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The title carries the localized "topic" prefix. The index is 1-based, so position 0
            // shows 1.
            holder.title.setText(ResUtils.getString(R.string.topic)+":" + getItem(position).getTitle());
            holder.count.setText(ResUtils.getString(R.string.discussion_topic)+":" + (position + 1));
            // The listener is reset on every bind so it removes the item at the position the row
            // shows now; removing the last row brings back the placeholder.
            holder.cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(getItem(position));
                    checkEmpty();
                }
            });
            return convertView;

        }

    }
}
