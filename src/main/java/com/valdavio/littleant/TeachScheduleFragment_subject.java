/*
 * Lists a user's teaching plans and offers a floating action menu for creating a new one. Each
 * list item is a plain string in which the text before the first '#' is an id and the text after
 * it is the title shown. The base request fragment asks requestData for the items. Here the whole
 * list comes from a single service call keyed by the user id. The user id is stored in the
 * fragment arguments as well as in a field, so it can be read back if the fragment is rebuilt
 * through its no-argument constructor. Picking the create button opens the plan-creation screen,
 * and closing that screen refreshes this list.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class TeachScheduleFragment_subject extends RequestFragment<String> implements AdapterView.OnItemClickListener, OnFloatingActionMenuSelectedListener {
    private TeachScheduleAdapter mAdapter;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private FadingBackgroundView fadingBackgroundView;
    private FloatingActionMenu floatingActionMenu;
    private FloatingActionToggleButton toggleButton;
    private RelativeLayout mMenuContainer;
    /**
     * Id whose teaching plans are requested; stays 0 when the fragment is built through the
     * no-argument constructor with no arguments.
     */
    private long mRequestUserId;

    public TeachScheduleFragment_subject() {
    }

    /**
     * Writes the id into the arguments bundle so that onCreate can restore it after the platform
     * recreates the fragment through the no-argument constructor.
     */
    public TeachScheduleFragment_subject(long requestUserId) {
        mRequestUserId = requestUserId;
        Bundle args = new Bundle();
        args.putLong("mRequestUserId", requestUserId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers that replace the arguments with their own bundle keep the id given above.
        if (getArguments() != null) {
            // The current field value is the fallback when the key is absent.
            mRequestUserId = getArguments().getLong("mRequestUserId", mRequestUserId);
        }
    }


    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup convertView =
                (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_homowork_layout_teacher, container,
                        false);

        mPullToRefreshView = (ExSwipeRefreshLayout) convertView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) convertView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);


        // The floating menu sits in this container, which this screen makes visible.
        mMenuContainer = (RelativeLayout) convertView.findViewById(R.id.menu_container);
        mMenuContainer.setVisibility(View.VISIBLE);


        floatingActionMenu = (FloatingActionMenu) convertView.findViewById(R.id.fam);
        fadingBackgroundView = (FadingBackgroundView) convertView.findViewById(R.id.fading);
        toggleButton = (FloatingActionToggleButton) convertView.findViewById(R.id.fab_toggle);
        // The menu is linked to the fading view and reports button choices to
        // onFloatingActionMenuSelected on this fragment.
        floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
        floatingActionMenu.setOnFloatingActionMenuSelectedListener(this);


        return convertView;
    }


    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }


    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        // Each call creates a fresh adapter, so any earlier items are dropped and the first load
        // is requested again.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new TeachScheduleAdapter();
        mListView.setAdapter(mAdapter);

        requestFirstData();
    }


    public String getTitle(Context context) {
        return ResUtils.getString(R.string.my_teaching_plan);
    }


    @Override
    protected void requestData(ObjectRequest<String, QXResponse<List<String>>> requestListener, Pagination pagination) {
        // The pagination is not passed on; the whole list arrives from this one call.
        WebService.getInsance(getActivity()).getTeachScheduleByIdent(requestListener, mRequestUserId + "");
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        String cid = mAdapter.getItem(arg2).split("#")[0];
    }


    /**
     * Needs onActivityPrepared to have run first, because mAdapter is assigned only there; the
     * flag is handed straight to the adapter's add.
     */
    public void addTeachSchedule(String teachSchedule, boolean first) {
        mAdapter.add(teachSchedule, first);
    }


    /**
     * Same precondition as addTeachSchedule: the adapter exists only after onActivityPrepared.
     */
    public String getItem(int position) {
        return mAdapter.getItem(position);
    }


    @Override
    public void onFloatingActionMenuSelected(FloatingActionButton fab) {
        // A click on the toggle itself is ignored; any other button first collapses the menu, then
        // acts by its id.
        if (fab.getId() != R.id.fab_toggle) {
            toggleButton.toggleOff();
            switch (fab.getId()) {
                case R.id.add_jiaoxuejindu:
                    // The anonymous subclass hooks finish so that leaving the creation screen
                    // triggers a refresh of this list.
                    startFragment(new CreateTeacherScheduleFragment() {
                        @Override
                        public void finish() {
                            super.finish();
                            autoRefreshData();
                        }
                    });
                    break;

            }

        }
    }


    @Override
    protected boolean hasFooterView() {
        return false;
    }


    private class TeachScheduleAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given; the holder kept in the tag is
            // reused afterwards.
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent,
                                false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final String clazz = getItem(position);
            // The title is the second '#'-separated part: "12#Math" shows "Math", and "a#b#c"
            // shows "b". "12" and "12#" show an empty title, because split drops trailing empty
            // strings and leaves one element.
            if (clazz.split("#").length >= 2) {
                holder.title.setText(clazz.split("#")[1]);
            } else {
                holder.title.setText("");
            }
            holder.image.setImageResource(R.drawable.icon_teach_plan);
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
        }

    }

}
