/*
 * Browses one folder of the logged-in user's cloud files and lets the user open some of them.
 * Pages of entries are fetched for the given folder's id, or for -1 when no folder was given, and
 * each row gets an icon chosen from its type and name. Tapping a directory pushes a new instance
 * of this fragment for that directory onto the back stack, carrying along the PDF flag and the
 * open listener. Tapping a file whose name matches a supported type hands it to the listener, and
 * any other file shows a toast.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

public class ClazzAntCloudFragment extends RequestFragment<CloudFile> implements AdapterView.OnItemClickListener {
    protected ListView mListView;
    protected ClazzAntCloudFragment.CloudListAdapter mAdapter;
    private ExSwipeRefreshLayout swipeRefreshLayout;
    private CloudFile cloudFile;
    /**
     * Controls whether pdf, doc and docx files may be passed to the listener; other supported
     * files are passed regardless of this flag.
     */
    private boolean isCanOpenPdf;
    public ClazzAntCloudFragment(CloudFile cloudFile, boolean isCanOpenPdf){
        this.cloudFile=cloudFile;
        this.isCanOpenPdf = isCanOpenPdf;
    }
    /**
     * Read once, when the fragment object is constructed, and reused for every page request.
     */
    private Users users=App.getInstance(getActivity()).getLoginUsers();
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view =inflater.inflate(R.layout.clazz_ant_cloud_layout,container,false);
        mListView=(ListView)view.findViewById(R.id.list_view);
        swipeRefreshLayout = (ExSwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mListView.setOnItemClickListener(this);
        // Pull-to-refresh is turned off, so this list is loaded only through requestFirstData and
        // paging.
        swipeRefreshLayout.setCanRefresh(false);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return swipeRefreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> impl, Pagination pagination) {
        // The arguments are the user's uid, the folder id (or "-1" when no folder was given), the
        // fixed value "-17" and the page number, each sent as a string.
        WebService.getInsance(getActivity()).filterCloudFile(impl,""+users.getColUid(),cloudFile==null?"-1":""+cloudFile.getId(),"-17",pagination.getPageNo()+"");
    }

    @Override
    protected boolean hasNeedLoading() {
        return false;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mAdapter = new ClazzAntCloudFragment.CloudListAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local shadows the field of the same name; it is the tapped entry, not the folder
        // being browsed.
        CloudFile cloudFile= (CloudFile) parent.getAdapter().getItem(position);
        if(cloudFile!=null){
            boolean isDir=cloudFile.isDirectory();
            if(isDir){
                // The child fragment gets the same flag and listener, so deeper folders behave the
                // same way as this one.
                ClazzAntCloudFragment clazzAntCloudFragment=new ClazzAntCloudFragment(cloudFile, isCanOpenPdf);
                if(listener!=null){
                    clazzAntCloudFragment.setOnOPenCloudListener(listener);
                }
                // A random UUID gives each back-stack entry a unique name; pressing back pops to
                // the parent folder's fragment.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_cloud_container,clazzAntCloudFragment).addToBackStack(UUID.randomUUID().toString()).commit();
            }else{
                String name=cloudFile.getName();
                // The test is a substring match on the whole name, not on its extension:
                // "lesson.mp3" passes and goes to the listener, while "notes.docx" passes only if
                // isCanOpenPdf is true.
                if(name.contains("ppt")||name.contains("pdf")||name.contains("mp3")||name.contains("mp4")||name.contains("doc")||name.contains("docx")){
                    if(name.contains("pdf")||name.contains("doc")||name.contains("docx")){
                        if(isCanOpenPdf){
                            sendOpendFile(cloudFile);
                        }else{
                            EXToastUtils.getInstance(getActivity()).show("不支持的类型");
                        }
                    }else{
                        sendOpendFile(cloudFile);
                    }

                }else{
                    EXToastUtils.getInstance(getActivity()).show("不支持的类型");
                }
            }
        }
    }
    @Override
    protected String onCreateEmptyMessage() {
        // Text shown when the folder has no entries.
        return "暂无数据";
    }
    private class CloudListAdapter extends EXBaseAdapter<CloudFile> {
        private class ViewHolder {
            private ImageView image;
            private TextView title;
            private TextView date;
            private TextView username;
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated against the parent but not attached, so the row's layout params come from
            // the list.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clazz_cloud_file_item_ayout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.username = (TextView) convertView.findViewById(R.id.username);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            CloudFile cloudFile = getItem(position);
            if (cloudFile != null) {
                holder.username.setVisibility(View.VISIBLE);
                holder.username.setText(cloudFile.getCreator().getName());
                Timestamp dateline = cloudFile.getCreateTime();
                holder.date.setText(DateUtil.formatPretty(dateline, true));

                holder.title.setText(cloudFile.getName());
                // A fileType of 1 gets the folder icon; for anything else the name checks run in
                // order and the first match wins, so a name matching several types gets the
                // earliest icon.
                if (cloudFile.getFileType() == 1) {
                    holder.image.setImageResource(R.drawable.icon_cloud_folder);
                } else {
                    if (FileUtils.isMusic(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
                    } else if (FileUtils.isMovie(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_movie_cloud_file);
                    } else if (FileUtils.isApk(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_apk_cloud_file);
                    } else if (FileUtils.isPdf(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
                    } else if (FileUtils.isPPt(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_ppt_cloud_file);
                    } else if (FileUtils.isWps(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_wps_cloud_file);
                    } else if (App.isImageType(cloudFile.getName())) {
                        // Images show the file's own content, loaded from its path, instead of a
                        // fixed icon.
                        ExUploadImageUtils.getInstance(getActivity()).display(cloudFile.getPath(), holder.image);
                    } else {
                        holder.image.setImageResource(R.drawable.icon_other_cloud_file);
                    }

                }
            }
            return convertView;
        }
    }
    /**
     * Receives the file a user chose to open from any level of folder browsing.
     */
    public interface OnOpenCloud{
        void onOpen(CloudFile cloudFile);
    }
    /**
     * Does nothing when no listener has been set.
     */
    public void sendOpendFile(CloudFile cloudFile){
        if(listener!=null){
            listener.onOpen(cloudFile);
        }
    }
    private OnOpenCloud listener;
    public void setOnOPenCloudListener(OnOpenCloud onOPenCloudListener){
        this.listener=onOPenCloudListener;
    }

}
