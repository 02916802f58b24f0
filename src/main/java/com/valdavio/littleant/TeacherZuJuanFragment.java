/*
 * Lists the current user's exam papers one page at a time, with pull-to-refresh and paging
 * provided by RequestFragment. isSelect switches between two modes. In browse mode, returned here,
 * a create entry is shown and tapping a row opens that paper. In select mode, a subclass returning
 * true hides the create entry and adds a confirm button. Rows then show a checkbox and a view
 * link, and a single chosen paper is kept in mChechedSubjects. Confirming returns that paper under
 * the key "shijuan". Every child screen opened from here reloads this list when it is destroyed.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组卷页面
 */
public class TeacherZuJuanFragment extends RequestFragment<ExmPaper> implements AdapterView.OnItemClickListener {


    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private LinearLayout zujuan;
    private ZuJuanAdapter mAdapter;

    private ImageView zujuanImage;

    /**
     * Gives the base class the list it pages data into.
     */
    @Override
    protected View onCreateAbsListView() {
        return this.mListView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates through the container's context and leaves attaching the view to the host.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ex_zujuan_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        zujuan = (LinearLayout) rootView.findViewById(R.id.zujuan);

        zujuanImage = (ImageView) rootView.findViewById(R.id.zujuanImage);
        zujuanImage.setImageResource(R.drawable.icon_zujuan_new);

        // Clicks on the create entry are routed to onClick below. That method also handles the
        // confirm button and passes any other click on to the base class.
        zujuan.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    public void onClick(View v) {
        if (v == zujuan) {
            // The anonymous subclass refreshes this list when the create screen is destroyed, so a
            // newly made paper appears.
            startFragment(new TeacherMakeShiJuanFragment() {

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    TeacherZuJuanFragment.this.autoRefreshData();
                }
            });
        } else if (v == getRightText()) {
            // Confirm does nothing when no paper is selected.
            if(mChechedSubjects.size()>0){
                final Bundle bundle = new Bundle();

                // 取最后选中的试卷
                ExmPaper exmPaper = null;
                // The loop keeps the last entry in insertion order. Because onItemClick clears the
                // map before each put, the map normally holds just one paper.
                for(Map.Entry<Long, ExmPaper> entries : mChechedSubjects.entrySet()){
                    exmPaper = entries.getValue();
                }

                if(exmPaper!=null){
                    bundle.putSerializable("shijuan",exmPaper);
                    // The chosen paper is returned to the caller as a Serializable under
                    // "shijuan".
                    finishForResult(bundle);
                }
            }

        } else {
            super.onClick(v);
        }
    }


    @Override
    protected void requestData(ObjectRequest<ExmPaper, QXResponse<List<ExmPaper>>> request, Pagination pagination) {
        // The page number is sent as a string (page 2 becomes "2"), together with the app's ident
        // for the current user.
        WebService.getInsance(getActivity()).getUserExmPapers(request,App.getInstance(getActivity()).getIdent(),""+pagination.getPageNo());
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Select mode replaces the right-hand logo with a confirm text button and hides the create
        // entry.
        if (isSelect()) {
            getRightLogo().setVisibility(View.GONE);
            setRightText(getString(R.string.sure));
            getRightText().setOnClickListener(this);
            zujuan.setVisibility(View.GONE);
        } else {
            zujuan.setVisibility(View.VISIBLE);
        }
        // Only the first preparation creates the adapter and requests page one. Later preparations
        // just redraw the adapter that already exists.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new ZuJuanAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subclasses override this to return true and turn on select mode.
     */
    protected boolean isSelect() {
        return false;
    }

    private class ZuJuanAdapter extends EXBaseAdapter<ExmPaper> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_zujuan_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.chakanZujuan = (TextView) convertView.findViewById(R.id.chakanZujuan);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                // Every row hides the date view.
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (TeacherZuJuanFragment.this.isSelect()) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            final ExmPaper exmPaper = getItem(position);
            holder.title.setText(exmPaper.getTitle());
            // The view link appears only in select mode, because there a row tap selects the paper
            // instead of opening it.
            if (TeacherZuJuanFragment.this.isSelect()) {
                holder.chakanZujuan.setVisibility(View.VISIBLE);
            } else {
                holder.chakanZujuan.setVisibility(View.GONE);
            }
            // The listener is set again on every bind so that the captured exmPaper matches the
            // row's current item and not a recycled one.
            holder.chakanZujuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeacherZuJuanFragment.this.startFragment(new TeacherZuJuanItemFragment(exmPaper){
                        @Override
                        public void onDestroy() {
                            super.onDestroy();
                            TeacherZuJuanFragment.this.autoRefreshData();
                        }
                    });
                }
            });
            // The checked state is recomputed from the selection map on every bind, so a recycled
            // row does not carry over an old check.
            holder.check.setChecked(TeacherZuJuanFragment.this.mChechedSubjects.containsKey(exmPaper.getId()));
            holder.image.setImageResource(R.drawable.icon_zujuan);
            return convertView;
        }

        private class ViewHolder {
            private CheckBox check;
            private TextView title;
            private TextView date;
            private TextView chakanZujuan;
            private ImageView image;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isSelect()) {
            // In browse mode the detail screen refreshes this list when it closes, the same way
            // the create screen does.
            startFragment(new TeacherZuJuanItemFragment(mAdapter.getItem(position)){
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    TeacherZuJuanFragment.this.autoRefreshData();
                }
            });
        } else {
            // 单选：先清空再选中当前项
            mChechedSubjects.clear();
            // Single selection: after the clear, the map holds only this paper's id. Tapping paper
            // 5 and then paper 9 leaves the map as {9}.
            ExmPaper mat = mAdapter.getItem(position);
            mChechedSubjects.put(mat.getId(), mat);
            // Redraws the rows so only the newly chosen row appears checked.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selected papers keyed by id. A LinkedHashMap keeps insertion order, which is what the
     * confirm loop uses to pick the last entry.
     */
    private Map<Long, ExmPaper> mChechedSubjects = new LinkedHashMap<>();
}
