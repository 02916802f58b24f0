/*
 * Shows the contents of one cloud-file share: it fetches the share by id, lists its attachments
 * under a header naming the sharer, and lets the user open files or browse into folders. A long
 * press, or a row's open-check button, enters a selection mode that keeps the chosen files in a
 * map and a list together. A bottom bar then offers saving the selection into the user's cloud or
 * downloading it. Every exit path goes through setIsLongClick with the flag false, which clears
 * both selection collections and restores the title and bar. initShareInfo must run before any
 * list interaction, because the adapter is only created by its first successful response.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.modle.CloudFileShare;
import com.valdavio.littleant.modle.CloudFileShareAttachment;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("WrongConstant")
public class CheckShareCloudFragment extends RequestFragment<CloudFile> implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    private ExSwipeRefreshLayout mPullToRefreshView;

    protected ListView mListView;
    private CloudListAdapter cloudListAdapter;
    private  String cloudFileId;
    private  String cloudFileName;
    private View headerView;
    /**
     * Selected files keyed by cloud file id; the key set is what save and download act on.
     */
    private Map<Long,CloudFile> mCheckMaps = new HashMap<Long,CloudFile>();
    /**
     * True while the list is in multi-select mode; rows, action bar texts and the bottom bar all
     * read this flag.
     */
    private boolean isLongClick = false;
    /**
     * Same files as mCheckMaps in the order they were picked; setLongViewVisibility reads its
     * first element when exactly one file is selected, so both collections must be changed
     * together.
     */
    private List<CloudFile> checkList = new ArrayList<>();
    private List<CloudFilePermission> cloudFilePermission;
    private LinearLayout downlodLayout;
    private LinearLayout longLayout;
    private ImageView im_downlod;
    private TextView tv_download;
    private LinearLayout saveLayout;
    private TextView tv_save;
    private ImageView im_save;
    /**
     * Share from the latest successful fetch, handed to the subfolder fragment when a directory is
     * opened.
     */
    private CloudFileShare cloudFileShare;
    private String shareId;
    private String cloudId;
    /**
     * Keeps the share id used for the fetch and for saving, plus the cloud id.
     */
    public CheckShareCloudFragment(String shareId,String cloudId){
        this.shareId=shareId;
        this.cloudId=cloudId;
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Builds the list screen, then adds the selection bar from a second layout on top of it,
        // hidden until selection mode starts.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_ant_cloud_file_layout, container, false);
        mPullToRefreshView = rootView.findViewById(R.id.pull_to_refresh);
        mListView = rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        View longView = inflater.inflate(R.layout.share_cloud_longclick_layout, container, false);
        downlodLayout = longView.findViewById(R.id.downloadLayout);
        longLayout = longView.findViewById(R.id.longLayout);
        saveLayout = longView.findViewById(R.id.savelayout);
        tv_download = longView.findViewById(R.id.tv_download);
        im_downlod = longView.findViewById(R.id.im_download);
        tv_save = longView.findViewById(R.id.tv_save);
        im_save = longView.findViewById(R.id.im_save);
        saveLayout.setOnClickListener(this);
        downlodLayout.setOnClickListener(this);
        longLayout.setVisibility(View.GONE);
        rootView.addView(longView);
        return rootView;
    }
    @Override
    protected boolean isIncreasingType() {
        return false;
    }
    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }
    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }
    protected ListView getmListView() {
        return mListView;
    }
    protected ExSwipeRefreshLayout getmPullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {

    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // Refresh is enabled here and the first fetch starts at once, so the screen loads without
        // a pull gesture.
        mPullToRefreshView.setCanRefresh(true);
        initShareInfo();
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Once the first load has created the adapter, the list is cleared first because
                // the response appends its attachments.
                if (cloudListAdapter != null) {
                    cloudListAdapter.clear();
                }
                initShareInfo();
            }
        });
    }

    /**
     * Adds a header with the sharer's avatar, a readable share time and the sharer's name followed
     * by a fixed suffix. It is passed as not selectable, so taps on it reach no item listener. The
     * save action is hidden when the sharer's user type is "STUD".
     */
    public void initHeadView(CloudFileShare share){
        Users user=share.getUser();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.share_file_header_layout,null);
        TextView title=headerView.findViewById(R.id.title);
        TextView date=headerView.findViewById(R.id.date);
        CircleImageView image=headerView.findViewById(R.id.image);
        ExUploadImageUtils.getInstance(getActivity()).display(user.getAvatar(), image);
        date.setText(DateUtil.formatPretty(share.getCreateTime(), true));
        title.setText(user.getName()+"的分享");
        // Called only when the adapter is first created, so refreshes do not stack extra headers.
        mListView.addHeaderView(headerView,null,false);
        if (user.getColUtype().equals("STUD")){
            saveLayout.setVisibility(View.GONE);
        }
    }
    @Override
    protected boolean hasActionBar() {
        return true;
    }
    @Override
    public void onClick(View v) {
        // The left action-bar text is the cancel button shown in selection mode; it leaves
        // selection mode.
        if (v == getLeftText()) {
            if (isLongClick) {
                isLongClick = false;
                cloudListAdapter.notifyDataSetChanged();
                setIsLongClick();
            }

        } else if (v == getRightText()) {
            // The right text switches between the select-all and cancel-all labels, so its current
            // label decides which action runs; setIsLongClick then refreshes the count in the
            // title and the bottom bar.
            if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all))) {
                checkAll();
                setRightText(ResUtils.getString(R.string.check_all_cancel));
            } else if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all_cancel))) {
                clearAll();
                setRightText(ResUtils.getString(R.string.check_all));
            }
            setIsLongClick();
        } else if (v == saveLayout) {
            Log.d("kk", "saveLayout.onClick: ");
            enterSave();
        } else if (v == downlodLayout) {
            onDownload();
        }

    }
    /**
     * Joins the selected ids with commas, for example ids 5 and 9 give "5,9" (order follows the
     * HashMap, not the list); the trailing comma is stripped.
     */
    private String parseId() {
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
            Long key = entries.getKey();
            buffer.append(key + ",");
        }
        if (',' == buffer.charAt(buffer.length() - 1)) {
            buffer = buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }
    /**
     * Matches by lower-cased extension only, so "CLIP.MP4" counts as a movie.
     */
    public boolean isMovie(String name){
        name = name.toLowerCase();
        return name.endsWith(".3gp")||name.endsWith(".mp4")||name.endsWith(".f4v");
    }
    public boolean isPdf(String name){
        name = name.toLowerCase();
        return name.endsWith(".pdf");
    }
    /**
     * Only entries with file type 0 are opened. Movies go to the player, images to a photo pager,
     * music to the audio viewer, and anything else to a web page built from the service root, the
     * file id and the logged-in user's id, with refresh turned off.
     */
    private void openFile(CloudFile item){
        if (item.getFileType()== 0) {
            if (isMovie(item.getName())) {
                if (item.getPath()!=null&&!item.getPath().equals("")){
                    startFragment(new MDPlayerFragment(item.getPath(),item.getName()));
                }
            }else if (App.isImageType(item.getName())) {
                // Collects the paths of every image attachment in the list so the viewer can page
                // through all of them, starting at the tapped one.
                ArrayList<String> strings = new ArrayList<>();
                if (item.getPath()!=null&&!item.getPath().equals("")){
                    for (CloudFileShareAttachment cloudFile : cloudListAdapter.getDatas()) {
                        if (cloudFile.getCloudFile().getFileType()==0&&App.isImageType(cloudFile.getCloudFile().getName())){
                            strings.add(cloudFile.getCloudFile().getPath());
                        }
                    }
                    startFragment(new NotesPhotoFragment(strings,item.getPath()));
                }
            } else if (AntCloudFileFragment.isMusic(item.getName())) {
                startFragment(new AudioBroseFragment(item.getPath(),item.getName()));
            } else {
                startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT+"/cloudFile/cloudFileShow/" + item.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()){
                    @Override
                    public boolean refreshable() {
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The adapter taken from parent wraps the header, so position can be used as is here,
        // unlike in onItemLongClick.
        final CloudFileShareAttachment item = (CloudFileShareAttachment) parent.getAdapter().getItem(position);
        if (!isLongClick) {
            if (item.getCloudFile().isDirectory()) {
                // Opens a directory inside the same share in a new fragment whose title is the
                // folder's name.
                startFragment(new CheckShareFragment(cloudFileShare,"" + item.getCloudFile().getId()) {
                    @Override
                    public String getTitle(Context context) {
                        return item.getCloudFile().getName();
                    }
                });

            } else {
               openFile(item.getCloudFile());
            }
        } else {
            // In selection mode a tap toggles the file in both selection collections, then redraws
            // the checkboxes and the count.
            if (mCheckMaps.containsKey(item.getCloudFile().getId())) {
                mCheckMaps.remove(Long.valueOf(item.getCloudFile().getId()));
                checkList.remove(item.getCloudFile());
            } else {
                mCheckMaps.put(item.getCloudFile().getId(), item.getCloudFile());
                checkList.add(item.getCloudFile());
            }
            cloudListAdapter.notifyDataSetChanged();
            setIsLongClick();
        }
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // cloudListAdapter does not know about the header row, so the header count is subtracted
        // to get the attachment index; with one header, position 3 is attachment 2.
        int headerViewsCount = mListView.getHeaderViewsCount();
        CloudFileShareAttachment item = cloudListAdapter.getItem(position - headerViewsCount);
        if (mCheckMaps.containsKey(item.getCloudFileId())) {
            mCheckMaps.remove(Long.valueOf(item.getCloudFileId()));
            checkList.remove(item.getCloudFile());
        } else {
            mCheckMaps.put(item.getCloudFile().getId(), item.getCloudFile());
            checkList.add(item.getCloudFile());
        }
        // The pressed item is toggled first and the mode is switched on after, so the title count
        // already includes it.
        isLongClick = true;
        setIsLongClick();
        cloudListAdapter.notifyDataSetChanged();

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    @Override
    public boolean back() {
        // In selection mode the back key only leaves that mode, and the fragment stays open.
        if (isLongClick) {

            isLongClick = false;
            mCheckMaps.clear();
            checkList.clear();
            cloudListAdapter.notifyDataSetChanged();
            setIsLongClick();
            return true;
        } else {
            return super.back();
        }
    }
    @SuppressLint("WrongConstant")
    public void setIsLongClick() {
        if (isLongClick) {

            // The right text is hidden only before selection mode starts, so the cancel and
            // select-all buttons and the bar animation are set up once per entry; later calls only
            // update the title and buttons.
            if (getRightText().getVisibility() == View.GONE) {
                setLeftText(ResUtils.getString(R.string.cancel));
                getLeftText().setOnClickListener(this);
                setRightText(ResUtils.getString(R.string.check_all));
                getRightText().setOnClickListener(this);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                longLayout.startAnimation(animation);
                longLayout.setVisibility(View.VISIBLE);
            }
            // Title shows how many files are selected, taken from mCheckMaps.
            setTitle("已选择" + mCheckMaps.size() + "个文件");
            setLongViewVisibility();

        } else {
            // Leaving selection mode drops every selection and hides the bar and both action-bar
            // texts; the title set last is the one that stays.
            isLongClick = false;
            setTitle(ResUtils.getString(R.string.ant_cloud));
            longLayout.setVisibility(View.GONE);
            hideLeftText();
            hideRightText();
            mCheckMaps.clear();
            checkList.clear();
            cloudListAdapter.notifyDataSetChanged();
            setTitle("文件详情");
        }

    }

    /**
     * Sets the enabled look of the two bar actions from the selection size. Gray (204) means
     * disabled and dark (66) means enabled. With one file, download is off for a folder (type 1)
     * and save is on. With none, both are off. With several, download is off and save is on unless
     * the logged-in user is "STUD".
     */
    public void setLongViewVisibility(){
        if (mCheckMaps.size()==1){
            if (checkList.get(0).getFileType()==1){
                im_downlod.setImageResource(R.drawable.icon_share_download_false);
                downlodLayout.setClickable(false);
                tv_download.setTextColor(Color.rgb(204, 204, 204));
            }else {
                im_downlod.setImageResource(R.drawable.icon_share_download);
                downlodLayout.setClickable(true);
                tv_download.setTextColor(Color.rgb(66, 66, 66));
            }
            im_save.setImageResource(R.drawable.icon_share_save);
            saveLayout.setClickable(true);
            tv_save.setTextColor(Color.rgb(66, 66, 66));
        }else if (mCheckMaps.size()==0){
            im_downlod.setImageResource(R.drawable.icon_share_download_false);
            downlodLayout.setClickable(false);
            tv_download.setTextColor(Color.rgb(204, 204, 204));
            tv_save.setTextColor(Color.rgb(204, 204, 204));
            im_save.setImageResource(R.drawable.icon_share_save_false);
            saveLayout.setClickable(false);
        }else if (mCheckMaps.size()>1){
            parseId();
            for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
                CloudFile value = entries.getValue();
                List<CloudFilePermission> permissions = value.getPermissions();
                if (permissions!=null&&permissions.size()!=0){
                }
            }
            im_downlod.setImageResource(R.drawable.icon_share_download_false);
            downlodLayout.setClickable(false);
            tv_download.setTextColor(Color.rgb(204, 204, 204));
            im_save.setImageResource(R.drawable.icon_share_save);
            saveLayout.setClickable(true);
            tv_save.setTextColor(Color.rgb(66, 66, 66));
            LoginUser loginUsers = App.getInstance(getActivity()).getLoginUsers();
            if (loginUsers.getColUtype().equals("STUD")) {
                tv_save.setTextColor(Color.rgb(204, 204, 204));
                im_save.setImageResource(R.drawable.icon_share_save_false);
                saveLayout.setClickable(false);
            }
        }
        // Whatever the count, a "STUD" user never sees the save action.
        String colUtype = App.getInstance(getActivity()).getLoginUsers().getColUtype();
        if ("STUD".equals(colUtype)) {
            saveLayout.setVisibility(View.GONE);
        }

    }
    /**
     * Shows each share attachment with an icon chosen by type, its name and a readable creation
     * date, plus either a checkbox or an open-check button depending on selection mode.
     */
    private class CloudListAdapter extends EXBaseAdapter<CloudFileShareAttachment> {

        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private TextView date;
            private CheckBox checkbox;
            private FrameLayout image_open_check;
            private LinearLayout cloud_open_checkLayout;
        }
        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a holder of found views is stored in the tag on first inflate and
            // reused after.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout, parent, false);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.image = convertView.findViewById(R.id.image);
                holder.date = convertView.findViewById(R.id.date);
                holder.checkbox = convertView.findViewById(R.id.checkbox);
                holder.image_open_check = convertView.findViewById(R.id.image_open_check);
                holder.cloud_open_checkLayout = convertView.findViewById(R.id.cloud_open_checkLayout);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            final CloudFileShareAttachment item = getItem(position);
            final CloudFile cloudFile = item.getCloudFile();
            if (item != null) {
                // Type 1 is a folder; for other types the first matching extension check picks the
                // icon, in the order music, movie, apk, pdf, ppt, wps, and the generic icon
                // otherwise.
                if (cloudFile.getFileType() == 1) {
                    holder.image.setImageResource(R.drawable.icon_cloud_folder);
                } else {
                    if (AntCloudFileFragment.isMusic(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
                    }else if (isMovie(cloudFile.getName())){
                        holder.image.setImageResource(R.drawable.icon_movie_cloud_file);
                    }else if (AntCloudFileFragment.isApk(cloudFile.getName())){
                        holder.image.setImageResource(R.drawable.icon_apk_cloud_file);
                    }else if (isPdf(cloudFile.getName())){
                        holder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
                    }else if (AntCloudFileFragment.isPPt(cloudFile.getName())){
                        holder.image.setImageResource(R.drawable.icon_ppt_cloud_file);
                    }else if (AntCloudFileFragment.isWps(cloudFile.getName())){
                        holder.image.setImageResource(R.drawable.icon_wps_cloud_file);
                    } else {
                        holder.image.setImageResource(R.drawable.icon_other_cloud_file);
                    }
                }
                Timestamp createTime = cloudFile.getCreateTime();
                holder.date.setText(DateUtil.formatPretty(createTime, true));
                if (isLongClick) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.image_open_check.setVisibility(View.GONE);
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.image_open_check.setVisibility(View.VISIBLE);
                }
                // A focusable checkbox inside a list row would take the row's clicks, so it is
                // made non-focusable and the row click does the toggling.
                holder.checkbox.setFocusable(false);
                // The checked state is reset from mCheckMaps on every bind, so a recycled row
                // never keeps another file's tick.
                holder.checkbox.setChecked(mCheckMaps.containsKey(cloudFile.getId()));
                holder.title.setText(cloudFile.getName());
                holder.image_open_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button enters selection mode with this row's file already picked,
                        // unless cloudFileId is "-1", in which case a toast is shown.
                        if ("-1".equals(cloudFileId)) {
                            EXToastUtils.getInstance(getActivity()).show("根目录无操作权限");
                        } else {
                            isLongClick = true;
                            mCheckMaps.put(cloudFile.getId(), cloudFile);
                            checkList.add(cloudFile);
                            notifyDataSetChanged();
                            setIsLongClick();
                        }
                    }
                });
            }
            return convertView;
        }


    }
    /**
     * Selects every attachment in the adapter. put returns null only for an id not yet selected,
     * so checkList gets no duplicates when some files were already picked.
     */
    public void checkAll() {
        if (mCheckMaps != null) {
            for (int i = 0; i < cloudListAdapter.getDatas().size(); i++) {
                if (mCheckMaps.put(cloudListAdapter.getDatas().get(i).getCloudFile().getId(), cloudListAdapter.getDatas().get(i).getCloudFile()) == null) {
                    checkList.add(cloudListAdapter.getDatas().get(i).getCloudFile());
                }
            }
            cloudListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears both selection collections but stays in selection mode; the caller refreshes the
     * title and bar.
     */
    public void clearAll() {
        if (mCheckMaps != null) {
            mCheckMaps.clear();
            checkList.clear();
            cloudListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * save file
     */
    private void enterSave() {
        // Save needs at least one file; otherwise a toast asks the user to pick one.
        if (mCheckMaps.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.please_select_file));
            return;
        }
        String s = parseId();
        // Opens the move screen in save mode with this share's id and the comma-joined selected
        // ids, then leaves selection mode.
        startFragment(new CloudMoveFragment(null,shareId,s,CloudMoveFragment.TYPE_SAVE,null));
        isLongClick = false;
        setIsLongClick();

    }

    /**
     * Reports whether any selected entry is a directory, stopping at the first one found.
     */
    private boolean parseChoiceId() {
        boolean hasDirectory = false;
        for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
            Long key = entries.getKey();
            CloudFile value = entries.getValue();
            if (value.isDirectory()) {
                hasDirectory = true;
                break;
            }
        }
        return hasDirectory;
    }

    private void onDownload() {
        if (mCheckMaps.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.please_select_file));
            return;
        }

        // downLoad reads mCheckMaps synchronously, so it has to run before setIsLongClick clears
        // the selection.
        downLoad();
        isLongClick = false;
        setIsLongClick();
    }
    /**
     * Turns each selected file into a download task: a target path and name worked out by
     * FileUtils under the app's save folder, the file's URL, the user's id as host, a random UUID
     * as task id, the cloud file id, a current-time stamp and the size.
     */
    private void downLoad() {
        final List<TransferFile> transferFiles = new ArrayList<>();
        for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
            DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
            Long key = entries.getKey();
            CloudFile value = entries.getValue();
            // Keeps only the last path segment, so "docs/a.txt" becomes "a.txt"; empty, "." and
            // ".." names are skipped so a task never targets the folder itself or its parent.
            String fileName = baseName(value.getName());
            if ("".equals(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
                continue;
            }
            long length = value.getLength();
            UUID uuid = UUID.randomUUID();
            downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + fileName));
            downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/" + fileName, fileName));
            downloadTransferFile.setUrl(value.getPath());
            downloadTransferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
            downloadTransferFile.setTaskId(uuid + "");
            downloadTransferFile.setCloudFileId(entries.getKey() + "");
            Date date = new Date();
            // Creation time is stored as local time text in "yyyy-MM-dd HH:mm:ss" form.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(date);
            downloadTransferFile.setCreateTime(time);
            downloadTransferFile.setLength(value.getLength());

            transferFiles.add(downloadTransferFile);
        }
        // Opens the task list only when at least one task was built, after a 200 ms delay. When
        // that screen is destroyed, selection mode is reset once more.
        if (transferFiles.size() != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFragment(new TaskListFragment(transferFiles, false) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "任务列表";
                        }

                        @Override
                        public void onDestroy() {
                            super.onDestroy();
                            isLongClick = false;
                            setIsLongClick();
                        }
                    });
                }
            }, 200);
        }
    }
    /**
     * Returns null for a null name; otherwise the name after the last separator, as java.io.File
     * parses it.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }
    /**
     * Fetches the share by shareId and shows a loading dialog for the whole request. Both outcomes
     * close the dialog and stop the refresh spinner; an error shows its message in a toast.
     */
    private void initShareInfo(){
        WebService.getInsance(getActivity()).getCloudFileShareById(new ObjectRequest<CloudFileShare, QXResponse<CloudFileShare>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<CloudFileShare> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                mPullToRefreshView.setRefreshing(false);
                CloudFileShare result = response.getResult();
                // A null result leaves the list untouched. The first non-null result creates the
                // adapter and header; every result then appends its attachments, so a refresh must
                // clear the adapter first.
                if (result!=null){
                    cloudFileShare= result;
                    if (cloudListAdapter==null){
                        cloudListAdapter = new CloudListAdapter();
                        mListView.setAdapter(cloudListAdapter);
                        initHeadView(result);
                    }
                    List<CloudFileShareAttachment> attachments = result.getAttachments();
                    cloudListAdapter.addAll(attachments);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                mPullToRefreshView.setRefreshing(false);
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        },""+shareId);
    }
}
