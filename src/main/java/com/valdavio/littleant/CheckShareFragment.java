/*
 * Shows the files of one folder inside a share, one page at a time, under a header naming who
 * shared it. Tapping opens a file or subfolder, and a multi-select mode lets the user save or
 * download the chosen files. onActivityPrepared creates the adapter, adds the header and loads the
 * first page, which leads the base class to call requestData; MyAdapter then draws the rows. The
 * selection is kept twice, in mCheckMaps keyed by file id and in checkList in the order files were
 * picked. The click handlers follow each change with notifyDataSetChanged and setIsLongClick, so
 * the checkboxes, the title count and the bottom action bar stay in step.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.modle.CloudFileShare;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CheckShareFragment extends RequestFragment<CloudFile> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private View headerView;
    protected ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private MyAdapter myAdapter;
    /**
     * Selected files keyed by id. It drives each row's checkbox, the count in the title and the
     * ids used for saving and downloading.
     */
    private Map<Long, CloudFile> mCheckMaps = new HashMap<>();
    /**
     * The logged-in user's id, read when the fragment object is created and sent with every page
     * request.
     */
    private long useriId = App.getInstance(getActivity()).getLoginUsers().getColUid();
    /**
     * True while in multi-select mode. Rows then show checkboxes instead of the open control, and
     * the bottom bar is shown.
     */
    private boolean isLongClick = false;
    private LinearLayout longLayout, saveLayout, downlodLayout;
    /**
     * The same selected files in the order they were picked. setLongViewVisibility reads its first
     * element when one file is selected, so it must be added to and removed from together with
     * mCheckMaps.
     */
    private List<CloudFile> checkList = new ArrayList<>();
    private TextView tv_save, tv_download;
    private ImageView im_save, im_downlod;
    private CloudFileShare cloudFileShare;
    private String cloudId;
    private List<CloudFilePermission> cloudFilePermission;

    /**
     * The share feeds the header and the save target. cloudId is the folder whose contents are
     * listed.
     */
    public CheckShareFragment(CloudFileShare cloudFileShare, String cloudId){
        this.cloudFileShare = cloudFileShare;
        this.cloudId = cloudId;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the list layout and adds the action bar as an extra child of the root view,
        // hidden until multi-select mode starts. Taps on save and download go to onClick.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container
                .getContext()).inflate(R.layout.ex_ant_cloud_file_layout, container,
                false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView
                .findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        View longView = inflater.inflate(R.layout.share_cloud_longclick_layout, container, false);
        longLayout = (LinearLayout) longView.findViewById(R.id.longLayout);
        saveLayout = (LinearLayout) longView.findViewById(R.id.savelayout);
        downlodLayout = (LinearLayout) longView.findViewById(R.id.downloadLayout);
        tv_save = (TextView) longView.findViewById(R.id.tv_save);
        tv_download = (TextView) longView.findViewById(R.id.tv_download);
        im_save = (ImageView) longView.findViewById(R.id.im_save);
        im_downlod = (ImageView) longView.findViewById(R.id.im_download);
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

    /**
     * Requests one page of files in folder cloudId for the current user, passing the user id and
     * the page number as strings.
     */
    @Override
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).listFiles(request, ""+ useriId, cloudId, "", pagination.getPageNo()+"");
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Builds the adapter and the header before requestFirstData, so the first page of results
        // has a list ready to fill.
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        initHeadView(cloudFileShare);
        requestFirstData();
    }

    /**
     * In multi-select mode, a back press only leaves the mode and clears both selection
     * collections. It returns true, so the page stays open; outside the mode the base class
     * decides.
     */
    @Override
    public boolean back() {
        boolean flag = true;
        if (isLongClick) {
            isLongClick = false;
            mCheckMaps.clear();
            checkList.clear();
            myAdapter.notifyDataSetChanged();
            setIsLongClick();
        } else {
            if (super.back()) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }

    @Override
    public void onClick(View v) {
        // The left text is the Cancel button of multi-select mode and leaves the mode;
        // setIsLongClick then clears the selection.
        if (v == this.getLeftText()) {
            if (isLongClick) {
                isLongClick = false;
                myAdapter.notifyDataSetChanged();
                setIsLongClick();
            }
        } else if (v ==this.getRightText()) {
            // The select-all toggle keeps no flag of its own: its state is the current label,
            // compared with the two string resources, and the label is flipped after each action.
            if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all))) {
                checkAll();
                setRightText(ResUtils.getString(R.string.check_all_cancel));
            } else if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all_cancel))) {
                clearAll();
                setRightText(ResUtils.getString(R.string.check_all));
            }
        }else if (v == saveLayout) {
            //保存
            enterSave();
        } else if (v == downlodLayout) {
            //下载
            onDownload();
        }

    }

    /**
     * Builds the header with the sharer's avatar, name plus "的分享" and the share date. It is added
     * as not selectable, so it takes list position 0 and shifts every file row down by one.
     */
    public void initHeadView(CloudFileShare cloudFileShare) {
        Users use = cloudFileShare.getUser();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.share_file_header_layout, null);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        TextView date = (TextView) headerView.findViewById(R.id.date);
        CircleImageView image = (CircleImageView) headerView.findViewById(R.id.image);
        ExUploadImageUtils.getInstance(getActivity()).display(use.getAvatar(), image);
        date.setText(DateUtil.formatPretty(cloudFileShare.getCreateTime(), true));
        title.setText(use.getName() + "的分享");
        mListView.addHeaderView(headerView, null, false);
        // When the sharer's user type is "STUD", the save action is hidden.
        if (use.getColUtype().equals("STUD")) {
            saveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the action bar match isLongClick. On entering, it sets Cancel/select-all and animates
     * the bar in, then updates the selected count and button states on every call. On leaving, it
     * hides the bar and both texts, clears both selection collections and restores the title from
     * getTitle, so a subclass override such as a folder name is shown again.
     */
    @SuppressLint("WrongConstant")
    public void setIsLongClick() {
        if (isLongClick) {
            // A hidden right text marks the first entry into the mode, so the labels, listeners
            // and show animation are set up once rather than on each selection change.
            if (getRightText().getVisibility() == View.GONE) {
                setLeftText(ResUtils.getString(R.string.cancel));
                getLeftText().setOnClickListener(this);
                setRightText(ResUtils.getString(R.string.check_all));
                getRightText().setOnClickListener(this);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                longLayout.startAnimation(animation);
                longLayout.setVisibility(View.VISIBLE);
            }
            setTitle("已选择" + mCheckMaps.size() + "个文件");
            setLongViewVisibility();
        } else {
            isLongClick = false;
            setTitle(ResUtils.getString(R.string.ant_cloud));
            longLayout.setVisibility(View.GONE);
            hideLeftText();
            hideRightText();
            mCheckMaps.clear();
            checkList.clear();
            setTitle(getTitle(getActivity()));
        }
    }

    /**
     * Joins the selected ids with commas, e.g. ids 12 and 40 give "12,40". The order follows
     * HashMap iteration, not the picking order. It reads the buffer's last character, so it needs
     * at least one selected entry; the callers only reach it with a non-empty map.
     */
    private String parseId() {
        StringBuffer buffer = new StringBuffer();
        Iterator<Map.Entry<Long, CloudFile>> entries = mCheckMaps.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Long, CloudFile> entry = entries.next();
            // 获到key
            Long key = entry.getKey();
            buffer.append(key + ",");
        }

        // Strips the trailing comma left by the loop.
        if (',' == buffer.charAt(buffer.length() - 1)) {
            buffer = buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    /**
     * Opens CloudMoveFragment in save mode with the share id and the joined file ids. With nothing
     * selected, it only shows the "请选择文件" toast.
     */
    private void enterSave() {
        if (mCheckMaps.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show("请选择文件");
        } else {
            String s = parseId();
            startFragment(new CloudMoveFragment(null, ""+cloudFileShare.getId(), s, CloudMoveFragment.TYPE_SAVE, null));
        }
    }



    /**
     * Sets which actions are enabled for the current selection. Dark grey 0x42 text means enabled
     * and light grey 0xcc means disabled, with matching icons and clickability. One file: save is
     * on, and download is on unless the file is a folder (fileType 1). None: both are off.
     * Several: download is off, and save is on unless the logged-in user's type is STUD.
     */
    public void setLongViewVisibility() {

        if (mCheckMaps.size() == 1) {
            // With exactly one selection, checkList's first element is that same file.
            if (checkList.get(0).getFileType() == 1) {
                im_downlod.setImageResource(R.drawable.icon_share_download_false);
                downlodLayout.setClickable(false);
                tv_download.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));   //false
            } else {
                im_downlod.setImageResource(R.drawable.icon_share_download);
                downlodLayout.setClickable(true);
                tv_download.setTextColor(Color.rgb(0x42, 0x42, 0x42));    //true
            }
            im_save.setImageResource(R.drawable.icon_share_save);
            saveLayout.setClickable(true);
            tv_save.setTextColor(Color.rgb(0x42, 0x42, 0x42));
        } else if (mCheckMaps.size() == 0) {
            im_downlod.setImageResource(R.drawable.icon_share_download_false);
            downlodLayout.setClickable(false);
            tv_download.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));   //false

            tv_save.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            im_save.setImageResource(R.drawable.icon_share_save_false);
            saveLayout.setClickable(false);
        } else if (mCheckMaps.size() > 1) {
            parseId();
            for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
                CloudFile value = entrys.getValue();
                List<CloudFilePermission> cloudFilePermissions = value.getPermissions();
                if ((cloudFilePermissions != null) && (cloudFilePermissions.size() != 0)) {

                }

            }




            // Downloading is only offered for a single file; onDownload also refuses folders.
            im_downlod.setImageResource(R.drawable.icon_share_download_false);
            downlodLayout.setClickable(false);
            tv_download.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            im_save.setImageResource(R.drawable.icon_share_save);
            saveLayout.setClickable(true);
            tv_save.setTextColor(Color.rgb(0x42, 0x42, 0x42));

            LoginUser loginUser = App.getInstance(getActivity()).getLoginUsers();
            if (loginUser.getColUtype().equals("STUD")) {
                tv_save.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
                im_save.setImageResource(R.drawable.icon_share_save_false);
                saveLayout.setClickable(false);
            }

        }
        // For a logged-in STUD user, save is hidden outright, whatever the branches above set.
        String utype = App.getInstance(getActivity()).getLoginUsers().getColUtype();
        if ("STUD".equals(utype)) {
            saveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws each file row: an icon chosen by type, the name, the date, and either a checkbox or
     * the per-row open-check control, depending on the mode.
     */
    private class MyAdapter extends EXBaseAdapter<CloudFile> {

        private class ViewHolder {
            private TextView title, date;
            private ImageView image;
            private CheckBox checkbox;
            private FrameLayout image_open_check;

            private LinearLayout cloud_open_checkLayout;
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in the tag; only a new row is inflated and
            // looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                viewHolder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                viewHolder.cloud_open_checkLayout = (LinearLayout) convertView.findViewById(R.id.cloud_open_checkLayout);
                convertView.setTag(viewHolder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final CloudFile item = getItem(position);
            if (item != null) {
                // Starts from a default icon. Folders (fileType 1) get the folder icon; other
                // files are tested against the AntCloudFileFragment name checks in order, and the
                // first match wins.
                holder.image.setImageResource(R.drawable.icon_cloud_root_file);
                if (item.getFileType() == 1) {
                    holder.image.setImageResource(R.drawable.icon_cloud_folder);
                } else {
                    if (AntCloudFileFragment.isMusic(item.getName())) {
                        holder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
                    } else if (AntCloudFileFragment.isMovie(item.getName())) {
                        holder.image.setImageResource(R.drawable.icon_movie_cloud_file);
                    } else if (AntCloudFileFragment.isApk(item.getName())) {
                        holder.image.setImageResource(R.drawable.icon_apk_cloud_file);
                    } else if (AntCloudFileFragment.isPdf(item.getName())) {
                        holder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
                    } else if (AntCloudFileFragment.isPPt(item.getName())) {
                        holder.image.setImageResource(R.drawable.icon_ppt_cloud_file);
                    } else if (AntCloudFileFragment.isWps(item.getName())) {
                        holder.image.setImageResource(R.drawable.icon_wps_cloud_file);
                    } else {
                        holder.image.setImageResource(R.drawable.icon_other_cloud_file);
                    }
                }

                Timestamp timestamp = item.getCreateTime();
                holder.date.setText(DateUtil.formatPretty(timestamp, true));

                if (isLongClick) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.image_open_check.setVisibility(View.GONE);
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.image_open_check.setVisibility(View.VISIBLE);
                }
                // Keeping the checkbox unfocusable lets a tap on the row still reach onItemClick.
                holder.checkbox.setFocusable(false);
                // The checked state is set again on every bind from mCheckMaps, because a recycled
                // view would otherwise show another row's state.
                holder.checkbox.setChecked(mCheckMaps.containsKey(item.getId()));
                holder.title.setText(item.getName());
                // Tapping the row's open-check control enters multi-select mode with this file
                // already selected.
                holder.image_open_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isLongClick = true;
                        mCheckMaps.put(item.getId(), item);
                        checkList.add(item);
                        notifyDataSetChanged();
                        setIsLongClick();
                    }
                });
            }
            return convertView;
        }
    }


    /**
     * Uses the list's own adapter, which counts the header, so position needs no adjustment here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CloudFile item = (CloudFile) parent.getAdapter().getItem(position);
        if (!isLongClick) {
            // Outside multi-select mode, a folder opens a new instance of this fragment for that
            // folder id, titled with the folder's name; a file goes to openFile.
            if (item.isDirectory()) {
                startFragment(new CheckShareFragment(cloudFileShare, "" + item.getId()) {
                    @Override
                    public String getTitle(Context context) {
                        return item.getName();
                    }
                });
            }else {
                openFile(item);
            }
        } else {
            // In multi-select mode, a tap toggles the file in both selection collections.
            if (mCheckMaps.containsKey(item.getId())) {
                mCheckMaps.remove(item.getId());
                checkList.remove(item);
            } else {
                mCheckMaps.put(item.getId(), item);
                checkList.add(item);
            }
            myAdapter.notifyDataSetChanged();
            setIsLongClick();
        }
    }

    /**
     * Toggles the pressed file and forces multi-select mode on. Returning true consumes the long
     * press, so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows, but myAdapter is indexed by file. With one header,
        // position 3 maps to file index 2.
        int headerCount = mListView.getHeaderViewsCount();
        CloudFile item = myAdapter.getItem(position - headerCount);
        if (mCheckMaps.containsKey(item.getId())) {
            mCheckMaps.remove(item.getId());
            checkList.remove(item);
        } else {
            mCheckMaps.put(item.getId(), item);
            checkList.add(item);
        }
        isLongClick = true;
        myAdapter.notifyDataSetChanged();
        setIsLongClick();
        return true;
    }

    /**
     * Only acts on files with fileType 0. Movies, images and music open their own viewers, but
     * only when the file has a non-empty path. Any other file opens a WebViewFragment at a server
     * URL built from the file id and the user id, with refreshing turned off.
     */
    private void openFile(CloudFile item) {
        if (item.getFileType() == 0) {
            if (AntCloudFileFragment.isMovie(item.getName())) {
                if ((item.getPath() != null) && (!item.getPath().equals(""))) {
                    startFragment(new MDPlayerFragment(item.getPath(), item.getName()));
                }
            } else if (App.isImageType(item.getName())) {
                ArrayList<String> mPaths = new ArrayList<>();
                if ((item.getPath() != null) && (!item.getPath().equals(""))) {
                    mPaths.add(item.getPath());
                    startFragment(new NotesPhotoFragment(mPaths, item.getPath()));
                }
            } else if (AntCloudFileFragment.isMusic(item.getName())) {
                if ((item.getPath() != null) && (!item.getPath().equals(""))) {
                    startFragment(new AudioBroseFragment(item.getPath(), item.getName()));
                }
            } else {
                startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/" + item.getId() + "/" + App.getInstance(getActivity()).getLoginUsers()
                        .getColUid()) {

                    @Override
                    public boolean refreshable() {
                        return false;
                    }

                });
            }
        }
    }

    /**
     * Selects every file loaded so far, not files on pages not yet fetched. Map.put returns null
     * only for new ids, so checkList gets just the newly added files: with 2 of 5 already picked,
     * 3 are appended.
     */
    public void checkAll() {
        if (mCheckMaps != null) {
            for (int i = 0; i < myAdapter.getDatas().size(); i++) {
                if (mCheckMaps.put(myAdapter.getDatas().get(i).getId(), myAdapter.getDatas().get(i)) == null) {
                    checkList.add(myAdapter.getDatas().get(i));
                }
            }
            myAdapter.notifyDataSetChanged();
            setIsLongClick();
        }
    }

    /**
     * Empties both collections but leaves isLongClick set. setIsLongClick therefore stays in the
     * mode, shows a count of 0 and disables both actions.
     */
    public void clearAll() {
        if (mCheckMaps != null) {
            mCheckMaps.clear();
            checkList.clear();
            myAdapter.notifyDataSetChanged();
            setIsLongClick();
        }
    }

    /**
     * Returns true as soon as any selected entry is a directory, and false for an empty selection.
     */
    private boolean parseChoiceId() {
        boolean result = false;
        Iterator<Map.Entry<Long, CloudFile>> entries = mCheckMaps.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Long, CloudFile> entry = entries.next();
            // 获到key
            Long key = entry.getKey();
            CloudFile value = entry.getValue();
            if (value.isDirectory()) {
                result = true;
                return result;
            }

        }
        return result;
    }


    /**
     * Download needs at least one selection and no folders. Each failing case only shows a toast.
     */
    private void onDownload() {
        if (mCheckMaps.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show("请选择文件");
        } else {
            boolean rresulat = parseChoiceId();
            if (rresulat) {
                EXToastUtils.getInstance(getActivity()).show("不能下载文件夹");
            } else {
                downLoad();
            }
        }
    }

    /**
     * Builds one DownloadTransferFile per selected file, targeting the app's save folder, with a
     * fresh random task id and the current local time as its creation time.
     */
    private void downLoad() {
        final List<TransferFile> transferFiles = new ArrayList<>();
        Iterator<Map.Entry<Long, CloudFile>> entries = mCheckMaps.entrySet().iterator();
        while (entries.hasNext()) {
            DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
            Map.Entry<Long, CloudFile> entry = entries.next();
            // 获到key
            Long key = entry.getKey();
            CloudFile cloudFile = entry.getValue();
            // Keeps only the last path segment of the name, e.g. "docs/a.pdf" becomes "a.pdf"; a
            // null name becomes "null". Empty, "." and ".." are skipped, so no task is created for
            // them.
            String fileName = new File(String.valueOf(cloudFile.getName())).getName();
            if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                continue;
            }
            long length = cloudFile.getLength();
            UUID uuid = UUID.randomUUID();
            downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + fileName));
            downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/" + fileName, fileName));
            downloadTransferFile.setUrl(cloudFile.getPath());
            downloadTransferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
            downloadTransferFile.setTaskId(UUID.randomUUID() + "");
            downloadTransferFile.setCloudFileId(key + "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createTime = simpleDateFormat.format(new Date());
            downloadTransferFile.setCreateTime(createTime);
            downloadTransferFile.setLength(cloudFile.getLength());
            transferFiles.add(downloadTransferFile);
        }
        // The task list opens, 200 ms later and titled "任务列表", only when at least one task was
        // built.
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
                    });
                }
            }, 200);
        }
    }
}
