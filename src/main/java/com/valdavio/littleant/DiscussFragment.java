/*
 * Lists the logged-in user's discussion talks in a pull-to-refresh list, with a floating action
 * menu for creating a talk or a talk group. The RequestFragment base loads the data through
 * requestData, and onActivityPrepared creates the adapter once and asks for the first page. A long
 * press enters delete mode, hides the menu and checks the pressed talk. In delete mode taps toggle
 * entries in mChechedSubjects, the adapter draws its check boxes from that map, deleteItem selects
 * all, clears or deletes, and back leaves the mode and refreshes. Outside delete mode a tap opens
 * the talk's web page in DiscussWebFragment, which during class adds a button that sends the
 * page's url over ClazzConnection.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Talk;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscussFragment extends RequestFragment<Talk> implements AdapterView.OnItemClickListener, OnFloatingActionMenuSelectedListener, AdapterView.OnItemLongClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private RefreshListView mListView;
    private DiscussItemAdapter mAdapter;
    private RelativeLayout mMenuContainer;
    /**
     * Selected talks keyed by id, in the order they were selected; a repeated id replaces the
     * earlier entry. getView reads it for the check boxes, and deleteItem reads it to build the
     * delete requests.
     */
    private Map<Long, Talk> mChechedSubjects = new LinkedHashMap<Long, Talk>();
    private FloatingActionMenu floatingActionMenu;
    private FadingBackgroundView fadingBackgroundView;
    private FloatingActionToggleButton toggleButton;

    /**
     * Returns the live map, so a caller's changes affect what the list shows and what gets
     * deleted.
     */
    public Map<Long, Talk> getmChechedSubjects() {
        return mChechedSubjects;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        // Null until onCreateContentView has run.
        return mPullToRefreshView;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_discuss_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (RefreshListView) rootView.findViewById(R.id.list_view);
        mMenuContainer = (RelativeLayout) rootView.findViewById(R.id.menu_container);

        // Shown on creation; delete mode hides it and back shows it again.
        mMenuContainer.setVisibility(View.VISIBLE);
        floatingActionMenu = (FloatingActionMenu) rootView.findViewById(R.id.fam);

        fadingBackgroundView = (FadingBackgroundView) rootView.findViewById(R.id.fading);
        toggleButton = (FloatingActionToggleButton) rootView.findViewById(R.id.fab_toggle);
        floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
        floatingActionMenu.setOnFloatingActionMenuSelectedListener(this);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatingActionMenu.getLayoutParams();

        // Class mode 1 places the menu with a dp_80_100 bottom margin and a dp_5 right margin; any
        // other mode uses dp_10 for both.
        if (App.getInstance(getActivity()).getClassMode() == 1) {

            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_80_100);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_5);

        }else {
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        floatingActionMenu.setLayoutParams(layoutParams);

        return rootView;
    }

    public void clearCheckData() {
        mChechedSubjects.clear();
        // Redraw so every check box goes back to unchecked.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // During class the long press is consumed without entering delete mode.
        if (App.getInstance(getActivity()).isInclass()) {
            return true;
        }

        // Already in delete mode, so a second long press changes nothing.
        if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
            return true;
        }
        mMenuContainer.setVisibility(View.GONE);

        deleteBaseInterface.deleteStatus(DeleteBaseInterface.DELETE_DELETE_STATUS);
        // The pressed talk starts out selected.
        mChechedSubjects.put(mAdapter.getItem(position).getId(), mAdapter.getItem(position));
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    protected void requestData(final ObjectRequest request, Pagination pagination) {
        // The logged-in user's uid is sent as a string.
        WebService.getInsance(getActivity()).getUserTalks(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }

    @Override
    public boolean back() {

        // In delete mode, back switches to normal mode, restores the menu, drops the selection and
        // reloads the list, and returns true so the press goes no further.
        if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
            deleteBaseInterface.deleteStatus(DeleteBaseInterface.DELETE_NORMAL_STATUS);

            mMenuContainer.setVisibility(View.VISIBLE);

            mChechedSubjects.clear();
            mAdapter.notifyDataSetChanged();
            mPullToRefreshView.autoRefresh();
            return true;
        } else {
            return super.back();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A status of 0 is handled like the normal status and opens the talk; any other status
        // toggles the selection.
        if (getDeleteStatus() != 0 && getDeleteStatus() != DeleteBaseInterface.DELETE_NORMAL_STATUS) {

            Talk mat = mAdapter.getItem(position);
            // Tapping a selected talk removes it from the map, and tapping an unselected one adds
            // it.
            if (mChechedSubjects.containsKey(mat.getId())) {
                mChechedSubjects.remove(mat.getId());
            } else {
                mChechedSubjects.put(mat.getId(), mat);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Talk item = mAdapter.getItem(position);

            Users loginUser = App.getInstance(getActivity()).getLoginUsers();
            // For example, talk id 42 and uid 7 give PHONE_SERVICE_ROOT + "/talk/show/42/7".
            String url = App.PHONE_SERVICE_ROOT + "/talk/show/" + item.getId() + "/" + loginUser.getColUid();
            // During class the page is added as content; otherwise it is started as a new
            // fragment.
            if (App.getInstance(getActivity()).isInclass()) {
                addContentFragment(new DiscussWebFragment(url, App.getInstance(getActivity()).isInclass()));
            } else {
                startFragment(new DiscussWebFragment(url, App.getInstance(getActivity()).isInclass()));
            }
        }
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        // The adapter is created only on the first call, and that call also turns on refresh and
        // requests the first page; later calls only redraw.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new DiscussItemAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFloatingActionMenuSelected(FloatingActionButton fab) {
        // Pressing the toggle button itself does nothing here; any other button closes the menu
        // before acting.
        if (fab.getId() != R.id.fab_toggle) {
            toggleButton.toggleOff();
            if (fab.getId() == R.id.add_discuss) {
                // The anonymous subclass reloads this list when the creation screen is destroyed,
                // so a new talk shows up.
                startFragment(new CreateDiscussFragment() {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        DiscussFragment.this.autoRefreshData();
                    }
                });
            }

            if (fab.getId() == R.id.add_group) {
                startFragment(new CreateDiscussGroupFragment() {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        DiscussFragment.this.autoRefreshData();
                    }
                });
            }
        }
    }

    @Override
    protected void deleteItem(int type) {
        // 3: select all, 4: clear selection, 6: delete the selected talks
        if (type == DeleteBaseInterface.DELETE_ALL) {
            // Selects every talk currently loaded in the adapter.
            List<Talk> datas = mAdapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                mChechedSubjects.put(datas.get(i).getId(), datas.get(i));
            }
        } else if (type == DeleteBaseInterface.DELETE_NOT_ALL) {
            mChechedSubjects.clear();
        } else if (type == DeleteBaseInterface.DELETE_DELETE) {
            // With nothing selected a toast is shown and the method returns before any request or
            // redraw.
            if (mChechedSubjects.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("您还没有选择!");
                return;
            }
            // Copied into a list so each request's callbacks can find their talk by index.
            final ArrayList<Talk> talks = new ArrayList<Talk>();
            for (Map.Entry<Long, Talk> entries : mChechedSubjects.entrySet()) {
                talks.add(entries.getValue());
            }

            // One delTalk request is sent per selected talk. The callbacks for the last index
            // (index 2 when three talks are selected) clear the selection, close the loading
            // dialog and redraw.
            for (int i = 0; i < talks.size(); i++) {

                final int finalI = i;
                WebService.getInsance(getActivity()).delTalk(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                        if (finalI == talks.size() - 1) {
                            mChechedSubjects.clear();
                            dismissLoadingDialog();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        // Only a true result removes the talk from the adapter; a false result
                        // leaves it listed.
                        if (response.getResult()) {
                            mAdapter.remove(talks.get(finalI));
                        }
                        if (finalI == talks.size() - 1) {
                            mChechedSubjects.clear();
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show("删除成功!");
                            mAdapter.notifyDataSetChanged();
                            // When no talks remain, back() leaves delete mode and reloads.
                            if (mAdapter.getDatas().size() == 0) {
                                back();
                            }
                        }
                    }

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        // Each request shows the loading dialog as it starts.
                        showLoadingDialog();
                    }
                }, App.getInstance(getActivity()).getIdent(), "" + talks.get(finalI).getId());

            }
        }
        // Redraws after select all, clear, or sending the deletes, so the check boxes match the
        // map.
        mAdapter.notifyDataSetChanged();

    }

    private class DiscussItemAdapter extends EXBaseAdapter<Talk> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is built once per inflated row and then reused through the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_teach_discuss_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.content_line = convertView.findViewById(R.id.content_line);
                holder.view_head = convertView.findViewById(R.id.view_head);
                holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.arrow = (ImageView) convertView.findViewById(R.id.im_arrow);
                holder.im_type = (ImageView) convertView.findViewById(R.id.im_class);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Talk talks = getItem(position);
            // Delete mode shows the check box in place of the arrow.
            if (getDeleteStatus() == DeleteBaseInterface.DELETE_DELETE_STATUS) {
                holder.check.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.check.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            holder.title.setText(talks.getTitle());

            holder.check.setChecked(mChechedSubjects.containsKey(talks.getId()));
            List<Talk> children = talks.getChildren();


            // A talk with no children gets the single icon; a talk with one or more children gets
            // the group icon.
            if (children == null || children.size() == 0) {
                holder.im_type.setImageResource(R.drawable.icon_discuss_single);
            } else {
                holder.im_type.setImageResource(R.drawable.icon_discuss_group);
            }

            // The row shows the creation time as HH:mm, and the date line uses
            // DateUtil.formatPretty.
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            holder.tv_time.setText(f.format(talks.getCreateTime()));

            holder.date.setText(DateUtil.formatPretty(talks.getCreateTime(), false));

            // Rows are grouped by formatted date. When a row's date matches the previous row's,
            // its date and image are hidden and a connecting line is shown. Only row 0 shows
            // view_head.
            if (position > 0) {
                Talk proItem = getItem(position - 1);
                Talk afItem = getItem(position);

                String proTime = DateUtil.formatPretty(proItem.getCreateTime(), false);
                String afTime = DateUtil.formatPretty(afItem.getCreateTime(), false);

                if (afTime.equals(proTime)) {
                    holder.view_head.setVisibility(View.GONE);
                    hideToSame(holder);
                } else {
                    holder.view_head.setVisibility(View.GONE);
                    showToDiff(holder);
                }
            } else {
                holder.view_head.setVisibility(View.VISIBLE);
                showToDiff(holder);
            }

            return convertView;
        }

        private void hideToSame(ViewHolder holder) {
            // Every visibility and the margin are set in both branches because recycled rows keep
            // whatever the last use set.
            holder.date.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.content_line.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            lp.topMargin = 0;
            holder.rl_content.setLayoutParams(lp);
        }

        private void showToDiff(ViewHolder holder) {
            holder.content_line.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            // Puts back the top margin that hideToSame sets to 0.
            lp.topMargin = App.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);

            holder.rl_content.setLayoutParams(lp);
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
            private CheckBox check;
            private View content_line;
            private View view_head;
            private RelativeLayout rl_content;
            private TextView tv_time;
            private ImageView arrow, im_type;
        }
    }

    /**
     * Shows the talk page. During class the web content is wrapped in a container with a push
     * button, and the action bar is hidden.
     */
    private class DiscussWebFragment extends WebViewFragment implements View.OnClickListener {
        private View push;
        private boolean mInclass;

        public DiscussWebFragment(String url, boolean inclass) {
            super(url);
            mInclass = inclass;
        }

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            View view;
            if (mInclass) {
                ViewGroup group = (ViewGroup) inflater.inflate(R.layout.taolun_container, container, false);
                view = group;
                push = group.findViewById(R.id.push_talk_to_student);
                push.setOnClickListener(this);
                ViewGroup root = (ViewGroup) super.onCreateContentView(inflater, container);
                // Inserted at index 0, so the web content is drawn before the push button and sits
                // beneath it.
                group.addView(root, 0);
            } else {
                view = super.onCreateContentView(inflater, container);
            }
            return view;
        }

        @Override
        protected boolean hasActionBar() {
            return !mInclass;
        }

        @Override
        public void onClick(View v) {
            if (v == push) {
                // Sends a "pushUrl" message carrying the page's mUrl under the key "url".
                JsonProtocol jsonProtocol = new JsonProtocol("pushUrl");
                jsonProtocol.put("url", mUrl);
                ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
            }
        }
    }
}
