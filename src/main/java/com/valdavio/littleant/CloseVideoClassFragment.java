/*
 * Shows a grid of live video classes fetched for the logged-in user and lets that user close one
 * after confirming in a dialog. Loading and paging run through RequestFragment: this class gives
 * it the grid and refresh views and fills requestData with the user's id and the pagination it
 * receives. Each resume starts an automatic refresh. A successful close clears the grid and
 * triggers another refresh. When the activity is prepared, the fragment also clears the app's
 * statistics and sends a broadcast with status "video".
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.ViewUtils;

import java.sql.Timestamp;
import java.util.List;

/**
 * The base class gets its views through the two onCreate hooks and its data through requestData.
 * Those views are only set once onCreateContentView has run.
 */
public class CloseVideoClassFragment extends RequestFragment<LiveInfo> implements AdapterView.OnItemClickListener {
    private VideoClassSelectAdapter mAdapter;
    private ExSwipeRefreshLayout mPullToRefreshView;
    protected GridView mGridView;


    @Override
    protected View onCreateAbsListView() {
        return mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> request, Pagination pagination) {
        // The logged-in user's id is turned into a string and sent with the base class's
        // pagination.
        WebService.getInsance(getActivity()).getLiveInfos(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Statistics on the shared App instance are reset to null before the broadcast below goes
        // out.
        App.getInstance(getActivity()).setStatistics(null);
        // Sends a JSON command named "command_index_receiver" whose "status" is "video".
        JsonProtocol jsonProtocol = new JsonProtocol("command_index_receiver");
        jsonProtocol.put("status", "video");
        sendBroadcast(jsonProtocol);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new VideoClassSelectAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the grid after returning from another screen.
        mPullToRefreshView.autoRefresh();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates from the container's context, so container must be non-null here.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LiveInfo liveInfo = mAdapter.getItem(position);
        // The class owner's id and the video id are captured now and passed to the dialog
        // callbacks as finals.
        long colUid = liveInfo.getUser().getColUid();
        long vid = liveInfo.getVid();
        showMakeSureDialog(vid, colUid);
    }


    /**
     * The left button confirms and starts closeClass; the right button only dismisses. The
     * overloads that take edit-text input do nothing.
     */
    private void showMakeSureDialog(final long vid, final long uid) {
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setDialogAndShow(true, getView());
        exDialogUtils.setMessage(ResUtils.getString(R.string.do_you_want_to_close_this_class));
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                closeClass(vid, uid);
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    public void closeClass(final long vid, final long uid) {
        // The server call gets the user id first and then the video id, both as strings, which is
        // the reverse of this method's parameter order.
        WebService.getInsance(getActivity()).closeVirtureClassAndAddToBlackList(new ObjectRequest<Boolean, QXResponse<Boolean>>() {


            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Boolean result = response.getResult();
                // A true result clears the adapter before autoRefreshData(), so the closed class
                // leaves the grid at once instead of waiting for the reload. A false result shows
                // a failure toast instead.
                if (result) {
                    EXToastUtils.getInstance(getActivity()).show("关闭成功");
                    mAdapter.clear();
                    autoRefreshData();
                } else {
                    EXToastUtils.getInstance(getActivity()).show("关闭失败");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
            }
        }, "" + uid, "" + vid);
    }

    /**
     * Each cell shows the cover, title, time elapsed since the class started, teacher avatar and
     * name, school, course name and a key icon for classes with passwords.
     */
    private class VideoClassSelectAdapter extends EXBaseAdapter<LiveInfo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_video_class_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
                holder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);
                holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.keyImage = (ImageView) convertView.findViewById(R.id.keyImage);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final LiveInfo liveInfo = getItem(position);
            App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, liveInfo.getUser().getAvatar());
            // The cover is cleared when missing or empty, so a recycled cell never keeps the
            // previous class's image.
            if (liveInfo.getLiveCover() != null && (!liveInfo.getLiveCover().getCover().equals(""))) {
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, liveInfo.getLiveCover().getCover());
            } else {
                holder.image.setImageDrawable(null);
            }
            holder.video_title.setText(liveInfo.getTitle());
            // DateUtil formats the difference between the class's start time and now, and the
            // result is shown after the have_classes string.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            String diffTime = DateUtil.getDiffTime(liveInfo.getStartTime().getTime(), now.getTime());
            holder.date.setText(ResUtils.getString(R.string.have_classes) + diffTime);
            holder.avatar_name.setText(liveInfo.getUser().getName());
            String schoolName = liveInfo.getSchoolName();
            // Names longer than 10 characters keep their first 9 and gain "...": a 12-character
            // name becomes 9 characters plus "...", and a 10-character name stays as it is.
            if (schoolName.length() > 10) {
                schoolName = schoolName.substring(0, 9) + "...";
            }
            holder.class_name.setText(schoolName);

            // The key icon shows only for a non-null, non-empty password, and is explicitly hidden
            // otherwise so recycled cells reset it.
            if ("".equals(liveInfo.getPassword()) || liveInfo.getPassword() == null) {
                holder.keyImage.setVisibility(View.GONE);
            } else {
                if (liveInfo.getPassword() != null && !"".equals(liveInfo.getPassword())) {
                    holder.keyImage.setVisibility(View.VISIBLE);
                }
            }
            holder.subject_name.setText(liveInfo.getCourseName());
            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView video_title;
            private TextView subject_name;
            private TextView class_name;
            private TextView date;
            private ImageView avatar_teacher;
            private ImageView keyImage;
            private TextView avatar_name;
        }
    }


}
