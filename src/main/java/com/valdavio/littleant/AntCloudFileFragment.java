/*
 * Shows one level of a cloud-drive folder as a pull-to-refresh list and lets the user open, select
 * and act on its entries. The base class pulls pages through requestData; nested folders push a
 * new instance whose requestData lists that folder. A long press, or the per-row open control,
 * enters selection mode: isLongClick turns on, the chosen entries sit in mCheckMaps keyed by id,
 * and setIsLongClick keeps the title bar, the bottom action bar and the adapter's checkboxes in
 * step. Delete, share, rename, move and download send the joined ids to WebService or hand
 * transfer records to TaskListFragment, then leave selection mode, which clears the map. Uploads
 * go through picker activities whose results come back in onActivityResult.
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
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;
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
import com.valdavio.littleant.ws.client.BroadCastConnection;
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
 * One instance serves all three listener roles, so onClick tells its sources apart by comparing
 * the clicked view with the stored fields or by view id, and the item callbacks serve every row of
 * mListView.
 */
public class AntCloudFileFragment extends RequestFragment<CloudFile> implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    protected ListView mListView;
    private View headerView;
    private LinearLayout uploadLayout;
    private TextView uploadText;
    private ImageView uploadImage;
    private LinearLayout ll_search;
    private LinearLayout createFile;
    private PopupWindow window;
    private LinearLayout ll_shaixuan;
    /**
     * Created on first use and then reused by each showUploadDialog call; its content view is
     * replaced every time the dialog is shown.
     */
    private AlertDialog uploadDialog;
    // 用来保存checkBox的状态
    private Map<Long, CloudFile> mCheckMaps = new HashMap<Long, CloudFile>();
    /**
     * Kept alongside the selection map but not read by any method shown here.
     */
    private List<Integer> permissions = new ArrayList<>();
    private CloudListAdapter cloudListAdapter;
    /**
     * True while selection mode is active. The adapter reads it to choose between checkboxes and
     * the open control, onItemClick reads it to toggle selection instead of opening, and back()
     * reads it to decide whether to consume the key.
     */
    private boolean isLongClick = false;
    private LinearLayout longLayout;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;
    private LinearLayout renameLayout;
    private LinearLayout moveLayout;
    /**
     * The folder this screen lists. It is null when the fragment is built through a string-id
     * constructor, and the search and filter handlers then fall back to id 0.
     */
    private CloudFile currentCloudFile;
    private LinearLayout downLoadLayout;
    private TextView deleteText;
    private TextView shareText;
    private TextView renameText;
    private TextView moveText;
    private ImageView deleteImage;
    private ImageView shareImage;
    private ImageView moveImage;
    private ImageView renameImage;
    private ImageView downLoadImage;
    private TextView downLoadText;
    private FrameLayout alphaLayout;
    private View v_top;
    /**
     * Id of the listed folder as a string. It is sent as the parent for mkdir and stored as the
     * parent on every upload record.
     */
    private String cloudFileId;
    private String cloudFileName;
    private List<CloudFilePermission> cloudFilePermission;
    /**
     * Share-target dialog, created lazily like uploadDialog and reused across calls.
     */
    private AlertDialog dialog;
    private boolean isSelect;//是否是选择文件
    private SelectContactsFragment selectUsersFragment;//选择观看分享的联系人
    private OnOpenCloudListener onOpenCloudListener;//打开云文件的回调,供外部使用

    /**
     * Copies the folder's id, name and permissions. The id is turned into text by concatenation,
     * so a folder with id 42 is stored as "42".
     */
    public AntCloudFileFragment(CloudFile cloudFile) {
        currentCloudFile = cloudFile;
        cloudFileId = "" + cloudFile.getId();
        cloudFileName = cloudFile.getName();
        this.cloudFilePermission = cloudFile.getPermissions();
    }

    /**
     * Same as the single-argument constructor, but also records isSelect. Nested folders opened
     * from onItemClick use this form, so they inherit the selection flag of their parent screen.
     */
    public AntCloudFileFragment(CloudFile cloudFile, boolean isSelect) {
        currentCloudFile = cloudFile;
        this.cloudFileId = "" + cloudFile.getId();
        this.cloudFileName = cloudFile.getName();
        this.cloudFilePermission = cloudFile.getPermissions();
        this.isSelect = isSelect;
    }

    /**
     * Builds the screen from loose values. currentCloudFile stays null here, which sends search
     * and the filter entries down their id-0 branches.
     */
    public AntCloudFileFragment(String cloudFileId, List<CloudFilePermission> cloudFilePermission, String cloudFileName) {
        this.cloudFileId = cloudFileId;
        this.cloudFileName = cloudFileName;
        this.cloudFilePermission = cloudFilePermission;
    }


    /**
     * String-id form that also sets isSelect; currentCloudFile stays null just as in the
     * three-argument constructor.
     */
    public AntCloudFileFragment(String cloudFileId, List<CloudFilePermission> cloudFilePermission, String cloudFileName, boolean isSelect) {
        this.cloudFileId = cloudFileId;
        this.cloudFileName = cloudFileName;
        this.cloudFilePermission = cloudFilePermission;
        this.isSelect = isSelect;
    }

    /**
     * Builds the screen from two layouts. The list layout is inflated with the container's
     * context, and the action-bar layout is inflated on its own and then appended to the root, so
     * the bar sits over the list. It starts GONE and setIsLongClick reveals it. The header
     * controls are bound from ids already present in the root layout.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.resouce_ant_cloud_file_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        // Both item callbacks go to this fragment; onItemClick opens or toggles an entry depending
        // on isLongClick.
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        alphaLayout = (FrameLayout) rootView.findViewById(R.id.alphaLayout);
        View longview = inflater.inflate(R.layout.cloud_file_longclick_layout, container, false);
        longLayout = (LinearLayout) longview.findViewById(R.id.longLayout);
        deleteLayout = (LinearLayout) longview.findViewById(R.id.deleteLayout);
        downLoadLayout = (LinearLayout) longview.findViewById(R.id.downLoadLayout);
        downLoadImage = (ImageView) longview.findViewById(R.id.downLoadImage);
        shareLayout = (LinearLayout) longview.findViewById(R.id.shareLayout);
        renameLayout = (LinearLayout) longview.findViewById(R.id.renameLayout);
        moveLayout = (LinearLayout) longview.findViewById(R.id.moveLayout);
        deleteText = (TextView) longview.findViewById(R.id.deleteText);
        shareText = (TextView) longview.findViewById(R.id.shareText);
        renameText = (TextView) longview.findViewById(R.id.renameText);
        downLoadText = (TextView) longview.findViewById(R.id.downLoadText);
        moveText = (TextView) longview.findViewById(R.id.moveText);
        deleteImage = (ImageView) longview.findViewById(R.id.deleteImage);
        shareImage = (ImageView) longview.findViewById(R.id.shareImage);
        moveImage = (ImageView) longview.findViewById(R.id.moveImage);
        renameImage = (ImageView) longview.findViewById(R.id.renameImage);
        renameLayout.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        downLoadLayout.setOnClickListener(this);
        // The download entry is forced visible here, but whether it actually takes clicks is
        // decided later by setLongViewVisibility.
        downLoadLayout.setVisibility(View.VISIBLE);
        longLayout.setVisibility(View.GONE);
        // The bar is added only after all its children are bound and their listeners set, so it is
        // complete before it becomes part of the root.
        rootView.addView(longview);
        initListViewHeaderView(rootView);
        return rootView;
    }

    /**
     * Hands the list to the base class, which uses it for paging; it must already be bound by
     * onCreateContentView.
     */
    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    /**
     * Hands the refresh widget to the base class; like the list, it is bound in
     * onCreateContentView.
     */
    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    /**
     * Default source: the logged-in user's root files. The user id and the page number are sent as
     * strings, so page 2 becomes "2". Nested instances built in onItemClick override this to list
     * one folder instead.
     */
    @Override
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getUserRootCloudFiles(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");
    }

    /**
     * Turns refresh on, attaches a fresh adapter and then asks the base class for the first page.
     * The adapter is in place before any data can arrive, and the title starts as the folder name.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        if (hasActionBar()) {
        }
        mPullToRefreshView.setCanRefresh(true);
        cloudListAdapter = new CloudListAdapter();
        mListView.setAdapter(cloudListAdapter);
        requestFirstData();
        setTitle(cloudFileName);
    }

    /**
     * Inflates a separate header layout and adds it to the list. The header-count check keeps a
     * second call from adding a duplicate header. It rebinds the same fields that
     * initListViewHeaderView sets.
     */
    public void addListViewHeaderView() {
        if (mListView.getHeaderViewsCount() == 0) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_file_header_layout, null);
            v_top = headerView.findViewById(R.id.v_top);
            createFile = (LinearLayout) headerView.findViewById(R.id.createFile);
            ll_shaixuan = (LinearLayout) headerView.findViewById(R.id.ll_shaixuan);
            ll_shaixuan.setOnClickListener(this);
            ll_search = (LinearLayout) headerView.findViewById(R.id.ll_search);
            ll_search.setOnClickListener(this);
            uploadLayout = (LinearLayout) headerView.findViewById(R.id.uploadLayout);
            uploadImage = (ImageView) headerView.findViewById(R.id.uploadImage);
            uploadText = (TextView) headerView.findViewById(R.id.uploadText);
            uploadText.setTextColor(Color.rgb(66, 66, 66));
            uploadImage.setImageResource(R.drawable.icon_upload_af);
            uploadLayout.setOnClickListener(this);
            uploadLayout.setClickable(true);
            createFile.setOnClickListener(this);
            mListView.addHeaderView(headerView);
        }

    }

    /**
     * Binds the header controls from the given root instead of inflating them. Every id used here
     * must exist in that layout: a missing one makes findViewById return null, and the following
     * setOnClickListener call then throws.
     */
    public void initListViewHeaderView(ViewGroup viewGroup) {
        headerView = viewGroup.findViewById(R.id.headerView);
        v_top = headerView.findViewById(R.id.v_top);
        createFile = (LinearLayout) viewGroup.findViewById(R.id.createFile);
        ll_shaixuan = (LinearLayout) viewGroup.findViewById(R.id.ll_shaixuan);
        ll_shaixuan.setOnClickListener(this);
        ll_search = (LinearLayout) viewGroup.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        uploadLayout = (LinearLayout) viewGroup.findViewById(R.id.uploadLayout);
        uploadImage = (ImageView) viewGroup.findViewById(R.id.uploadImage);
        uploadText = (TextView) viewGroup.findViewById(R.id.uploadText);
        // Gives the upload entry its normal, non-greyed colour and icon.
        uploadText.setTextColor(Color.rgb(66, 66, 66));
        uploadImage.setImageResource(R.drawable.icon_upload_af);
        uploadLayout.setOnClickListener(this);
        uploadLayout.setClickable(true);
        createFile.setOnClickListener(this);
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }


    /**
     * Two separate if-chains run in turn. The first handles upload and folder creation, and the
     * second handles the selection-mode title buttons, the action-bar entries, search and the
     * filter popup. The filter popup entries are matched by view id because the popup view is
     * inflated anew on each showPopupWindow call.
     */
    @Override
    public void onClick(View v) {
        if (v == uploadLayout) {
            // Upload starts only when external storage is mounted; otherwise a toast is shown and
            // no dialog opens.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                showUploadDialog();
            } else {
                ToastUtils.getInstance(getActivity()).show("没有找到sd卡");
            }
        } else if (v == createFile) {//创建文件夹
            createFile();
        }
        // In selection mode the left title button acts as cancel. It leaves the mode, and
        // setIsLongClick clears the selection.
        if (v == getLeftText()) {
            if (isLongClick) {
                isLongClick = false;
                cloudListAdapter.notifyDataSetChanged();
                setIsLongClick();
            }
        } else if (v == getRightText()) {
            // The right button's current label is its state. If the label reads check-all,
            // everything is selected and the label flips to cancel-all; the reverse clears the
            // selection. Any other label does nothing.
            if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all))) {
                checkAll();
                setRightText(ResUtils.getString(R.string.check_all_cancel));
            } else if (getRightText().getText().toString().equals(ResUtils.getString(R.string.check_all_cancel))) {
                clearAll();
                setRightText(ResUtils.getString(R.string.check_all));
            }
        } else if (v == deleteLayout) {
            // Deletion runs only after the confirmation dialog's left button is pressed; the other
            // callbacks are empty.
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setMessage(ResUtils.getString(R.string.sure_delete_information));
            exDialogUtils.setDialogAndShow(true, getView());
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    deleteCloudFile();
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        } else if (v == shareLayout) {
            showShareDialog();
        } else if (v == moveLayout) {
            // Joins the selected ids with commas and trims the trailing one, e.g. ids 3 and 7 give
            // "3,7" or "7,3" depending on HashMap order. An empty selection yields "".
            String ids = "";
            for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
                ids += (entrys.getKey() + ",");
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.lastIndexOf(","));
            }
            // The anonymous subclass hooks onDestroy, so closing the move screen refreshes this
            // list and leaves selection mode.
            startFragment(new CloudMoveFragment(null, ids, CloudMoveFragment.TYPE_SELF, null) {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    AntCloudFileFragment.this.autoRefreshData();
                    AntCloudFileFragment.this.isLongClick = false;
                    AntCloudFileFragment.this.setIsLongClick();
                }
            });
        } else if (v == renameLayout) {
            modifyFileName();
        } else if (v == downLoadLayout) {
            // Download needs at least one selected entry. downLoad copies the selection before
            // setIsLongClick clears it, so this order must be kept.
            if (mCheckMaps.size() == 0) {
                EXToastUtils.getInstance(getActivity()).show("请选择文件");
                return;
            } else {
                downLoad();
                isLongClick = false;
                setIsLongClick();
            }
        } else if (v == ll_search) {
            if (currentCloudFile != null) {
                startFragment(new SearchCloudFileFragment(currentCloudFile, true));
            } else {
                CloudFile cloudFile=new CloudFile();
                cloudFile.setId(0L);
                cloudFile.setFromType(0);
                startFragment(new SearchCloudFileFragment(cloudFile,true));
            }
        } else if (v == ll_shaixuan) {
            showPopupWindow();
        } else if (v.getId() == R.id.wendangLayout) {
            dismissWindow();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 0);
            jsonObject.put("filterType", 1);
            if (currentCloudFile != null)
                jsonObject.put("searchId", currentCloudFile.getId());
            else
                jsonObject.put("searchId", 0);
            jsonObject.put("sortBy", "timeDesc");
            startFragment(new SearchCloudFileFragment(jsonObject,true));
        } else if (v.getId() == R.id.zipLayout) {
            dismissWindow();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 0);
            jsonObject.put("filterType", 2);
            if (currentCloudFile != null)
                jsonObject.put("searchId", currentCloudFile.getId());
            else
                jsonObject.put("searchId", 0);
            jsonObject.put("sortBy", "timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        } else if (v.getId() == R.id.photoLayout) {
            dismissWindow();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 0);
            jsonObject.put("filterType", 3);
            if (currentCloudFile != null)
                jsonObject.put("searchId", currentCloudFile.getId());
            else
                jsonObject.put("searchId", 0);
            jsonObject.put("sortBy", "timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        } else if (v.getId() == R.id.videoLayout) {
            dismissWindow();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 0);
            jsonObject.put("filterType", 4);
            if (currentCloudFile != null)
                jsonObject.put("searchId", currentCloudFile.getId());
            else
                jsonObject.put("searchId", 0);
            jsonObject.put("sortBy", "timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        } else if (v.getId() == R.id.audioLayout) {
            dismissWindow();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 0);
            jsonObject.put("filterType", 5);
            if (currentCloudFile != null)
                jsonObject.put("searchId", currentCloudFile.getId());
            else
                jsonObject.put("searchId", 0);
            jsonObject.put("sortBy", "timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        } else if (v.getId() == R.id.appLayout) {
            dismissWindow();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", 0);
            jsonObject.put("filterType", 6);
            if (currentCloudFile != null)
                jsonObject.put("searchId", currentCloudFile.getId());
            else
                jsonObject.put("searchId", 0);
            jsonObject.put("sortBy", "timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        }
    }

    /**
     * Shows a two-choice upload dialog on top of a layout that also holds a third, voice-related
     * option, which is hidden here. The first choice opens the photo picker and the second the
     * file chooser, and each choice dismisses the dialog first.
     */
    private void showUploadDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);

        if (uploadDialog == null) {
            uploadDialog = new AlertDialog.Builder(getActivity()).create();

        }
        // The phone width is taken from the default display, unlike showShareDialog, which
        // measures the fragment's root view.
        WindowManager wm = getActivity().getWindowManager();

        int width = wm.getDefaultDisplay().getWidth();
        TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        View voice_homework_view = dialogView.findViewById(R.id.voice_homework_view);
        TextView publish_voice_homework = (TextView) dialogView
                .findViewById(R.id.publish_voice_homework);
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
                // Request code 1 marks the file chooser. onActivityResult treats code 1 as files
                // and every other code, including the photo picker's 0, as photos.
                Intent intent_file = new Intent(getActivity(),
                        FileChooseActivity.class);
                intent_file.putExtra("key_publish", 50);
                startActivityForResult(intent_file, 1);

            }
        });
        // show() comes before the window is styled and before setContentView, because the dialog's
        // window attributes are edited only once it has been shown.
        uploadDialog.show();

        Window window = uploadDialog.getWindow();
        // 设置背景颜色
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        // When the forward-navigation flag is missing, the attributes are copied into a new object
        // and the flag is set on the copy, which is what setAttributes receives later.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        // Phones get ten-thirteenths of the display width with integer division, e.g. 1080 px
        // gives 10800 / 13 = 830 px. Tablets get a fixed 800 px.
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


    /**
     * Opens the photo picker with request code 0 and passes 9 under the "key_max" extra. Its
     * result arrives in onActivityResult's non-1 branch.
     */
    private void textUploadPic() {
        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", 9);
        startActivityForResult(intent, 0);
    }

    /**
     * Same dialog layout as upload, relabelled with the two share targets. The first calls
     * shareCloudFile(false), which goes through contact selection. The second calls
     * shareCloudFile(true), which posts to a topic. The width here is ten-thirteenths of the
     * fragment root's width on phones and 800 px on tablets.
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
        // 设置背景颜色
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
     * 下载
     */
    private void downLoad() {
        // Builds one DownloadTransferFile per selected entry, saved under the app's save folder by
        // its cloud name and fetched from the entry's path. Each record gets a random UUID task
        // id, the current time formatted as yyyy-MM-dd HH:mm:ss and the cloud length. Because the
        // list is built here, it outlives the selection that setIsLongClick clears right after
        // this call.
        final List<TransferFile> downloadTransferFiles = new ArrayList<>();
        for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
            DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
            CloudFile value = entries.getValue();
            downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + value.getName()));
            downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/" + value.getName(), value.getName()));
            downloadTransferFile.setUrl(value.getPath());
            downloadTransferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
            downloadTransferFile.setTaskId(UUID.randomUUID() + "");
            downloadTransferFile.setCloudFileId(String.valueOf(entries.getKey()));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date());
            downloadTransferFile.setCreateTime(time);
            downloadTransferFile.setLength(value.getLength());
            downloadTransferFiles.add(downloadTransferFile);

        }
        // The task list opens 200 ms later with false as its second argument, which the upload
        // paths set to true. Nothing opens if the selection was empty.
        if (downloadTransferFiles.size() != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFragment(new TaskListFragment(downloadTransferFiles, false) {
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


    /**
     * Closes the filter popup if it was ever created; calling it before the first showPopupWindow
     * does nothing.
     */
    public void dismissWindow() {
        if (window != null)
            window.dismiss();
    }

    /**
     * Inflates the filter entries and routes their clicks to onClick. The PopupWindow is created
     * only once, with the view inflated on that first call. While it is open, alphaLayout dims the
     * screen, and the dismiss listener hides the dim again however the popup closes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopupWindow() {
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
            // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
            ColorDrawable dw = new ColorDrawable(0x000000);
            window.setBackgroundDrawable(dw);
        }
        alphaLayout.setVisibility(View.VISIBLE);
        // The popup drops down from longLayout, the action bar added in onCreateContentView.
        window.showAsDropDown(longLayout);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alphaLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks for a folder name in an edit dialog. The left button's text callback creates the folder
     * under cloudFileId and reloads the list on success. A failed request shows the error message
     * as a toast, and the loading dialog is closed on both paths.
     */
    public void createFile() {
        final ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setEditDialogAndShow(true, 1);
        exDialogUtils.setMessage("请输入创建的文件夹名称");
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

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
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }


    /**
     * The item comes from parent.getAdapter(), which includes any header wrapper, so a null item,
     * as a header row gives, is ignored. Outside selection mode fileType 1 opens a folder and 0
     * opens or picks a file. In selection mode a tap toggles the row.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CloudFile item = (CloudFile) parent.getAdapter().getItem(position);

        if (item != null) {
            if (!isLongClick) {
                if (item.getFileType() == 1) {
                    // 文件夹，再进一层
                    AntCloudFileFragment testTranFileFragment = new AntCloudFileFragment(item,isSelect) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
                            WebService.getInsance(getActivity()).listFiles(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", item.getId() + "", "", pagination.getPageNo() + "");
                        }

                        @Override
                        public void onDestroy() {
                            super.onDestroy();
                            AntCloudFileFragment.this.performOpen(AntCloudFileFragment.this.currentCloudFile);
                        }
                    };
                    if (onOpenCloudListener != null)
                        testTranFileFragment.setOnOpenCloudListener(onOpenCloudListener);
                    performOpen(item);
                    startFragment(testTranFileFragment);
                } else if (item.getFileType() == 0) {
                    // 文件
                    if(isSelect){
                        // In select mode only names ending in ppt, pptx, doc, docx, word or pdf
                        // are accepted. The match is case-sensitive and does not look for a dot,
                        // so "a.PDF" is refused. An accepted file is broadcast as a
                        // select_antCloudFile message carrying its name and uuid.
                        if(item.getName()!=null){
                            if(item.getName().endsWith("ppt")||item.getName().endsWith("pptx")||
                                    item.getName().endsWith("doc")||item.getName().endsWith("docx")||item.getName().endsWith("word")||item.getName().endsWith("pdf")){
                                JsonProtocol select_antCloudFile = new JsonProtocol("select_antCloudFile");
                                select_antCloudFile.put("fileName", item.getName());
                                select_antCloudFile.put("fileId", item.getUuid());
                                BroadCastConnection.getInstance(getActivity()).sendBroadCast(select_antCloudFile);
                            }else{
                                ToastUtils.getInstance(getActivity()).show("暂不支持选择此文件,请重新选择");
                            }
                        }
                    }else{
                        // Preview routing: movies and music open the mobile show page, images open
                        // a photo viewer, and everything else opens the plain show page. Both
                        // pages are built from the service root, the file uuid and the user id.
                        if (isMovie(item.getName())) {
                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShowMobile/" + item.getUuid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                                @Override
                                public boolean refreshable() {
                                    return false;
                                }
                            });
                        } else if (isMusic(item.getName())) {
                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShowMobile/" + item.getUuid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                                @Override
                                public boolean refreshable() {
                                    return false;
                                }
                            });
                        } else if (App.isImageType(item.getName())) {
                            ArrayList<String> strings = new ArrayList<String>();
                            // An image with a null or empty path opens nothing. Otherwise the
                            // viewer gets every image path in the loaded list, in list order, and
                            // starts at the tapped one.
                            if (item.getPath() != null && !item.getPath().equals("")) {
                                for (CloudFile cloudFile : cloudListAdapter.getDatas()) {
                                    if (cloudFile.getFileType() == 0 && App.isImageType(cloudFile.getName()))
                                        strings.add(cloudFile.getPath());
                                }
                                startFragment(new NotesPhotoFragment(strings, item.getPath()));
                            }
                        } else {
                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/" + item.getUuid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                                @Override
                                public boolean refreshable() {
                                    return false;
                                }
                            });
                        }
                    }
                }
            } else {
                // Toggle: a selected id is removed and an unselected one is added. setIsLongClick
                // then updates the count in the title and the action bar.
                if (mCheckMaps.containsKey(item.getId())) {
                    mCheckMaps.remove(item.getId());
                } else {
                    mCheckMaps.put(item.getId(), item);
                }
                cloudListAdapter.notifyDataSetChanged();
                setIsLongClick();
            }
        }
    }

    /**
     * Ignored in select mode. Otherwise it toggles the pressed entry and turns selection mode on.
     * It returns true in every case, which marks the long press as consumed, so the list does not
     * treat it as an ordinary click too.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isSelect) {
            final CloudFile item = (CloudFile) parent.getAdapter().getItem(position);
            if (item != null) {
                if (mCheckMaps.containsKey(item.getId())) {
                    mCheckMaps.remove(item.getId());
                } else {
                    mCheckMaps.put(item.getId(), item);
                }
                isLongClick = true;
                setIsLongClick();
                cloudListAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    /**
     * In selection mode back is consumed: the selection is cleared and the normal title bar
     * returns. Otherwise the textBack hook runs before the base class handles back.
     */
    @Override
    public boolean back() {
        if (isLongClick) {
            isLongClick = false;
            mCheckMaps.clear();
            cloudListAdapter.notifyDataSetChanged();
            setIsLongClick();
            return true;
        } else {
            textBack();
            return super.back();
        }

    }

    /**
     * Empty hook run just before a back that leaves this screen; subclasses can override it.
     */
    public void textBack() {

    }

    /**
     * Turns picked files into upload records for this folder. Request code 1 is the file chooser
     * and is checked only for non-null data. Any other code is the photo picker and needs
     * RESULT_OK. Empty or missing path lists return early without opening anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            //文件
            if (data != null) {
                ArrayList<String> filePaths = (ArrayList<String>) data
                        .getSerializableExtra("file");
                if (filePaths == null || filePaths.size() == 0) {
                    return;
                }

                // Each path becomes an UploadTransferFile aimed at App.UPLOAD_URL_NEW with
                // cloudFileId as its parent and a random UUID task id. The length comes from
                // File.length, which is 0 for a path that no longer exists.
                final ArrayList<TransferFile> transferFiles = new ArrayList<>();
                for (int i = 0; i < filePaths.size(); i++) {
                    UploadTransferFile transferFile = new UploadTransferFile();
                    transferFile.setFilePath(filePaths.get(i));
                    transferFile.setName(new File(filePaths.get(i)).getName());
                    transferFile.setUrl(App.UPLOAD_URL_NEW);
                    transferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                    transferFile.setTaskId(UUID.randomUUID() + "");
                    transferFile.setParentCloudFileId(cloudFileId);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = simpleDateFormat.format(new Date());
                    transferFile.setCreateTime(time);
                    transferFile.setLength(new File(filePaths.get(i)).length());
                    transferFiles.add(transferFile);
                }
                // The upload task list opens after 200 ms, and closing it reloads this folder so
                // new files appear.
                if (transferFiles.size() != 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startFragment(new TaskListFragment(transferFiles, true) {
                                @Override
                                public void onDestroy() {
                                    super.onDestroy();
                                    AntCloudFileFragment.this.autoRefreshData();
                                }
                            });
                        }
                    }, 200);
                }

            }
        } else {
            //图片
            if (resultCode == Activity.RESULT_OK) {
                // The photo branch reads PhotoModel entries and uploads each one's original path,
                // building its record the same way as the file branch.
                ArrayList<PhotoModel> model = (ArrayList<PhotoModel>) data
                        .getSerializableExtra("photos");

                if (model == null || model.size() == 0)
                    return;
                final ArrayList<TransferFile> transferFiles = new ArrayList<>();
                for (int i = 0; i < model.size(); i++) {
                    UploadTransferFile transferFile = new UploadTransferFile();
                    transferFile.setFilePath(model.get(i).getOriginalPath());
                    transferFile.setName(new File(model.get(i).getOriginalPath()).getName());
                    transferFile.setUrl(App.UPLOAD_URL_NEW);
                    transferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                    transferFile.setTaskId(UUID.randomUUID() + "");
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
                                    AntCloudFileFragment.this.autoRefreshData();
                                }
                            });
                        }
                    }, 200);
                }


            }

        }

    }

    /**
     * Keeps the title bar, action bar and list in step with isLongClick. Entering the mode sets
     * the cancel and check-all buttons the first time, while the right button is still hidden,
     * slides the bar in once, shows the selected count and updates the actions. Leaving hides the
     * bar and buttons, restores cloudFileName as the title and clears mCheckMaps, so callers must
     * read the selection before calling it with the flag off.
     */
    @SuppressLint("WrongConstant")
    public void setIsLongClick() {
        if (isLongClick) {
            if (getRightText().getVisibility() == View.GONE) {
                setLeftText(ResUtils.getString(R.string.cancel));
                getLeftText().setOnClickListener(this);
                setRightText(ResUtils.getString(R.string.check_all));
                getRightText().setOnClickListener(this);
            }
            if (longLayout.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                longLayout.startAnimation(animation);
                longLayout.setVisibility(View.VISIBLE);
                longLayout.setClickable(true);
            }
            // The title shows the live count, e.g. two toggled rows give a title with 2 in it,
            // recomputed on every call.
            setTitle("已选择" + mCheckMaps.size() + "个文件");
            setLongViewVisibility();
        } else {
            isLongClick = false;
            setTitle(ResUtils.getString(R.string.ant_cloud));
            longLayout.setVisibility(View.GONE);
            setTitle(ResUtils.getString(R.string.ant_cloud));
            setTitle(cloudFileName);
            hideLeftText();
            hideRightText();
            // Clearing here is the single point where a finished action drops its selection; the
            // adapter refresh that follows unchecks every row.
            mCheckMaps.clear();
            setTitle(cloudFileName);
            cloudListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects every entry the adapter currently holds, meaning only the pages loaded so far. Ids
     * already present are simply overwritten. The caller switches the right button's label
     * afterwards.
     */
    public void checkAll() {
        if (mCheckMaps != null) {
            for (int i = 0; i < cloudListAdapter.getDatas().size(); i++) {
                mCheckMaps.put(cloudListAdapter.getDatas().get(i).getId(), cloudListAdapter.getDatas().get(i));
            }
            cloudListAdapter.notifyDataSetChanged();
        }
        setIsLongClick();
    }

    /**
     * Empties the selection but stays in selection mode, so the title shows a count of 0 and
     * setLongViewVisibility greys every action.
     */
    public void clearAll() {
        if (mCheckMaps != null) {
            mCheckMaps.clear();
            cloudListAdapter.notifyDataSetChanged();
        }
        setIsLongClick();
    }

    /**
     * 删除cloudfile
     */
    private void deleteCloudFile() {
        // Sends the joined ids to deleteCloudFiles. Only a TRUE result removes the selected
        // entries from the adapter, locally and without a reload, and then leaves selection mode.
        // Any other result keeps the list and the selection as they were.
        String ids = "";
        for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
            ids += (entrys.getKey() + ",");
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
                if (Boolean.TRUE.equals(response.getResult())) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                    // The map is still full here because setIsLongClick, which clears it, runs
                    // only after the loop.
                    for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
                        cloudListAdapter.remove(entrys.getValue());
                    }
                    cloudListAdapter.notifyDataSetChanged();
                    isLongClick = false;
                    setIsLongClick();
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
     * Enables or greys each action by selection size, using colour 66,66,66 for enabled and
     * 204,204,204 for greyed. With 0 selected every action is off. With 1, all are on except
     * download when the entry is a folder. With more than 1, rename is off and download is off if
     * any folder is selected. Disabling uses setClickable(false), so those clicks never reach
     * onClick.
     */
    public void setLongViewVisibility() {
        // The single-entry case is the only one where rename is enabled, which matches
        // modifyFileName acting only when exactly one entry is selected.
        if (mCheckMaps.size() == 1) {
            boolean isHaveFolder = false;
            for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
                if (entries.getValue().getFileType() == 1) {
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
        } else if (mCheckMaps.size() > 1) {
            boolean isHaveFolder = false;
            for (Map.Entry<Long, CloudFile> entries : mCheckMaps.entrySet()) {
                if (entries.getValue().getFileType() == 1) {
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
            shareImage.setImageResource(R.drawable.icon_share_cloud_file);
            shareLayout.setClickable(true);
            shareText.setTextColor(Color.rgb(66, 66, 66));
            deleteImage.setImageResource(R.drawable.icon_delete_cloud_file_red);
            deleteLayout.setClickable(true);
            deleteText.setTextColor(Color.rgb(66, 66, 66));
            renameImage.setImageResource(R.drawable.icon_rename_cloud_file_hui);
            renameLayout.setClickable(false);
            renameText.setTextColor(Color.rgb(204, 204, 204));
            moveImage.setImageResource(R.drawable.icon_move_cloud_file_red);
            moveLayout.setClickable(true);
            moveText.setTextColor(Color.rgb(66, 66, 66));
        }
    }

    /**
     * 分享
     */
    private void shareCloudFile(final boolean isShareToTopic) {
        // Builds a comma-joined id list and a display name from the first entry the map yields.
        // With several entries that name gets a "several files" suffix; with one it gets a plain
        // "file" suffix. Although named isFirst, the flag turns true after that first entry and
        // stops the name from being overwritten.
        String ids = "";
        String name="";
        boolean isFirst=false;
        for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
            ids += (entrys.getKey() + ",");
            if(!isFirst){
                if (mCheckMaps.size() > 1) {
                   name=entrys.getValue().getName() +"...等多个文件";
                    isFirst=true;
                }else{
                    name=entrys.getValue().getName() +" 文件";
                    isFirst=true;
                }
            }
        }
        // Drops the trailing comma; for a single id 5 the string becomes "5".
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
                // Selection mode ends as soon as the server answers, before the user picks
                // recipients.
                isLongClick = false;
                setIsLongClick();
                // The share link combines App.MOBILE_SHARE_URL with the share id returned by the
                // server and the user's id as query parameters.
                String url = App.MOBILE_SHARE_URL + "?shareId=" + response.getResult() + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid();
                if (!isShareToTopic) {
                    // For friends, the contacts screen opens first; once it returns, its bundle's
                    // shareUsers list goes to a message screen along with the display name and
                    // link. The topic path skips contact selection.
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

    //修改文件名
    public void modifyFileName() {
        // Acts only with exactly one entry selected. The old extension is kept: everything from
        // the last dot is appended to the typed text, so "report.v2.pdf" renamed to "final" is
        // sent as "final.pdf". A name without a dot gets nothing appended.
        if (mCheckMaps.size() == 1) {
            for (Map.Entry<Long, CloudFile> entrys : mCheckMaps.entrySet()) {
                final Long id = entrys.getKey();
                final CloudFile value = entrys.getValue();
                String endsName = "";
                if (value.getName().contains("."))
                    endsName = value.getName().substring(value.getName().lastIndexOf("."), value.getName().length());
                final ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
                exDialogUtils.setEditDialogAndShow(true, 1);
                exDialogUtils.setMessage(ResUtils.getString(R.string.please_enter_the_name_of_your_change));
                final String finalEndsName = endsName;
                exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {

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
                                // Only a TRUE result counts as success: a toast is shown,
                                // selection mode ends and the folder reloads to show the new name.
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
                    public void onRightButtonClick(AlertDialog dialog) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                    }
                });
            }
        }
    }


    /**
     * Draws each row from the fragment's own state, isLongClick, isSelect and mCheckMaps, so any
     * change to those needs notifyDataSetChanged before the rows reflect it.
     */
    private class CloudListAdapter extends EXBaseAdapter<CloudFile> {
        /**
         * Inflates a row and its holder only when no view is recycled. Each bind then sets
         * visibility, checked state, title, icon and the open control's listener again, so a
         * reused row keeps nothing from its last entry.
         */
        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                holder.cloud_open_checkLayout = (LinearLayout) convertView.findViewById(R.id.cloud_open_checkLayout);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            final CloudFile cloudFile = getItem(position);

            if (cloudFile != null) {
                holder.cloud_open_checkLayout.setVisibility(View.VISIBLE);
                holder.username.setVisibility(View.VISIBLE);
                // The creator must be non-null, since its name is read without a check.
                holder.username.setText(cloudFile.getCreator().getName());
                Timestamp createTime = cloudFile.getCreateTime();
                holder.date.setText(DateUtil.formatPretty(createTime, true));
                // Selection mode shows checkboxes in place of the open control. Outside it the
                // open control is shown except in select mode, where rows cannot start a
                // selection.
                if (isLongClick) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.image_open_check.setVisibility(View.GONE);
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                    if (isSelect) {
                        holder.image_open_check.setVisibility(View.GONE);
                    } else {
                        holder.image_open_check.setVisibility(View.VISIBLE);
                    }
                }
                // The checkbox is made non-focusable so the row keeps item clicks; its checked
                // state is re-read from the map on every bind.
                holder.checkbox.setFocusable(false);
                holder.checkbox.setChecked(mCheckMaps.containsKey(cloudFile.getId()));
                holder.title.setText(cloudFile.getName());
                // Icons are chosen in a fixed order: folder, then music, movie, apk, pdf, ppt,
                // wps, then image, which loads a thumbnail from the file's path, and otherwise a
                // generic icon. The first matching check wins.
                if (cloudFile.getFileType() == 1) {
                    holder.image.setImageResource(R.drawable.icon_cloud_folder);
                } else {
                    if (isMusic(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
                    } else if (isMovie(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_movie_cloud_file);
                    } else if (isApk(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_apk_cloud_file);
                    } else if (isPdf(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
                    } else if (isPPt(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_ppt_cloud_file);
                    } else if (isWps(cloudFile.getName())) {
                        holder.image.setImageResource(R.drawable.icon_wps_cloud_file);
                    } else if (App.isImageType(cloudFile.getName())) {
                        ExUploadImageUtils.getInstance(getActivity()).display(cloudFile.getPath(), holder.image);
                    } else {
                        holder.image.setImageResource(R.drawable.icon_other_cloud_file);
                    }
                }
                // The open control enters selection mode with this row selected. It adds rather
                // than toggles, so tapping it on an already selected row keeps that row selected.
                holder.image_open_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isLongClick = true;
                        mCheckMaps.put(cloudFile.getId(), cloudFile);
                        notifyDataSetChanged();
                        setIsLongClick();
                    }
                });
            }
            return convertView;
        }


        /**
         * Per-row view cache stored as the row's tag, so getView skips repeated findViewById calls
         * on recycled rows.
         */
        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private TextView date;
            private TextView username;
            private CheckBox checkbox;
            private FrameLayout image_open_check;
            private LinearLayout cloud_open_checkLayout;
        }
    }

    /**
     * 视频
     */
    public static boolean isMovie(String name) {
        // Case-insensitive suffix check, e.g. "Clip.MP4" is a movie; null gives false. It drives
        // both the row icon and the preview routing.
        if (name != null) {
            String path = name.toLowerCase();
            if (path.endsWith(".3gp") || path.endsWith(".mp4")
                    || path.endsWith(".f4v"))

                return true;
        }
        return false;
    }

    /**
     * 音乐
     */
    public static boolean isMusic(String name) {
        // Same case-insensitive suffix test for audio names; a null name returns false.
        if (name != null) {
            String path = name.toLowerCase();
            if (path.endsWith(".mp3") || path.endsWith(".amr")
                    || path.endsWith(".wav") || path.endsWith(".aac"))

                return true;
        }
        return false;
    }


    /**
     * wps
     */
    public static boolean isWps(String name) {
        // Suffix test for .wps in any case, used only to pick the row icon.
        if (name != null) {
            String path = name.toLowerCase();
            if (path.endsWith(".wps"))
                return true;
        }
        return false;
    }

    /**
     * ppt
     */
    public static boolean isPPt(String name) {
        // Accepts .ppt and .pptx in any case. Unlike the select-mode filter in onItemClick, it
        // needs the dot.
        if (name != null) {
            String path = name.toLowerCase();
            if (path.endsWith(".ppt") || path.endsWith(".pptx"))
                return true;
        }
        return false;
    }

    /**
     * pdf
     */
    public static boolean isPdf(String name) {
        // Case-insensitive .pdf test used for the row icon; null returns false.
        if (name != null) {
            String path = name.toLowerCase();
            if (path.endsWith(".pdf"))
                return true;
        }
        return false;
    }

    /**
     * apk
     */
    public static boolean isApk(String name) {
        // Case-insensitive .apk test used for the row icon; null returns false.
        if (name != null) {
            String path = name.toLowerCase();
            if (path.endsWith(".apk"))

                return true;
        }
        return false;
    }
    /**
     * 打开cloud的回调
     */
    public interface OnOpenCloudListener{
        /**
         * Gets the folder being opened, or, when a nested screen closes, the folder shown again.
         * That folder is null on a screen built from a string id.
         */
        public void onOpen(CloudFile cloudFile);
    }
    /**
     * Stored and passed on to every nested folder screen from onItemClick, so one listener follows
     * the whole descent.
     */
    public void setOnOpenCloudListener(OnOpenCloudListener onOpenCloudListener){
        this.onOpenCloudListener=onOpenCloudListener;
    }
    /**
     * Does nothing when no listener is set, so callers need no null check.
     */
    public void performOpen(CloudFile cloudFile){
        if(onOpenCloudListener!=null){
            onOpenCloudListener.onOpen(cloudFile);
        }
    }

}
