/*
 * Shows one level of the group cloud disk as a paged list. At the root (cloudFileId "-1") it lists
 * the root folders of the groups the logged-in user belongs to; tapping a folder pushes a new
 * instance of this fragment whose requestData lists that folder's children. A long press or a
 * row's check button turns on multi-select, which lives in isLongClick and mCheckMaps.
 * setIsLongClick redraws the action bar and bottom bar from that state, and setLongViewVisibility
 * and notifyManager enable or hide actions by selection count, folders in the selection and group
 * ownership. The selected ids drive delete, rename, share, move, save and download requests, while
 * picker results come back through onActivityResult as upload tasks. A WebSocket listener, added
 * in onActivityPrepared and removed in onDestroy, tracks owner changes and either closes the
 * screen or reapplies permissions.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tencent.bugly.crashreport.inner.InnerAPI;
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

/**
 * The base RequestFragment drives paging. It calls requestData with a Pagination and uses the list
 * and refresh views returned by onCreateAbsListView and onCreatePullToRefreshView;
 * requestFirstData and autoRefreshData start or repeat that cycle.
 */
public class GroupCloudFileFragment extends RequestFragment<CloudFile>
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private CloudListAdapter cloudListAdapter;
    /**
     * Selected items keyed by CloudFile id. Tapping the same row twice removes it again, and
     * check-all cannot add an item twice. The HashMap's iteration order decides the order of ids
     * in the comma lists sent to the server and which file name the share title uses.
     */
    private Map<Long, CloudFile> mCheckMaps = new HashMap<>();
    protected ListView mListView;
    private LinearLayout longLayout;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;
    private LinearLayout renameLayout;
    private LinearLayout moveLayout;
    private LinearLayout downLoadLayout;
    private TextView deleteText;
    private TextView renameText;
    private TextView shareText;
    private TextView moveText;
    private ImageView deleteImage;
    private ImageView downLoadImage;
    private ImageView shareImage;
    private ImageView moveImage;
    private ImageView renameImage;
    /**
     * True while multi-select mode is on. The adapter then shows checkboxes instead of the per-row
     * open-check button, and item taps toggle the selection instead of opening the item.
     */
    private boolean isLongClick = false;
    private TextView downLoadText;
    private ExSwipeRefreshLayout mPullToRefreshView;
    /**
     * Id of the folder on screen, kept as a string. "-1" marks the group root, where creating
     * folders, uploading and per-row selection are refused and searches send searchId 0 instead.
     */
    private String cloudFileId;
    /**
     * Title that setIsLongClick restores when multi-select ends; onItemLongClick does nothing
     * while this is null.
     */
    private String cloudFileName;
    private AlertDialog dialog;
    private SelectContactsFragment selectUsersFragment;
    private AlertDialog uploadDialog;
    private LinearLayout saveLayout;
    private TextView saveText;
    private ImageView saveImage;
    /**
     * Host fragment that records which group root file was last entered. It is null when the
     * screen is built from a search result through the one-argument constructor; then searChedFile
     * drives permission checks and moves instead.
     */
    private AntCloudAndGroupFragment antCloudFragment;
    /**
     * Id of the logged-in user, read once when the object is built and compared with group owner
     * ids in the permission checks.
     */
    private long uid = App.getInstance(getActivity()).getLoginUsers().getColUid();
    private LinearLayout createFile;
    private LinearLayout ll_search;
    /**
     * Set only by the one-argument constructor. When it is non-null, folders open through
     * onSearchEnter, moves use TYPE_SELF and permissions come from this file's own chat group.
     */
    private CloudFile searChedFile;
    /**
     * Filter popup, created on the first showPopupWindow call and reused afterwards.
     */
    private PopupWindow window;
    /**
     * Dimming overlay that is visible only while the filter popup is open.
     */
    private FrameLayout alphaLayout;
    private LinearLayout ll_shaixuan;
    private View v_top;
    private View headerView;
    // 会话改变
    private long changedChatGroupId;
    /**
     * Together with changedChatGroupId, this holds the last group id and owner id pushed by a
     * chatgroup_update message. An owner id of 0 means no push has arrived yet, so isGroupManager
     * falls back to the owner recorded in the loaded data.
     */
    private long changedOwnId;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance that
     * onActivityPrepared added.
     */
    private MyMsgListener msgListener;

    /**
     * Used for search results and by onSearchEnter. The file's id becomes the folder shown and its
     * name the restorable title; antCloudFragment stays null, so the whole subtree opened from
     * here keeps search-mode behaviour.
     */
    public GroupCloudFileFragment(CloudFile searChedFile) {
        this.searChedFile = searChedFile;
        this.cloudFileId = searChedFile.getId() + "";
        this.cloudFileName = searChedFile.getName();
    }

    /**
     * Used when browsing from the host. The permission list argument is not stored; moves later
     * read permissions from the host's current group file instead.
     */
    public GroupCloudFileFragment(String cloudFileId, String cloudFileName,
                                  List<CloudFilePermission> cloudFilePermission, AntCloudAndGroupFragment antCloudFragment) {
        this.cloudFileId = cloudFileId;
        this.antCloudFragment = antCloudFragment;
        this.cloudFileName = cloudFileName;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // The long-press action bar is inflated from its own layout and added last to the root
        // view. It starts GONE, and only setIsLongClick shows it, with an animation.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.resouce_ant_cloud_file_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        alphaLayout = (FrameLayout) rootView.findViewById(R.id.alphaLayout);
        View longView = inflater.inflate(R.layout.cloud_file_longclick_layout, container, false);
        longLayout = (LinearLayout) longView.findViewById(R.id.longLayout);
        saveLayout = (LinearLayout) longView.findViewById(R.id.savelayout);
        deleteLayout = (LinearLayout) longView.findViewById(R.id.deleteLayout);
        shareLayout = (LinearLayout) longView.findViewById(R.id.shareLayout);
        downLoadLayout = (LinearLayout) longView.findViewById(R.id.downLoadLayout);
        renameLayout = (LinearLayout) longView.findViewById(R.id.renameLayout);
        moveLayout = (LinearLayout) longView.findViewById(R.id.moveLayout);
        deleteText = (TextView) longView.findViewById(R.id.deleteText);
        saveText = (TextView) longView.findViewById(R.id.tv_save);
        shareText = (TextView) longView.findViewById(R.id.shareText);
        renameText = (TextView) longView.findViewById(R.id.renameText);
        downLoadText = (TextView) longView.findViewById(R.id.downLoadText);
        moveText = (TextView) longView.findViewById(R.id.moveText);
        deleteImage = (ImageView) longView.findViewById(R.id.deleteImage);
        saveImage = (ImageView) longView.findViewById(R.id.im_save);
        downLoadImage = (ImageView) longView.findViewById(R.id.downLoadImage);
        shareImage = (ImageView) longView.findViewById(R.id.shareImage);
        moveImage = (ImageView) longView.findViewById(R.id.moveImage);
        renameImage = (ImageView) longView.findViewById(R.id.renameImage);
        renameLayout.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        downLoadLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        // Download and save always stay visible in the bottom bar; whether they react is set per
        // selection through clickability and colours in setLongViewVisibility.
        downLoadLayout.setVisibility(View.VISIBLE);
        saveLayout.setVisibility(View.VISIBLE);

        longLayout.setVisibility(View.GONE);
        rootView.addView(longView);
        // The header lives inside the inflated root layout, so it can only be wired after rootView
        // exists.
        initListViewHeaderView(rootView);
        return rootView;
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
     * 查询当前登录者参与的群组的根云文件列表
     */
    @Override
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
        // Root listing: the user id and page number are sent as strings. The subclasses created in
        // onItemClick and onSearchEnter replace this call with listFiles for one folder, so only
        // the root screen ever runs it.
        WebService.getInsance(getActivity()).getUserChatGroupRootCloudFiles(request,
                App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // The listener is stored before it is registered so that onDestroy removes the same
        // instance. The adapter is attached to the list before requestFirstData starts the first
        // page load.
        super.onActivityPrepared(savedInstanceState);
        msgListener = new MyMsgListener();
        (MsgConnection.getInstance(getActivity())).addWSListener(msgListener);
        mPullToRefreshView.setCanRefresh(true);
        cloudListAdapter = new CloudListAdapter();
        mListView.setAdapter(cloudListAdapter);
        requestFirstData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(msgListener);
    }

    /**
     * 初始化Listview的头部View
     */
    public void initListViewHeaderView(ViewGroup viewGroup) {
        // Looks up the header, create-folder, filter, search and upload controls inside the given
        // root and routes all of their clicks to this fragment's onClick.
        headerView = viewGroup.findViewById(R.id.headerView);
        v_top = headerView.findViewById(R.id.v_top);
        createFile = (LinearLayout) viewGroup.findViewById(R.id.createFile);
        ll_shaixuan = (LinearLayout) viewGroup.findViewById(R.id.ll_shaixuan);
        ll_shaixuan.setOnClickListener(this);
        ll_search = (LinearLayout) viewGroup.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        uploadLayout = (LinearLayout) viewGroup.findViewById(R.id.uploadLayout);
        ImageView uploadImage = (ImageView) viewGroup.findViewById(R.id.uploadImage);
        TextView uploadText = (TextView) viewGroup.findViewById(R.id.uploadText);

        // The upload button is always drawn with the enabled colour and icon; at the root it is
        // hidden instead of greyed out.
        uploadText.setTextColor(Color.rgb(66, 66, 66));
        uploadImage.setImageResource(R.drawable.icon_upload_af);

        uploadLayout.setOnClickListener(this);
        uploadLayout.setClickable(true);
        createFile.setOnClickListener(this);

        // 根目录下不能新建文件夹和上传
        if ("-1".equals(cloudFileId)) {
            createFile.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
        } else {
            createFile.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }


    @Override
    public void onClick(View v) {
        // One listener serves the header buttons, action-bar texts, bottom-bar actions and
        // filter-popup rows. Most views are matched by identity; popup rows are matched by
        // resource id, because showPopupWindow inflates the popup content fresh on each call.
        if (v == uploadLayout) {
            // Upload needs the host fragment, so on a screen opened from a search this tap does
            // nothing.
            if (antCloudFragment != null) {
                enterUpLoad();
            }

        }else if(v == createFile){
            createFile();
         } else if (v == downLoadLayout) {
            // Download needs at least one selection. downLoad must run before leaving
            // multi-select, because setIsLongClick clears mCheckMaps, which downLoad reads.
            if (mCheckMaps.size() == 0) {
                EXToastUtils.getInstance(getActivity()).show("请选择文件");
            } else {
                downLoad();
                isLongClick = false;
                setIsLongClick();
            }
        } else if (v == getLeftText()) {
            if (isLongClick) {
                isLongClick = false;
                cloudListAdapter.notifyDataSetChanged();
                setIsLongClick();
            }
        } else if (v == getRightText()) {
            // The right text toggles between select-all and cancel-select-all. Which branch runs
            // is chosen by comparing its current label with the two string resources, so a label
            // matching neither does nothing.
            if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all))) {
                checkAll();
                setRightText(ResUtils.getString(R.string.check_all_cancel));
            } else if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all_cancel))) {
                clearAll();
                setRightText(ResUtils.getString(R.string.check_all));
            }
        } else if (v == deleteLayout) {
            onDelete();
        } else if (v == shareLayout) {
            showShareDialog();
        } else if (v == moveLayout) {
            enterMove();
        } else if (v == renameLayout) {
            modifyFileName();
        } else if (v == saveLayout) {
            // enterSave reads the selected ids through parseId before setIsLongClick clears the
            // map, so this order must stay.
            enterSave();
            isLongClick = false;
            setIsLongClick();
        } else if (v == ll_search) {
            // A search from the root is scoped with id 0 instead of "-1"; otherwise the current
            // folder id is parsed as a long. Both branches pass fromType 1 and the same flag.
            if (cloudFileId != null && cloudFileId.equals("-1")) {
                CloudFile cloudFile = new CloudFile();
                cloudFile.setId(0L);
                cloudFile.setFromType(1);
                startFragment(new SearchCloudFileFragment(cloudFile, true));
            } else {
                CloudFile cloudFile = new CloudFile();
                cloudFile.setId(Long.parseLong(cloudFileId));
                cloudFile.setFromType(1);
                startFragment(new SearchCloudFileFragment(cloudFile, true));
            }

        }else if(v == ll_shaixuan){
            showPopupWindow();
        }else if (v.getId() == R.id.wendangLayout) {
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 1);
            jsonObject.put("filterType", 1);
            if (cloudFileId.equals("-1")) {
                jsonObject.put("searchId", 0);
            } else {
                jsonObject.put("searchId", cloudFileId);
            }
            jsonObject.put("sortBy", "timeDesc");
            startFragment(new SearchCloudFileFragment(jsonObject, true));
        } else if (v.getId() == R.id.zipLayout) {
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 1);
            jsonObject.put("filterType", 2);
            if (cloudFileId.equals("-1")) {
                jsonObject.put("searchId", 0);
            } else {
                jsonObject.put("searchId", cloudFileId);
            }
            jsonObject.put("sortBy", "timeDesc");
            startFragment(new SearchCloudFileFragment(jsonObject, true));
        } else if (v.getId() == R.id.photoLayout) {
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 1);
            jsonObject.put("filterType", 3);
            if (cloudFileId.equals("-1")) {
                jsonObject.put("searchId", 0);
            } else {
                jsonObject.put("searchId", cloudFileId);
            }
            jsonObject.put("sortBy", "timeDesc");
            startFragment(new SearchCloudFileFragment(jsonObject, true));
        } else if (v.getId() == R.id.videoLayout) {
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 1);
            jsonObject.put("filterType", 4);
            if (cloudFileId.equals("-1")) {
                jsonObject.put("searchId", 0);
            } else {
                jsonObject.put("searchId", cloudFileId);
            }
            jsonObject.put("sortBy", "timeDesc");
            startFragment(new SearchCloudFileFragment(jsonObject, true));
        } else if (v.getId() == R.id.audioLayout) {
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 1);
            jsonObject.put("filterType", 5);
            if (cloudFileId.equals("-1")) {
                jsonObject.put("searchId", 0);
            } else {
                jsonObject.put("searchId", cloudFileId);
            }
            jsonObject.put("sortBy", "timeDesc");
            startFragment(new SearchCloudFileFragment(jsonObject, true));
        } else if (v.getId() == R.id.appLayout) {
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 1);
            jsonObject.put("filterType", 6);
            if (cloudFileId.equals("-1")) {
                jsonObject.put("searchId", 0);
            } else {
                jsonObject.put("searchId", cloudFileId);
            }
            jsonObject.put("sortBy", "timeDesc");
            startFragment(new SearchCloudFileFragment(jsonObject, true));
        }
    }

    /**
     * 保存到自己云盘
     */
    private void enterSave() {
        // The selected ids go as a comma list to CloudMoveFragment in save mode. When a target is
        // chosen, its save callback posts copyCloudFiles with the user id, the target id, and the
        // id of getCurrentFile() or "-1" when that is null. The loading dialog opens on start and
        // closes on both response and error.
        String s = parseId();
        startFragment(new CloudMoveFragment(searChedFile, "", s, CloudMoveFragment.TYPE_SAVE, null) {
            @Override
            public void save(String saveId) {
                WebService.getInsance(getActivity()).copyCloudFiles(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
                        // Boolean.TRUE.equals treats a null result the same as false, so a missing
                        // result shows the save-failed toast and the picker stays open.
                        if (Boolean.TRUE.equals(result)) {
                            EXToastUtils.getInstance(getActivity()).show(getString(R.string.success));
                            finish();
                        } else {
                            EXToastUtils.getInstance(getActivity()).show(getString(R.string.save_failed));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                    }
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", saveId, getCurrentFile() == null ? "-1" : (getCurrentFile().getId() + ""));
            }
        });
    }

    /**
     * 下载
     */
    private void downLoad() {
        // Builds one DownloadTransferFile per selected entry. Each gets a local path and name
        // under the app save folder, run through FileUtils, plus the server path as URL, the user
        // id, a random UUID task id, a formatted creation time and the remote length. Entries
        // whose name gives no usable local file name are skipped.
        final List<TransferFile> transferFiles = new ArrayList<TransferFile>();
        for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
            DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
            CloudFile value = entries.getValue();
            String fileName = localFileName(value.getName());
            if (fileName == null) {
                continue;
            }
            UUID uuid = UUID.randomUUID();
            downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + fileName));
            downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/" + fileName, fileName));
            downloadTransferFile.setUrl(value.getPath());
            downloadTransferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
            downloadTransferFile.setTaskId(uuid + "");
            downloadTransferFile.setCloudFileId(entries.getKey() + "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date());
            downloadTransferFile.setCreateTime(time);
            downloadTransferFile.setLength(value.getLength());
            transferFiles.add(downloadTransferFile);
        }

        if (transferFiles.size() != 0) {
            // The task list opens after a 200 ms delay, and only when at least one entry
            // qualified; if every selected name was rejected, nothing opens.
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
            }, 200l);
        }
    }

    /**
     * 取文件名的最后一段，不含目录部分
     */
    private static String localFileName(String name) {
        // Keeps only the last path segment, so "a/b/report.pdf" becomes "report.pdf". Empty, "."
        // and ".." give null and the caller skips the entry. A null name becomes the text "null"
        // through String.valueOf and is returned as is.
        String fileName = new File(String.valueOf(name)).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            return null;
        }
        return fileName;
    }

    private void enterUpLoad() {
        // Uploads go ahead only when external storage reports MEDIA_MOUNTED; otherwise a toast is
        // shown and no dialog opens.
        if ((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
            showUploadDialog();
        } else {
            ToastUtils.getInstance(getActivity()).show("没有找到sd卡");
        }
    }

    /**
     * Assigned in initListViewHeaderView and compared by identity in onClick.
     */
    private LinearLayout uploadLayout;

    /**
     * Reuses the two-choice publish popup layout: the first option is relabelled as pictures, the
     * second as files, and the voice row is hidden. The dialog object is created once and reused,
     * but its content is inflated again on each call. Pictures open the photo selector with
     * request code 0, files open FileChooseActivity with request code 1, and onActivityResult
     * tells them apart by that code.
     */
    private void showUploadDialog() {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (uploadDialog == null) {
            uploadDialog = new AlertDialog.Builder(getActivity()).create();

        }
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        View voice_homework_view = dialogView.findViewById(R.id.voice_homework_view);
        TextView publish_voice_homework = (TextView) dialogView.findViewById(R.id.publish_voice_homework);

        voice_homework_view.setVisibility(View.GONE);
        publish_voice_homework.setVisibility(View.GONE);

        shuoshuo.setText("图片");
        shuoshuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDialog.dismiss();
                textUploadPic();
            }
        });

        TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
        huati.setText("文件");
        huati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDialog.dismiss();
                Intent intent_file = new Intent(getActivity(), FileChooseActivity.class);
                intent_file.putExtra("key_publish", 50);
                startActivityForResult(intent_file, 1);
            }
        });

        // The dialog is shown before its window is sized and its content set, so the attributes
        // below apply to the window that is already up.
        uploadDialog.show();
        Window window = uploadDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        // When the forward-navigation flag is missing, a copy of the attributes with the flag
        // added is used. The flag is OR-ed in again further down, so it ends up set either way.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }

        // On phones the width is 10/13 of the display width in integer math, for example 1080 * 10
        // / 13 = 830 px. On tablets it is fixed at 800.
        if (!App.isTablet(getActivity())) {
            l.width = width * 10 / 13;
        } else {
            l.width = 800;
        }

        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;

        window.setAttributes(l);
        uploadDialog.setContentView(dialogView);
    }

    private void textUploadPic() {
        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
        // The photo selector is limited to 9 pictures per upload.
        int withTemplate = 9;
        intent.putExtra("key_max", withTemplate);
        startActivityForResult(intent, 0);
    }

    /**
     * 多文件ids
     */
    private String parseId() {
        // Joins the selected ids with commas in map iteration order and drops the trailing comma,
        // so ids 12 and 40 give "12,40" or "40,12".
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
     * 删除文件
     */
    private void onDelete() {
        // Asks for confirmation first. Only the plain left-button callback calls deleteCloudFile;
        // the other three callbacks are empty.
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(ResUtils.getString(R.string.sure_delete_information));
        exDialogUtils.setDialogAndShow(true, getView());
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                deleteCloudFile();
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    /**
     * 创建文件夹
     */
    public void createFile() {
        // Opens a text-input dialog. Its left button with text posts mkdir with the user id, the
        // current folder id as parent and the typed name. Any response refreshes the list without
        // checking the result; errors show the Volley message.
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setEditDialogAndShow(true, 1);
        exDialogUtils.setMessage(getString(R.string.enter_the_name_of_he_folder));
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                WebService.getInsance(getActivity()).mkdir(new ObjectRequest<CloudFile, QXResponse<CloudFile>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<CloudFile> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        autoRefreshData();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", cloudFileId, editTextInfo);
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    /**
     * Pushes a search-mode child built with the one-argument constructor, so searChedFile stays
     * set further down the tree. Its requestData lists the folder's children and its title is the
     * folder name.
     */
    private void onSearchEnter(final CloudFile item) {
        startFragment(new GroupCloudFileFragment(item) {
            @Override
            protected boolean hasActionBar() {
                return true;
            }

            @Override
            protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
                WebService.getInsance(getActivity()).listFiles(request,
                        App.getInstance(getActivity()).getLoginUsers().getColUid() + "", item.getId() + "", "", pagination.getPageNo() + "");

            }

            @Override
            public String getTitle(Context context) {
                return item.getName();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the list's own adapter, which on a ListView accounts for header
        // rows; onItemLongClick instead subtracts the header count itself because it indexes
        // cloudListAdapter directly.
        final CloudFile item = (CloudFile) parent.getAdapter().getItem(position);
        // At the root, tapping a group folder records it on the host as the current group. That
        // record later drives isGroupManager, enterMove and onChangedToFinish, and it is written
        // even in multi-select mode.
        if ("-1".equals(cloudFileId) && antCloudFragment != null) {
            antCloudFragment.setCurrentGroupFlie(item);
        }
        // In normal mode a tap opens the item; in multi-select mode it only toggles the item's
        // selection.
        if (!isLongClick) {
            if (item.isDirectory()) {
                if (searChedFile != null) {
                    onSearchEnter(item);
                } else {
                    // The child screen gets the same host fragment, so current-group tracking and
                    // permission checks keep working at deeper levels. The permission list passed
                    // here is not stored by that constructor.
                    startFragment(new GroupCloudFileFragment(item.getId() + "", item.getName(), item.getPermissions(), antCloudFragment) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
                            WebService.getInsance(getActivity()).listFiles(request,
                                    App.getInstance(getActivity()).getLoginUsers().getColUid() + "", item.getId() + "", "", pagination.getPageNo() + "");

                        }

                        @Override
                        public String getTitle(Context context) {
                            return item.getName();
                        }
                    });
                }
            } else {

                // Video and audio open the mobile preview page, built from the file uuid and the
                // user id; other non-image files open the standard preview page. Both web views
                // turn refresh off.
                if (AntCloudFileFragment.isMovie(item.getName())) {

                    startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT
                            + "/cloudFile/cloudFileShowMobile/"
                            + item.getUuid() + "/" + App.getInstance(getActivity())
                            .getLoginUsers().getColUid()) {
                        @Override
                        public boolean refreshable() {
                            return false;
                        }
                    });
                } else if (AntCloudFileFragment.isMusic(item.getName())) {
                    startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT
                            + "/cloudFile/cloudFileShowMobile/"
                            + item.getUuid() + "/" + App.getInstance(getActivity())
                            .getLoginUsers().getColUid()) {
                        @Override
                        public boolean refreshable() {
                            return false;
                        }
                    });
                } else if (App.isImageType(item.getName())) {
                    // The gallery holds every loaded non-folder entry (fileType 0) with an image
                    // name and opens at the tapped path. If the tapped image has no path, nothing
                    // opens. Only pages already loaded into the adapter are included.
                    List<CloudFile> datas = cloudListAdapter.getDatas();
                    ArrayList<String> strings = new ArrayList<>();
                    if (item.getPath() != null && !item.getPath().equals("")) {
                        for (CloudFile cloudFile : datas) {
                            if (cloudFile.getFileType() == 0) {
                                if (App.isImageType(cloudFile.getName())) {
                                    strings.add(cloudFile.getPath());
                                }
                            }
                        }
                        startFragment(new NotesPhotoFragment(strings, item.getPath()));
                    }
                } else {
                    startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/"
                            + item.getUuid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()) {

                        @Override
                        public boolean refreshable() {
                            return false;
                        }

                    });
                }
            }
        } else {
            // Toggles membership by id, then redraws the rows and the bar so the title count and
            // enabled actions follow the new selection.
            if (mCheckMaps.containsKey(item.getId())) {
                mCheckMaps.remove(item.getId());
            } else {
                mCheckMaps.put(item.getId(), item);
            }
            cloudListAdapter.notifyDataSetChanged();
            setIsLongClick();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Does nothing while cloudFileName is null. Returning true consumes the long press, so the
        // same touch is not also handled by onItemClick.
        if (cloudFileName != null) {
            int headerViewsCount = mListView.getHeaderViewsCount();
            CloudFile item = cloudListAdapter.getItem(position - headerViewsCount);
            if (mCheckMaps.containsKey(item.getId())) {
                mCheckMaps.remove(item.getId());
            } else {
                mCheckMaps.put(item.getId(), item);
            }
            isLongClick = true;
            cloudListAdapter.notifyDataSetChanged();
            setIsLongClick();
        }
        return true;
    }

    @Override
    public boolean back() {
        // While multi-select is on, Back only leaves that mode and clears the selection;
        // navigation happens on the next press.
        if (isLongClick) {
            isLongClick = false;
            mCheckMaps.clear();
            cloudListAdapter.notifyDataSetChanged();
            setIsLongClick();
            return true;
        }
        return super.back();
    }

    /**
     * 多选处理
     */
    @SuppressLint("WrongConstant")
    public void setIsLongClick() {
        // Entering the mode sets Cancel and select-all only while the right text is still hidden,
        // and animates the bottom bar only while it is GONE, so repeated calls just update the
        // count title and the enabled actions. Leaving clears mCheckMaps, so callers must read the
        // selection before calling this with isLongClick false. The ant_cloud title set first is
        // then replaced by cloudFileName.
        if (isLongClick) {
            if (getRightText().getVisibility() == View.GONE) {
                setLeftText(ResUtils.getString(R.string.cancel));
                getLeftText().setOnClickListener(this);
                setRightText(ResUtils.getString(R.string.check_all));
            }
            if (longLayout.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                longLayout.startAnimation(animation);
                longLayout.setVisibility(View.VISIBLE);
                longLayout.setClickable(true);
            }
            setTitle("已选择" + mCheckMaps.size() + "个文件");
            setLongViewVisibility();
        } else {
            isLongClick = false;
            setTitle(ResUtils.getString(R.string.ant_cloud));
            longLayout.setVisibility(View.GONE);
            hideLeftText();
            getRightLeftLogo().setVisibility(View.VISIBLE);
            hideRightText();
            mCheckMaps.clear();
            cloudListAdapter.notifyDataSetChanged();
            setTitle(cloudFileName);
        }
    }

    /**
     * 底部图标Layout显示状态
     */
    public void setLongViewVisibility() {
        // With exactly one item, every action is enabled except download when that item is a
        // folder (fileType 1). With none, all actions are greyed and unclickable. With more than
        // one, only download is updated, so the others keep the state from the one-item case. For
        // example, after selecting two files, rename stays clickable, but modifyFileName does
        // nothing unless exactly one item is selected.
        if (mCheckMaps.size() == 1) {
            boolean isHaveFolder = false;
            for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
                int fileType = entries.getValue().getFileType();
                if (fileType == 1) {
                    isHaveFolder = true;
                    break;
                } else {
                    isHaveFolder = false;
                }
            }
            if (isHaveFolder) {
                downLoadImage.setImageResource(R.drawable.icon_share_download_false);
                downLoadLayout.setClickable(false);
                downLoadText.setTextColor(Color.rgb(204, 204, 204));
            } else {
                downLoadImage.setImageResource(R.drawable.icon_share_download);
                downLoadLayout.setClickable(true);
                downLoadText.setTextColor(Color.rgb(66, 66, 66));
            }
            shareImage.setImageResource(R.drawable.icon_share_cloud_file);
            shareLayout.setClickable(true);
            shareText.setTextColor(Color.rgb(66, 66, 66));


            deleteImage.setImageResource(R.drawable.icon_delete_cloud_file_red);
            deleteLayout.setClickable(true);
            deleteText.setTextColor(Color.rgb(66, 66, 66));


            renameImage.setImageResource(R.drawable.icon_rename_cloud_file_red);
            renameLayout.setClickable(true);
            renameText.setTextColor(Color.rgb(66, 66, 66));


            moveImage.setImageResource(R.drawable.icon_move_cloud_file_red);
            moveLayout.setClickable(true);
            moveText.setTextColor(Color.rgb(66, 66, 66));

            saveImage.setImageResource(R.drawable.icon_share_save);
            saveLayout.setClickable(true);
            saveText.setTextColor(Color.rgb(66, 66, 66));
        } else if (mCheckMaps.size() == 0) {

            shareImage.setImageResource(R.drawable.icon_share_cloud_file_hui);
            shareLayout.setClickable(false);
            shareText.setTextColor(Color.rgb(204, 204, 204));


            deleteImage.setImageResource(R.drawable.icon_delete_cloud_file_hui);
            deleteLayout.setClickable(false);
            deleteText.setTextColor(Color.rgb(204, 204, 204));


            renameImage.setImageResource(R.drawable.icon_rename_cloud_file_hui);
            renameLayout.setClickable(false);
            renameText.setTextColor(Color.rgb(204, 204, 204));


            moveImage.setImageResource(R.drawable.icon_move_cloud_file_hui);
            moveLayout.setClickable(false);
            moveText.setTextColor(Color.rgb(204, 204, 204));


            downLoadImage.setImageResource(R.drawable.icon_share_download_false);
            downLoadLayout.setClickable(false);
            downLoadText.setTextColor(Color.rgb(204, 204, 204));

            saveText.setTextColor(Color.rgb(204, 204, 204));
            saveImage.setImageResource(R.drawable.icon_share_save_false);
            saveLayout.setClickable(false);
        } else if (mCheckMaps.size() > 1) {
            boolean isHaveFolder = false;
            for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
                int fileType = entries.getValue().getFileType();
                if (fileType == 1) {
                    isHaveFolder = true;
                    break;
                }
            }
            if (isHaveFolder) {
                downLoadImage.setImageResource(R.drawable.icon_share_download_false);
                downLoadLayout.setClickable(false);
                downLoadText.setTextColor(Color.rgb(204, 204, 204));
            } else {
                downLoadImage.setImageResource(R.drawable.icon_share_download);
                downLoadLayout.setClickable(true);
                downLoadText.setTextColor(Color.rgb(66, 66, 66));
            }
        }
        notifyManager();
    }

    /**
     * 设置权限：只有群主能删除、重命名和移动
     */
    private void notifyManager() {
        // This changes only visibility, on top of the clickability set in setLongViewVisibility.
        // Share is shown for everyone; delete, rename and move are shown only when isGroupManager
        // returns true.
        boolean manager = isGroupManager();
        if (manager) {
            deleteLayout.setVisibility(View.VISIBLE);
            renameLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            moveLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            renameLayout.setVisibility(View.GONE);
            moveLayout.setVisibility(View.GONE);
        }
    }

    // 是否是当前群主
    private boolean isCurrentGroup() {
        // Takes the owner from the chat group of the first loaded item and compares it with uid;
        // an empty list gives false.
        boolean isManager = false;
        CloudFile cloudFile = cloudListAdapter.getDatas().isEmpty() ? null : cloudListAdapter.getDatas().get(0);
        if (cloudFile != null) {
            long ownerId = cloudFile.getChatGroup().getOwnerId();
            if (ownerId == uid) {
                isManager = true;
            }
        }
        return isManager;
    }

    private boolean isGroupManager() {
        // Starts from true. With a host, a pushed owner change for the host's current group
        // decides the result; otherwise the first loaded item's owner does, and missing group data
        // gives false. Without a host, the same checks run on searChedFile's chat group. For
        // example, with uid 7 and a push for that group naming owner 9, the result is false; owner
        // 7 leaves it true.
        boolean isManager = true;
        if (antCloudFragment != null) {
            CloudFile cureentGroupFile = antCloudFragment.getCureentGroupFile();
            if (cureentGroupFile != null) {
                ChatGroup chatGroup = cureentGroupFile.getChatGroup();
                if (chatGroup != null) {
                    if (chatGroup.getChatGroupId() == changedChatGroupId && 0 != changedOwnId) {
                        if (changedOwnId != uid) {
                            isManager = false;
                        }
                    } else {
                        isManager = isCurrentGroup();
                    }
                } else {
                    isManager = false;
                }
            } else {
                isManager = false;
            }
        } else {
            ChatGroup chatGroup = searChedFile.getChatGroup();
            if (chatGroup != null) {
                if (chatGroup.getChatGroupId() == changedChatGroupId && 0 != changedOwnId) {
                    if (changedOwnId != uid) {
                        isManager = false;
                    }
                } else {
                    long ownerId = chatGroup.getOwnerId();
                    if (ownerId != uid) {
                        isManager = false;
                    }
                }
            } else {
                isManager = false;
            }
        }
        return isManager;
    }

    public void checkAll() {
        if (mCheckMaps != null) {
            // Adds every loaded item keyed by id, so items already selected stay single. Items on
            // pages that are not loaded are not included.
            for (int i = 0; i < cloudListAdapter.getDatas().size(); i++) {
                mCheckMaps.put(cloudListAdapter.getDatas().get(i).getId(), cloudListAdapter.getDatas().get(i));
            }
            cloudListAdapter.notifyDataSetChanged();
        }
        setIsLongClick();
    }

    public void clearAll() {
        if (mCheckMaps != null) {
            mCheckMaps.clear();
            cloudListAdapter.notifyDataSetChanged();
        }
        setIsLongClick();
    }

    /**
     * 删除云文件
     */
    private void deleteCloudFile() {

        // Builds the same comma list as parseId, using string concatenation; an empty selection
        // sends "" because the trailing-comma trim only runs when a comma exists.
        String ids = "";

        for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
            Long key = entrys.getKey();
            ids += key + ",";
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.lastIndexOf(","));
        }
        WebService.getInsance(getActivity()).deleteCloudFiles(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // Only a TRUE result leaves multi-select and reloads the list. A false or null
                // result just closes the loading dialog and keeps the selection.
                if (Boolean.TRUE.equals(response.getResult())) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                    isLongClick = false;
                    setIsLongClick();
                    autoRefreshData();
                }
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", ids);
    }

    /**
     * 修改文件名称
     */
    public void modifyFileName() {
        // Acts only when exactly one item is selected, so the loop body runs once. The old
        // extension is appended to the typed text: "plan.v2.docx" gives ".docx", so typing
        // "budget" sends "budget.docx". A name without a dot sends the typed text unchanged.
        if (mCheckMaps.size() == 1) {

            for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
                final Long id = entrys.getKey();
                final CloudFile value = entrys.getValue();
                String endsName = "";
                if (value.getName().contains(".")) {
                    endsName = value.getName().substring(
                            value.getName().lastIndexOf("."),
                            value.getName().length());
                }
                ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
                exDialogUtils.setEditDialogAndShow(true, 1);
                exDialogUtils.setMessage(ResUtils.getString(R.string.please_enter_the_name_of_your_change));
                final String finalEndsName = endsName;
                exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {

                    }

                    @Override
                    public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                        WebService.getInsance(getActivity()).renameCloudFile(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onRequestStart() {
                                super.onRequestStart();
                                showLoadingDialog();
                            }

                            @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                dismissLoadingDialog();
                                if (Boolean.TRUE.equals(response.getResult())) {
                                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                                    isLongClick = false;
                                    cloudListAdapter.notifyDataSetChanged();
                                    setIsLongClick();
                                    autoRefreshData();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                dismissLoadingDialog();
                                ToastUtils.getInstance(getActivity()).show(error.getMessage());
                            }
                        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", id + "", editTextInfo + finalEndsName);
                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }
                });

            }
        }

    }

    /**
     * 分享云文件给好友或到话题
     */
    private void shareCloudFile(final boolean isShareToTopic) {
        // The share title comes from the first entry in map iteration: the file name plus
        // "...等多个文件" when several are selected, or the name plus " 文件" for one. The ids are sent
        // as a comma list, and the server replies with a share id.
        String ids = "";
        String name = "";
        boolean isFirst = false;
        for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
            Long key = entrys.getKey();
            ids += key + ",";
            if (!isFirst) {
                if (mCheckMaps.size() > 1) {
                    name = entrys.getValue().getName() + "...等多个文件";
                    isFirst = true;
                } else {
                    name = entrys.getValue().getName() + " 文件";
                    isFirst = true;
                }
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.lastIndexOf(","));
        }

        final String finalName = name;
        WebService.getInsance(getActivity()).share(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onResponse(QXResponse<Integer> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // Every response leaves multi-select, whatever the result. The share link combines
                // the share id from the response with the user id.
                isLongClick = false;
                setIsLongClick();
                String url = App.MOBILE_SHARE_URL + "?shareId=" + response.getResult() + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid();
                // Sharing to friends opens the contact picker; its result bundle's "shareUsers"
                // list is passed on to the message composer with the title and link. Sharing to a
                // topic opens the topic composer directly.
                if (!isShareToTopic) {
                    selectUsersFragment = new SelectContactsFragment(0) {
                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            List<ShareUser> users = (List<ShareUser>) bundle.getSerializable("shareUsers");
                            startFragment(new NewMessageSendFragment(null, finalName, url, users));
                        }
                    };
                    startFragment(selectUsersFragment);
                } else {
                    startFragment(new TopicSendFragment(null, finalName, url));
                }
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", ids);
    }

    /**
     * Same two-choice popup as the upload dialog, relabelled for friends and topics, with one
     * dialog object reused. Here the width is 10/13 of the fragment view's width, not of the
     * display width.
     */
    private void showShareDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();


        }
        TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        shuoshuo.setText(getResources().getString(R.string.share_with_friends));
        shuoshuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareCloudFile(false);
            }
        });
        TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
        huati.setText(getResources().getString(R.string.share_to_the_nest));
        huati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareCloudFile(true);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }

        if (!App.isTablet(InnerAPI.context)) {
            l.width = getView().getWidth() * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        dialog.setContentView(dialogView);
    }

    /**
     * 移动文件
     */

    private void enterMove() {
        // From a search, the move uses TYPE_SELF with searChedFile's permissions and multi-select
        // stays on. From the host, it uses the host's current group file with TYPE_GROUP and
        // leaves multi-select; parseId has already captured the ids by then. In both cases the
        // list reloads when the move screen is destroyed.
        if (mCheckMaps.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.please_select_file));
        } else {
            if (searChedFile != null) {
                String s = parseId();
                CloudMoveFragment moveFragment = new CloudMoveFragment(null, s, CloudMoveFragment.TYPE_SELF, searChedFile.getPermissions()) {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        autoRefreshData();
                    }
                };
                startFragment(moveFragment);
            } else {
                CloudFile cloudFile = antCloudFragment.getCureentGroupFile();
                String s = parseId();
                CloudMoveFragment moveFragment = new CloudMoveFragment(cloudFile, s, CloudMoveFragment.TYPE_GROUP, cloudFile.getPermissions()) {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        autoRefreshData();
                    }
                };
                isLongClick = false;
                startFragment(moveFragment);
                setIsLongClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the file chooser and only needs non-null data. Every other code is
        // treated as the photo selector and also needs RESULT_OK.
        if (requestCode == 1) {
            if (data != null) {
                ArrayList<String> filePaths = (ArrayList<String>) data.getSerializableExtra("file");
                if (filePaths != null && filePaths.size() != 0) {
                    final ArrayList<TransferFile> transferFiles = new ArrayList<TransferFile>();
                    for (int i = 0; i < filePaths.size(); i++) {
                        // Each chosen path becomes an UploadTransferFile under the current folder
                        // id, with the local file name, its length, a random UUID task id and a
                        // formatted creation time.
                        UploadTransferFile transferFile = new UploadTransferFile();
                        transferFile.setFilePath(filePaths.get(i));
                        transferFile.setName(new File(filePaths.get(i)).getName());
                        transferFile.setUrl(App.UPLOAD_URL_NEW);
                        transferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                        UUID uuid = UUID.randomUUID();
                        transferFile.setTaskId(uuid + "");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = simpleDateFormat.format(new Date());
                        transferFile.setCreateTime(time);
                        transferFile.setParentCloudFileId(cloudFileId);
                        transferFile.setLength(new File(filePaths.get(i)).length());
                        transferFiles.add(transferFile);
                    }
                    if (transferFiles.size() != 0) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The task list reloads this folder when it is destroyed, so
                                // finished uploads show up.
                                startFragment(new TaskListFragment(transferFiles, true) {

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
                                        autoRefreshData();
                                    }
                                });
                            }
                        }, 200l);
                    }
                }
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Photos use each model's original path for the file path, the name and the
                // length; the rest matches the file-chooser branch.
                ArrayList<PhotoModel> model = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
                if (model != null && model.size() != 0) {
                    final ArrayList<TransferFile> transferFiles = new ArrayList<TransferFile>();
                    for (int i = 0; i < model.size(); i++) {
                        UploadTransferFile transferFile = new UploadTransferFile();
                        transferFile.setFilePath(model.get(i).getOriginalPath());
                        transferFile.setName(new File(model.get(i).getOriginalPath()).getName());
                        transferFile.setUrl(App.UPLOAD_URL_NEW);
                        transferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                        UUID uuid = UUID.randomUUID();
                        transferFile.setTaskId(uuid + "");
                        transferFile.setParentCloudFileId(cloudFileId);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = simpleDateFormat.format(new Date());
                        transferFile.setCreateTime(time);
                        transferFile.setLength(new File(model.get(i).getOriginalPath()).length());
                        transferFiles.add(transferFile);
                    }
                    if (transferFiles.size() != 0) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startFragment(new TaskListFragment(transferFiles, true) {
                                    @Override
                                    public void onDestroy() {
                                        super.onDestroy();
                                        autoRefreshData();
                                    }

                                });
                            }
                        }, 200l);
                    }
                }
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopupWindow() {
        // All six rows route back to onClick by resource id. The PopupWindow is created only on
        // the first call, focusable and with a transparent background, so a touch outside closes
        // it. The overlay shown here is hidden again by the dismiss listener.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_shaixuan_cloud_file, null);
        popupView.findViewById(R.id.wendangLayout).setOnClickListener(this);
        popupView.findViewById(R.id.zipLayout).setOnClickListener(this);
        popupView.findViewById(R.id.photoLayout).setOnClickListener(this);
        popupView.findViewById(R.id.videoLayout).setOnClickListener(this);
        popupView.findViewById(R.id.audioLayout).setOnClickListener(this);
        popupView.findViewById(R.id.appLayout).setOnClickListener(this);
        if (window == null) {
            window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0);
            window.setBackgroundDrawable(dw);

        }
        alphaLayout.setVisibility(View.VISIBLE);
        window.showAsDropDown(v_top);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alphaLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Closes the filter popup if it was ever created.
     */
    public void dismissWindow() {
        if (window != null) {
            window.dismiss();
        }

    }

    /**
     * Handles only "chatgroup_update". It stores the pushed group id and owner id, then closes the
     * screen with a toast when the push concerns the host's current group, or otherwise reapplies
     * the action permissions. The remaining callbacks do nothing.
     */
    private class MyMsgListener implements OnWSListener {
        @Override
        public void onMessage(JsonProtocol protocol) {
            String command = protocol.getCommand();
            if ("chatgroup_update".equals(command)) {
                ChatGroup chatGroup = protocol.getObject("chatGroup", ChatGroup.class);
                if (chatGroup != null) {
                    changedChatGroupId = chatGroup.getChatGroupId();
                    changedOwnId = chatGroup.getOwnerId();
                    boolean finish = onChangedToFinish();
                    if (finish) {
                        EXToastUtils.getInstance(getActivity()).show("群主发生变更");
                        finish();
                    } else {
                        notifyManager();
                    }
                }
            }

        }

        @Override
        public void onWarn(String warn) {

        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onConnect(boolean isReconnect) {

        }
    }

    /**
     * True only when a host exists and its current group's id equals the pushed id, so screens
     * opened from a search never close on an owner change.
     */
    private boolean onChangedToFinish() {
        if (antCloudFragment == null) {
            return false;
        }
        CloudFile cureentGroupFile = antCloudFragment.getCureentGroupFile();
        if (cureentGroupFile != null) {
            ChatGroup chatGroup = cureentGroupFile.getChatGroup();
            if (chatGroup != null && chatGroup.getChatGroupId() == changedChatGroupId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds one row per CloudFile, reusing views through a ViewHolder stored as the row's tag.
     */
    private class CloudListAdapter extends
            EXBaseAdapter<CloudFile> {

        @Override
        @SuppressLint("WrongConstant")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                holder.cloud_open_checkLayout = (LinearLayout) convertView.findViewById(R.id.cloud_open_checkLayout);
                holder.tv_user = (TextView) convertView.findViewById(R.id.username);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final CloudFile cloudFile = getItem(position);
            Users creator = cloudFile.getCreator();
            if (cloudFile != null) {
                // Root rows show the root icon and hide the creator and the open-check button.
                // Other rows choose an icon in this order: folder first, then music, movie, apk,
                // pdf, ppt, wps, then image (loaded from its path), then generic. A name that
                // matches several checks gets the first match.
                if ("-1".equals(cloudFileId)) {
                    holder.tv_user.setVisibility(View.GONE);
                    holder.image.setImageResource(R.drawable.icon_cloud_root_file);
                    holder.cloud_open_checkLayout.setVisibility(View.GONE);
                } else {
                    holder.tv_user.setVisibility(View.VISIBLE);
                    holder.tv_user.setText(creator.getName());
                    holder.cloud_open_checkLayout.setVisibility(View.VISIBLE);

                    if (cloudFile.getFileType() == 1) {
                        holder.image.setImageResource(R.drawable.icon_cloud_folder);
                    } else if (AntCloudFileFragment.isMusic(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
                    } else if (AntCloudFileFragment.isMovie(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_movie_cloud_file);
                    } else if (AntCloudFileFragment.isApk(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_apk_cloud_file);
                    } else if (AntCloudFileFragment.isPdf(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
                    } else if (AntCloudFileFragment.isPPt(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_ppt_cloud_file);
                    } else if (AntCloudFileFragment.isWps(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_wps_cloud_file);
                    } else if (App.isImageType(cloudFile.getName())) {
                        ExUploadImageUtils.getInstance(getActivity()).display(cloudFile.getPath(), holder.image);
                    } else {
                        holder.image.setImageResource(R.drawable.icon_other_cloud_file);
                    }
                }

                Timestamp createTime = cloudFile.getCreateTime();
                holder.date.setText(DateUtil.formatPretty(createTime, true));
                // In multi-select mode the checkbox replaces the open-check button.
                if (isLongClick) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.image_open_check.setVisibility(View.GONE);
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.image_open_check.setVisibility(View.VISIBLE);
                }

                // The checkbox is not focusable, so taps on the row still reach the list's
                // item-click listener. Its checked state is set from mCheckMaps on every bind, so
                // recycled rows never keep a stale check.
                holder.checkbox.setFocusable(false);
                holder.checkbox.setChecked(mCheckMaps.containsKey(cloudFile.getId()));
                holder.title.setText(cloudFile.getName());
                // The per-row button enters multi-select with this row added, not toggled. At the
                // root it shows a no-permission toast instead.
                holder.image_open_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"-1".equals(cloudFileId)) {
                            isLongClick = true;
                            mCheckMaps.put(cloudFile.getId(), cloudFile);
                            notifyDataSetChanged();
                            setIsLongClick();
                        } else {
                            EXToastUtils.getInstance(getActivity()).show(getString(R.string.root_directory_has_no_access_rights));
                        }

                    }
                });
            }

            return convertView;
        }

        /**
         * Caches a row's child views so that getView avoids repeated findViewById calls on
         * recycled rows.
         */
        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private TextView date;
            private CheckBox checkbox;
            private TextView tv_user;
            private FrameLayout image_open_check;
            private LinearLayout cloud_open_checkLayout;
        }
    }

}
