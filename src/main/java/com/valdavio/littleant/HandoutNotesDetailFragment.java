/*
 * Lists the handouts for one video id in a pull-to-refresh grid, fetched page by page through the
 * RequestFragment base. onCreateContentView inflates the layout and keeps the grid and refresh
 * views, which the base obtains through onCreateAbsListView and onCreatePullToRefreshView.
 * onActivityPrepared then attaches the adapter and asks for the first page, and the base calls
 * requestData for each page. Tapping a cell opens that handout among all loaded ones, while the
 * red and blue markers on a cell open only the note images of one type.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HandoutNotesDetailFragment extends RequestFragment<HandOut>
        implements AdapterView.OnItemClickListener {
    /**
     * Video id sent with every page request.
     */
    private String mVid;
    /**
     * Whose handouts are fetched; null or 0 means the logged-in user, resolved on the first
     * request.
     */
    private Long studentId;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private RefreshGridView mGridView;
    private HandoutNotesAdpater mAdapter;

    public HandoutNotesDetailFragment(String mVid) {
        super();
        this.mVid = mVid;
    }

    public HandoutNotesDetailFragment(String mVid, Long studentId) {
        super();
        this.mVid = mVid;
        this.studentId = studentId;
    }


    @Override
    protected View onCreateAbsListView() {
        return mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new HandoutNotesAdpater();
        mGridView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<HandOut, QXResponse<List<HandOut>>> request, Pagination pagination) {
        // Once resolved, the stored id is reused for later pages. It is sent as a decimal string,
        // so 42L becomes "42".
        if (studentId == null || studentId == 0) {
            studentId = App.getInstance(getActivity()).getLoginUsers().getColUid();
        }
        WebService.getInsance(getActivity()).getHandOutsByVidAndUid(request,mVid,studentId+"",pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The views found here are the ones handed to the base class by the two onCreate...View
        // methods above.
        View view = inflater.inflate(com.valdavio.littleant.parent.R.layout.layout_refresh_gridview, null);
        mPullToRefreshView = (ExSwipeRefreshLayout) view.findViewById(com.valdavio.littleant.parent.R.id.pull_to_refresh);
        mGridView = (RefreshGridView) view.findViewById(com.valdavio.littleant.parent.R.id.refresh_grid_view);
        mGridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the full loaded list and the tapped handout to NotesPhotoFragment, together with
        // true.
        startFragment(new NotesPhotoFragment(mAdapter.getDatas(), mAdapter.getDatas().get(position),true));
    }

    private class HandoutNotesAdpater extends EXBaseAdapter<HandOut> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are inflated and injected once per new row, and the delete icon is hidden only
            // at that point; recycled rows stay hidden because nothing here shows it again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.parent.R.layout.holder_note_detail, parent, false);
                ViewHolder holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                holder.image_delete.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final HandOut handOut = getItem(position);
            // Marker visibility is only set from the notes when the handout has notes; with no notes
            // both markers are hidden.
            if (handOut.getNotes() != null && handOut.getNotes().size() != 0) {
                if (handOut.hasKongBai()) {
                    holder.blueImage.setVisibility(View.VISIBLE);
                } else {
                    holder.blueImage.setVisibility(View.GONE);
                }
                if (handOut.hasDangqian()) {
                    holder.redImage.setVisibility(View.VISIBLE);
                } else {
                    holder.redImage.setVisibility(View.GONE);
                }
            } else {
                holder.blueImage.setVisibility(View.GONE);
                holder.redImage.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind so a recycled row always acts on its current
            // handout. A hidden marker keeps its listener but gets no taps.
            holder.redImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the paths of notes with type 1 in note order, and the first becomes
                    // the opening image. For note types [0, 1, 1] the second and third paths are
                    // collected and the second opens first.
                    List<String> dangqianUrls = new ArrayList<String>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 1) {
                            dangqianUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }
                    startFragment(new NotesPhotoFragment(dangqianUrls, dangqianUrls.get(0)) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "当前疑问";
                        }
                    });
                }
            });
            holder.blueImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the red marker, but for notes of type 0.
                    List<String> kongbaiUrls = new ArrayList<String>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 0) {
                            kongbaiUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }
                    startFragment(new NotesPhotoFragment(kongbaiUrls, kongbaiUrls.get(0)) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "当前笔记";
                        }
                    });
                }
            });
            // Date.toLocaleString formats the push time, so the text follows the device locale.
            holder.tv_time.setText(new Date(handOut.getPushTime().getTime()).toLocaleString());
            // Loads the handout's own image from its path through the app-wide BitmapUtils.
            App.getInstance(UiUtils.getContext()).getBitmapUtils().display(holder.image, handOut.getPath());
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(com.valdavio.littleant.parent.R.id.blueImage)
            private ImageView blueImage;
            @ViewInject(com.valdavio.littleant.parent.R.id.redImage)
            private ImageView redImage;
            @ViewInject(touchvg.core.R.id.image)
            private ImageView image;
            @ViewInject(com.valdavio.littleant.parent.R.id.tv_time)
            private TextView tv_time;
            @ViewInject(com.valdavio.littleant.parent.R.id.image_delete)
            private ImageView image_delete;
        }
    }
}
