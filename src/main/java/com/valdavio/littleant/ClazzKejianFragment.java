/*
 * Lists teaching-schedule entries handed in as "id#title" strings and, when one is tapped, fetches
 * its materials, showing them in a second list or showing an empty layout if none come back. The
 * selected id lives in schechId and scheduleId, and paging state lives in mPagination, which each
 * response's pager replaces. A scroll listener appends the next page when scrolling stops at the
 * end of the resource list. back() swaps the schedule list back in. Tapping a material passes it
 * to onStartPath, which is empty here.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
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

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.ArrayList;
import java.util.List;

public class ClazzKejianFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView lv_teachplan;
    private ListView lv_resource;
    private RelativeLayout emptyLayout;
    private TextView mFooter;
    /**
     * The scroll listener reads and advances its page number, and each response with a pager
     * replaces the whole object.
     */
    protected Pagination mPagination = new Pagination(20);
    private TeachScheduleAdapter teachScheduleAdapter;
    private ResourceAdapter resourceAdapter;
    /**
     * Id of the selected schedule entry; the empty string means the schedule list is showing.
     * back() resets it, and init() uses it to choose which list to show.
     */
    private String schechId = "";
    /**
     * Set together with schechId on each selection but never cleared; only the scroll listener
     * reads it, as the id for next-page requests.
     */
    private String scheduleId;

    /**
     * Each string is expected as "id#title"; the text before the first '#' is sent to the server
     * as the id, and the text after it is the shown title.
     */
    public ClazzKejianFragment(List<String> scheduleData) {
        this.scheduleData = scheduleData;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's argument, which may
     * be null, replaces this empty list.
     */
    private List<String> scheduleData = new ArrayList<String>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.clazz_kejian_layout, container, false);
        lv_teachplan = (ListView) view.findViewById(R.id.listview_teachplan);
        lv_resource = (ListView) view.findViewById(R.id.listview_resource);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        // Inflated with lv_resource only for layout parameters and not attached; addFooterView
        // below attaches it.
        mFooter = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.footer, lv_resource, false);
        mFooter.setVisibility(View.GONE);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
        mFooter.setPadding(0, padding, 0, padding);
        mFooter.setText(R.string.click_load_more);
        // Passing false makes the footer unselectable, so only real material rows reach
        // onItemClick. Adding a footer also makes the list wrap its adapter, so the scroll
        // listener's counts include this footer row.
        lv_resource.addFooterView(mFooter, null, false);
        lv_teachplan.setOnItemClickListener(this);
        lv_resource.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Created here rather than in onCreateContentView because init(), called next, fills it
        // right away.
        teachScheduleAdapter = new TeachScheduleAdapter();
        lv_teachplan.setAdapter(teachScheduleAdapter);
        // Only the resource list pages; the schedule list is filled in full from scheduleData.
        lv_resource.setOnScrollListener(new MyScorollListener());
        init();
    }

    @Override
    public boolean back() {
        // Consumes the back press while materials or the empty layout are showing, and clears
        // schechId so a later init() shows the schedule list again. The old resource adapter stays
        // until the next selection replaces it.
        if (lv_resource.getVisibility() == View.VISIBLE || emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.setVisibility(View.GONE);
            schechId = "";
            lv_resource.setVisibility(View.GONE);
            lv_teachplan.setVisibility(View.VISIBLE);
            return true;
        }
        return super.back();
    }

    private void init() {
        // Null or empty schedule data leaves the schedule list empty without error.
        if (scheduleData != null && scheduleData.size() != 0) {
            teachScheduleAdapter.addAll(scheduleData);
        }
        if (schechId != null) {
            if (!schechId.equals("")) {
                // The schedule list is hidden before the request, so the loading dialog covers a
                // blank area until the response decides between the resource list and the empty
                // layout.
                lv_teachplan.setVisibility(View.GONE);
                {
                    WebService.getInsance(getActivity()).getMaterialsBySheduleId(new ObjectRequest<Material, QXResponse<List<Material>>>() {
                        @Override
                        public void onResponse(QXResponse<List<Material>> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            // A null or empty result shows the empty layout; a non-empty one gets
                            // a fresh ResourceAdapter, so materials from an earlier selection
                            // never mix with the new ones.
                            if (response.getResult() != null) {
                                if (response.getResult().size() != 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    lv_teachplan.setVisibility(View.GONE);
                                    lv_resource.setVisibility(View.VISIBLE);
                                    resourceAdapter = new ResourceAdapter();
                                    lv_resource.setAdapter(resourceAdapter);
                                    resourceAdapter.addAll(response.getResult());
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    lv_teachplan.setVisibility(View.GONE);
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                lv_teachplan.setVisibility(View.GONE);
                            }
                            // Without a pager, a page count of -1 makes the scroll listener's
                            // pageNo < pageCount test fail for any page number of zero or more, so
                            // no further page is requested.
                            if (response.getPager() != null) {
                                mPagination = response.getPager();
                            } else {
                                mPagination.setPageCount(-1);
                            }
                            // The footer appears only when the server reports pages beyond the
                            // current one, for example pageCount 3 with pageNo 1.
                            if (response.getPager() != null && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                                mFooter.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                        }

                        // The loading dialog opens when the request starts, and both the response
                        // and error callbacks close it.
                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }
                    }, "" + schechId, "1");
                }
            } else {
                lv_teachplan.setVisibility(View.VISIBLE);
                lv_resource.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private boolean isOfficeType(String type) {
        // Type is judged only by the end of the lower-cased string, so "Notes.PDF" matches but
        // "notes.pdf?v=2" does not. toLowerCase uses the default locale, which the lint
        // suppression acknowledges.
        type = type.toLowerCase();
        return type.endsWith("pdf") || type.endsWith("doc");
    }

    @SuppressLint("DefaultLocale")
    private boolean isPPtType(String type) {
        type = type.toLowerCase();
        // Both suffixes are needed, because "pptx" does not end with "ppt".
        return type.endsWith("ppt") || type.endsWith("pptx");
    }

    @SuppressLint("DefaultLocale")
    private boolean isVideoType(String type) {
        type = type.toLowerCase();
        return type.endsWith("mp4")
                || type.endsWith("flv");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (parent == lv_teachplan) {
            // Only the part before the first '#' is kept; an entry with no '#' is used whole as
            // the id.
            scheduleId = teachScheduleAdapter.getItem(position).split("#")[0];
            schechId = teachScheduleAdapter.getItem(position).split("#")[0];
            // Makes the same request as init(), except that this response also hides the footer
            // when no further page exists.
            WebService.getInsance(getActivity()).getMaterialsBySheduleId(new ObjectRequest<Material, QXResponse<List<Material>>>() {
                @Override
                public void onResponse(QXResponse<List<Material>> response) {
                    super.onResponse(response);
                    dismissLoadingDialog();
                    if (response.getResult() != null) {
                        if (response.getResult().size() != 0) {
                            emptyLayout.setVisibility(View.GONE);
                            lv_teachplan.setVisibility(View.GONE);
                            lv_resource.setVisibility(View.VISIBLE);
                            resourceAdapter = new ResourceAdapter();
                            lv_resource.setAdapter(resourceAdapter);
                            resourceAdapter.addAll(response.getResult());
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            lv_teachplan.setVisibility(View.GONE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        lv_teachplan.setVisibility(View.GONE);
                    }
                    if (response.getPager() != null) {
                        mPagination = response.getPager();
                    } else {
                        mPagination.setPageCount(-1);
                    }
                    if (response.getPager() != null && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                        mFooter.setVisibility(View.VISIBLE);
                    } else {
                        mFooter.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoadingDialog();
                }

                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoadingDialog();
                }
            }, "" + teachScheduleAdapter.getItem(position).split("#")[0], "1");
        } else if (parent == lv_resource) {
            Material item = resourceAdapter.getItem(position);
            onStartPath(item);
        }
    }

    /**
     * 这个方法由fragment的外层来实现
     */
    public void onStartPath(Material item) {

    }

    /**
     * Each row shows the text after the first '#'. String.split drops trailing empty strings, so
     * "12#Week 1" shows "Week 1", "12#a#b" shows "a", and "12#" becomes ["12"] and shows "...".
     */
    public class TeachScheduleAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are built and given a holder only on first use; recycled rows reuse the
            // holder, so the date field is hidden once, here.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String[] clazzInfos = getItem(position).split("#");
            if (clazzInfos.length > 1) {
                holder.title.setText(clazzInfos[1]);
            } else {
                holder.title.setText("...");
            }
            holder.image.setImageResource(R.drawable.icon_teach_plan);
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private TextView date;
        }
    }

    /**
     * Shows each material's name, with a video icon when its path ends in mp4 or flv and the
     * homework icon otherwise.
     */
    private class ResourceAdapter extends EXBaseAdapter<Material> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Material material = getItem(position);
            Material duel = material;
            holder.title.setText(duel.getName());
            if (isVideoType(duel.getPath())) {
                holder.image.setImageResource(R.drawable.icon_video_class_white);
            } else {
                holder.image.setImageResource(R.drawable.icon_homework);
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private TextView date;
        }
    }

    /**
     * Loads the next page of materials when scrolling stops on the list's last row. Because of the
     * wrapped adapter, that row is the footer.
     */
    private class MyScorollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer, so this count is never zero once the footer is added;
            // the test matters only for the adapter wrapper itself.
            if (scrollState == SCROLL_STATE_IDLE && view.getAdapter().getCount() != 0) {
                if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1 && mPagination != null) {
                    // A first page with a page count of 0 only resets the page number to 1 and
                    // sends no request.
                    if (mPagination.getPageNo() == 1 && mPagination.getPageCount() == 0) {
                        mFooter.setText(R.string.click_load_more);
                        mPagination.setPageNo(1);
                    } else if (mPagination.getPageNo() < mPagination.getPageCount()) {
                        mFooter.setText(R.string.click_load_more);
                        // The page number goes up before the request so the request sends the new
                        // value, for example 1 to 2 when pageCount is 3. The error callback lowers
                        // it again so the next idle scroll retries the same page.
                        mPagination.setPageNo(mPagination.getPageNo() + 1);
                        WebService.getInsance(getActivity()).getMaterialsBySheduleId(new ObjectRequest<Material, QXResponse<List<Material>>>() {
                            @Override
                            public void onRequestStart() {
                                super.onRequestStart();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                mPagination.setPageNo(mPagination.getPageNo() - 1);
                            }

                            @Override
                            public void onResponse(QXResponse<List<Material>> response) {
                                super.onResponse(response);
                                if (response.getResult() != null) {
                                    // Results are appended to the existing adapter rather than
                                    // replacing it, unlike the first-page load.
                                    resourceAdapter.addAll(response.getResult());
                                }
                                if (response.getPager() != null) {
                                    mPagination = response.getPager();
                                } else {
                                    mPagination.setPageCount(-1);
                                }
                                if (response.getPager() != null && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                                    mFooter.setVisibility(View.VISIBLE);
                                } else {
                                    mFooter.setVisibility(View.GONE);
                                }
                            }
                        }, "" + scheduleId, "" + mPagination.getPageNo());

                    } else {
                        // Reached when the page number has reached or passed the page count,
                        // including the -1 set when a response had no pager.
                        mFooter.setText(R.string.no_more_content);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

}
