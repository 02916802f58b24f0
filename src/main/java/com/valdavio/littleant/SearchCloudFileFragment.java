/*
 * Shows a paged list of cloud files found by a search, taken either from a filter JSON passed in
 * by the caller or from a keyword typed into the search bar and scoped to one folder. Each page
 * request goes through requestData, and items can be opened by type or picked several at a time
 * for delete, share or download. Selection state lives in isLongClick and mCheckMap; together they
 * drive the action bar, the bottom action panel and every row's checkbox. Each way out of
 * selection mode clears both, then calls setIsLongClick and notifyDataSetChanged. Share and delete
 * send the selected ids joined by commas, while download builds transfer tasks and opens a task
 * list.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.TransferFile;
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
import com.keyboard.utils.Utils;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The fragment is its own click, item-click and long-click listener, so onClick tells its sources
 * apart by comparing the clicked view with its fields.
 */
public class SearchCloudFileFragment extends RequestFragment<CloudFile> implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView lv;
    private InputMethodManager imm;
    private LinearLayout imBack;
    private EditText etContent;
    private MyAdapter mAdapter;
    private ImageView imSearch;
    private TextView left_text, right_text, title;
    private LinearLayout longLayout, deleteLayout, shareLayout, renameLayout, moveLayout;
    private ImageView deleteImage, shareImage, renameImage, moveImage;
    private TextView deleteText, shareText, renameText, moveText;
    /**
     * True while in multi-selection mode; the adapter reads it to swap each row's open area for a
     * checkbox, and onItemClick reads it to toggle selection instead of opening the item.
     */
    private boolean isLongClick;
    private ExSwipeRefreshLayout refreshLayout;
    /**
     * Filter query from the caller; when it is non-null the fragment is in filter-results mode:
     * there is no keyword box and the first page is requested as soon as the activity is prepared.
     */
    private JSONObject jsonObject;
    /**
     * Folder that scopes a keyword search; its fromType and id go into getSearchJsonString, so
     * keyword mode (jsonObject null) needs this to be non-null.
     */
    private CloudFile cloudFile;
    /**
     * Last trimmed, non-empty keyword accepted by the search button; null until the first search.
     */
    private String searchContent;
    /**
     * Selected files keyed by id. The LinkedHashMap keeps the order of selection, so shared and
     * deleted ids go out in that order and the share name uses the first file picked; putting the
     * same id twice keeps one entry.
     */
    private LinkedHashMap<Long, CloudFile> mCheckMap = new LinkedHashMap<Long, CloudFile>();
    /**
     * Decides whether the delete entry is shown in the long-press panel.
     */
    private boolean isShowDelete;

    /**
     * Filter mode: results come from the given query and no keyword input is shown.
     */
    public SearchCloudFileFragment(JSONObject jsonObject, boolean isShowDelete) {
        this.jsonObject = jsonObject;
        this.isShowDelete = isShowDelete;
    }

    /**
     * Keyword mode: searches inside the given folder once the user submits a keyword.
     */
    public SearchCloudFileFragment(CloudFile cloudFile, boolean isShowDelete) {
        this.cloudFile = cloudFile;
        this.isShowDelete = isShowDelete;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected View onCreateAbsListView() {
        return lv;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
        // Keyword mode builds its query from searchContent and cloudFile, while filter mode sends
        // the caller's JSON unchanged; both pass the login user id and page number as strings.
        if (jsonObject == null) {
            String searchJsonString = getSearchJsonString();
            WebService.getInsance(App.getContext()).searchCloudFiles(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), searchJsonString, "" + pagination.getPageNo());
        } else {
            WebService.getInsance(App.getContext()).searchCloudFiles(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), jsonObject.toJSONString(), "" + pagination.getPageNo());
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // The root is cast to ViewGroup so that the long-press panel, inflated separately below,
        // can be appended to it as a child.
        ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.lived_searche_layout, container, false);
        refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.refresh);
        lv = (ListView) view.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        //长按菜单
        View longView = inflater.inflate(R.layout.cloud_file_longclick_layout, container, false);
        longLayout = (LinearLayout) longView.findViewById(R.id.longLayout);
        /**
         * 长按删除
         */
        deleteLayout = (LinearLayout) longView.findViewById(R.id.deleteLayout);
        /**
         * 分享
         */
        shareLayout = (LinearLayout) longView.findViewById(R.id.shareLayout);
        /**
         * 重命名
         */
        renameLayout = (LinearLayout) longView.findViewById(R.id.renameLayout);
        /**
         * 移动
         */
        moveLayout = (LinearLayout) longView.findViewById(R.id.moveLayout);
        /**
         * 删除文字
         */
        deleteText = (TextView) longView.findViewById(R.id.deleteText);
        /**
         * 分享文字
         */
        shareText = (TextView) longView.findViewById(R.id.shareText);
        /**
         * 重命名文字
         */
        renameText = (TextView) longView.findViewById(R.id.renameText);
        /**
         * 移动文字
         */
        moveText = (TextView) longView.findViewById(R.id.moveText);
        /**
         * 删除图标
         */
        deleteImage = (ImageView) longView.findViewById(R.id.deleteImage);
        /**
         * 分享图标
         */
        shareImage = (ImageView) longView.findViewById(R.id.shareImage);
        /**
         * 移动图标
         */
        moveImage = (ImageView) longView.findViewById(R.id.moveImage);
        /**
         * 重命名图标
         */
        renameImage = (ImageView) longView.findViewById(R.id.renameImage);
        // All four panel entries route to onClick, which tells them apart by comparing the view
        // with these fields.
        renameLayout.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        // Rename is never offered in search results.
        renameLayout.setVisibility(View.GONE);

        // The move slot is reused as download: its icon and label are replaced, and a click on
        // moveLayout calls onDownload.
        moveImage.setImageResource(R.drawable.icon_share_download);
        moveText.setText(ResUtils.getString(R.string.down_load));
        if (isShowDelete) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        // The panel stays hidden until setIsLongClick animates it in when selection mode starts.
        longLayout.setVisibility(View.GONE);
        view.addView(longView);
        return view;
    }

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.search_actionbar, container, false);
        imBack = (LinearLayout) view.findViewById(R.id.logo_container);
        etContent = (EditText) view.findViewById(R.id.editTitle);

        left_text = (TextView) view.findViewById(R.id.left_text);
        right_text = (TextView) view.findViewById(R.id.right_text);
        title = (TextView) view.findViewById(R.id.title);
        // Fake bold draws the title heavier without needing a bold typeface.
        title.getPaint().setFakeBoldText(true);
        imSearch = (ImageView) view.findViewById(R.id.right_logo);
        // All four bar controls share onClick as their listener.
        imSearch.setOnClickListener(this);
        imBack.setOnClickListener(this);
        right_text.setOnClickListener(this);
        left_text.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Filter mode shows a fixed title, hides the input and search button, and loads at once.
        // Keyword mode focuses the input with the keyboard up and loads nothing until the search
        // button is pressed.
        if (jsonObject != null) {
            title.setText("筛选结果");
            etContent.setVisibility(View.GONE);
            requestFirstData();
            HideInputSoftKeyBoard();
            imSearch.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
            etContent.requestFocus();
            showInputSoftKeyBoard();
            imSearch.setVisibility(View.VISIBLE);
        }
        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);
    }

    /**
     * 显示软键盘
     */
    private void showInputSoftKeyBoard() {
        // The InputMethodManager is fetched once and cached; HideInputSoftKeyBoard uses the same
        // field.
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // SHOW_FORCED asks for the keyboard even though focus was requested programmatically
        // rather than by a touch.
        imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
    }

    private void HideInputSoftKeyBoard() {
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hiding uses the edit text's window token; flags 0 applies no extra conditions.
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    /**
     * Builds the keyword query. For example, keyword "report" in a folder with fromType 0 and id
     * 12 gives keywords "report", fromType 0, filterType 0, searchId 12 and sortBy "timeDesc"; key
     * order in the output may differ.
     */
    private String getSearchJsonString() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("keywords", searchContent);
        jsonObject.put("fromType", cloudFile.getFromType());
        jsonObject.put("filterType", 0);
        jsonObject.put("searchId", cloudFile.getId());
        jsonObject.put("sortBy", "timeDesc");
        return jsonObject.toJSONString();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long press only enters selection mode and does not select the pressed row;
        // while already selecting, a long press does nothing. Both paths return false, so the
        // event is not consumed.
        if (!isLongClick) {
            isLongClick = true;
            setIsLongClick();
            mAdapter.notifyDataSetChanged();
        } else {
            return false;
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    public void setIsLongClick() {
        if (isLongClick) {
            // right_text being GONE marks that selection mode has not been shown yet, so the bar
            // swap and panel animation run once on entry and not on every later selection change.
            if (right_text.getVisibility() == View.GONE) {
                left_text.setText(ResUtils.getString(R.string.cancel));
                left_text.setOnClickListener(this);
                imSearch.setVisibility(View.GONE);
                etContent.setVisibility(View.GONE);
                right_text.setText(ResUtils.getString(R.string.check_all));
                left_text.setVisibility(View.VISIBLE);
                right_text.setVisibility(View.VISIBLE);
                imBack.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                longLayout.startAnimation(animation);
                longLayout.setVisibility(View.VISIBLE);
            }
            // Refreshed on every call while selecting, so the title tracks the count; for example,
            // three rows picked gives a count of 3.
            title.setText("已选择" + mCheckMap.size() + "个文件");
            title.setVisibility(View.VISIBLE);

            // Enables or disables share and download to match the new selection.
            setLayoutVisibity();
        } else {
            // Leaving selection mode restores the bar and also empties mCheckMap, so callers that
            // reach here need not clear it themselves.
            isLongClick = false;
            title.setText("筛选结果");
            longLayout.setVisibility(View.GONE);
            left_text.setVisibility(View.GONE);
            right_text.setVisibility(View.GONE);
            imBack.setVisibility(View.VISIBLE);
            mCheckMap.clear();
            // What comes back depends on the mode: the keyword box and search button in keyword
            // mode, the fixed title in filter mode.
            if (jsonObject == null) {
                etContent.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                imSearch.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                imSearch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Share is enabled when at least one file is selected. Download is greyed out and made
     * unclickable if any selection has fileType 1, the value onItemClick and the adapter treat as
     * a folder. For example, one file plus one folder gives share enabled and download disabled;
     * delete is never changed here.
     */
    private void setLayoutVisibity() {
        if (mCheckMap.size() >= 1) {
            shareImage.setImageResource(R.drawable.icon_share_cloud_file);
            shareText.setTextColor(Color.rgb(66, 66, 66));
            shareLayout.setClickable(true);
            boolean isHaveFolder = false;
            // Stops at the first folder found, since one folder is enough to block download.
            for (Map.Entry<Long, CloudFile> entries : mCheckMap.entrySet()) {
                if (entries.getValue().getFileType() == 1) {
                    isHaveFolder = true;
                    break;
                }
            }
            if (isHaveFolder) {
                moveImage.setImageResource(R.drawable.icon_share_download_false);
                moveLayout.setClickable(false);
                moveText.setTextColor(Color.rgb(204, 204, 204));
            } else {
                moveImage.setImageResource(R.drawable.icon_share_download);
                moveLayout.setClickable(true);
                moveText.setTextColor(Color.rgb(66, 66, 66));
            }

        } else {
            // With nothing selected, both share and download are greyed and made unclickable.
            moveImage.setImageResource(R.drawable.icon_share_download_false);
            moveLayout.setClickable(false);
            moveText.setTextColor(Color.rgb(204, 204, 204));
            shareImage.setImageResource(R.drawable.icon_share_cloud_file_hui);
            shareText.setTextColor(Color.rgb(204, 204, 204));
            shareLayout.setClickable(false);
        }
    }

    @Override
    public boolean back() {
        boolean back;
        if (isLongClick) {
            isLongClick = false;
            mCheckMap.clear();
            setIsLongClick();
            mAdapter.notifyDataSetChanged();
            back = true;
        } else {
            back = super.back();
        }
        return back;
    }

    @Override
    public void onClick(View v) {
        // Back hides the keyboard first so it does not stay up after the fragment closes.
        if (v == imBack) {
            HideInputSoftKeyBoard();
            finish();
        } else if (v == imSearch) {
            // The input is trimmed, so a keyword of only spaces counts as empty and is rejected
            // with a toast.
            String content = etContent.getText().toString().trim();
            if (content.equals("")) {
                EXToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.input_content_cannot_be_empty));
                return;
            }
            searchContent = content;
            // Old results are removed before the new query so they do not show while it loads.
            if (mAdapter.getDatas().size() > 0) {
                mAdapter.clear();
            }
            // Closing the keyboard is posted with a 100 ms delay rather than done inline with the
            // click.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.closeSoftKeyboard(etContent);
                }
            }, 100L);
            requestFirstData();
        }

        // This second chain is separate from the one above, because imBack and imSearch are never
        // among the views tested here.
        if (v == left_text) {
            if (isLongClick) {
                isLongClick = false;
                mAdapter.notifyDataSetChanged();
                setIsLongClick();
            }
        } else if (v == right_text) {
            // The button's action is chosen by comparing its current label with the two resource
            // strings: check all selects every loaded row and flips the label to cancel, and
            // cancel empties the selection and flips it back.
            if (right_text.getText().toString().equals(ResUtils.getString(R.string.check_all))) {
                checkAll();
                right_text.setText(ResUtils.getString(R.string.check_all_cancel));
            } else if (right_text.getText().toString().equals(ResUtils.getString(R.string.check_all_cancel))) {
                clearAll();
                right_text.setText(ResUtils.getString(R.string.check_all));
            }
        } else if (v == deleteLayout) {
            // Deletion waits for confirmation; only the one-argument onLeftButtonClick calls
            // deleteCloudFile, and the other three callbacks do nothing.
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setMessage(ResUtils.getString(R.string.sure_delete_information));
            exDialogUtils.setDialogAndShow(true, getView());
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    deleteCloudFile();
                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }
            });
        } else if (v == shareLayout) {
            // shareCloudFile reads mCheckMap before the map is cleared on the next lines; its
            // network callbacks use only the ids and name captured then.
            shareCloudFile();
            isLongClick = false;
            mCheckMap.clear();
            setIsLongClick();
            mAdapter.notifyDataSetChanged();
        } else if (v == moveLayout) {
            // downLoad copies the selection into its task list before the clear below, so clearing
            // right after is fine.
            onDownload();
            isLongClick = false;
            mCheckMap.clear();
            setIsLongClick();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true as soon as any selected entry reports isDirectory; an empty selection returns
     * false.
     */
    private boolean parseChoiceId() {
        boolean hasDirectory = false;
        for (Map.Entry<Long, CloudFile> entries : mCheckMap.entrySet()) {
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
        // With no selection, a toast is shown instead of starting a download.
        if (mCheckMap.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show("请选择文件");
        } else {
            downLoad();
        }
    }

    public void makeFileByCloudFile(String filePath) {
        if (cloudFile.getFileType() == 0) {
        }
    }

    private void downLoad() {
        final List<TransferFile> transferFiles = new ArrayList<TransferFile>();
        for (Map.Entry<Long, CloudFile> entries : mCheckMap.entrySet()) {
            DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
            CloudFile value = entries.getValue();
            UUID.randomUUID();

            // File.getName keeps only the last path segment, so a name of "a/b/c.txt" becomes
            // "c.txt"; a null name becomes an empty string.
            String fileName = value.getName() == null ? "" : new File(value.getName()).getName();
            String targetPath = App.getSaveFolder().getPath() + "/" + fileName;
            // Entries whose resolved target is not directly inside the save folder are skipped;
            // for example, a name of ".." resolves outside it.
            if (!isInSaveFolder(targetPath)) {
                continue;
            }
            downloadTransferFile.setFilePath(FileUtils.getFilePath(targetPath));
            downloadTransferFile.setName(FileUtils.getFileName(targetPath, fileName));

            // The server path of the cloud file is used as the download URL.
            downloadTransferFile.setUrl(value.getPath());

            downloadTransferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
            // Each task gets its own random id, so two downloads of the same file are separate
            // tasks.
            downloadTransferFile.setTaskId("" + UUID.randomUUID());
            // The cloud file id comes from the map key, which is the file's id.
            downloadTransferFile.setCloudFileId("" + String.valueOf(entries.getKey()));
            // Creation time is the current local time in year-month-day hour:minute:second form.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date());
            downloadTransferFile.setCreateTime(time);
            downloadTransferFile.setLength(value.getLength());
            transferFiles.add(downloadTransferFile);
        }
        // The task list opens only when at least one task was built; if every entry was skipped,
        // nothing happens and no message is shown. The fragment is started after a 200 ms delay.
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
            }, 200L);
        }
    }


    /**
     * Canonical paths resolve "." and ".." segments before the parent is compared with the save
     * folder; if resolution throws IOException, the path counts as outside and the file is
     * skipped.
     */
    private static boolean isInSaveFolder(String path) {
        try {
            File base = new File(App.getSaveFolder().getPath()).getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            return base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    private void shareCloudFile() {
        String ids = "";
        String name = "";
        boolean isFirst = false;
        // ids collects every key; the share name is set once, from the first entry in selection
        // order. It is that file's name plus a multiple-files suffix when more than one file is
        // selected, or plus a single-file suffix otherwise.
        for (Map.Entry<Long, CloudFile> entrys : mCheckMap.entrySet()) {
            ids += String.valueOf(entrys.getKey()) + ",";
            if (!isFirst) {
                if (mCheckMap.size() > 1) {
                    name = entrys.getValue().getName() + "...等多个文件";
                    isFirst = true;
                } else {
                    name = entrys.getValue().getName()+" 文件";
                    isFirst = true;
                }
            }
        }
        // Drops the trailing comma, so keys 5 and 9 give "5,9"; an empty selection leaves ids as
        // an empty string.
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
                // Leaves selection mode again on success; onClick has already done so by the time
                // the response arrives.
                isLongClick = false;
                setIsLongClick();
                // The share link combines the share id returned by the server with the login user
                // id.
                final String url = App.MOBILE_SHARE_URL + "?shareId=" + String.valueOf(response.getResult()) + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid();
                // After contacts are picked, their list is read from the "shareUsers" extra and
                // passed, with the share name and link, to the message composer.
                SelectContactsFragment selectUsersFragment = new SelectContactsFragment(0) {
                    @Override
                    protected void finishForResult(Bundle bundle) {
                        super.finishForResult(bundle);
                        List<ShareUser> users = (List<ShareUser>) bundle.getSerializable("shareUsers");
                        startFragment(new NewMessageSendFragment(null, finalName, url, users));
                    }
                };
                startFragment(selectUsersFragment);

            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), ids);
    }

    /**
     * Adds every row currently loaded in the adapter, not later pages. Because keys are ids, rows
     * already selected stay as single entries.
     */
    public void checkAll() {
        if (mCheckMap != null) {
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                mCheckMap.put(mAdapter.getDatas().get(i).getId(), mAdapter.getDatas().get(i));
            }
            mAdapter.notifyDataSetChanged();
            // Refreshes the selected-count title and the enabled state of the actions.
            if (isLongClick) {
                setIsLongClick();
            }
        }

    }

    /**
     * Empties the selection and redraws rows so every checkbox clears.
     */
    public void clearAll() {
        if (mCheckMap != null) {
            mCheckMap.clear();
            mAdapter.notifyDataSetChanged();
        }
    }


    private void deleteCloudFile() {

        String ids = "";
        // The ids are joined the same way as in shareCloudFile, in selection order.
        for (Map.Entry<Long, CloudFile> entrys : mCheckMap.entrySet()) {
            ids += String.valueOf(entrys.getKey()) + ",";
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
                // The success toast and refresh happen only when the result is exactly TRUE; a
                // false or null result just dismisses the loading dialog.
                if (Boolean.TRUE.equals(response.getResult())) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                    isLongClick = false;
                    setIsLongClick();
                    // The list is reloaded so deleted files disappear.
                    autoRefreshData();
                }
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), ids);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Outside selection mode a tap opens the item. A folder (fileType 1) opens a group or
        // personal folder view by fromType 1 or 0; any other fromType does nothing. A file
        // (fileType 0) opens a player, audio view, image gallery or web preview, chosen by its
        // name.
        if (!isLongClick) {
            if (mAdapter.getItem(position).getFileType() == 1) {
                if (mAdapter.getItem(position).getFromType() == 1) {
                    this.startFragment(new GroupCloudFileFragment(mAdapter.getItem(position)) {
                        @Override
                        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
                            // The subclass reads the folder id through the adapter and position
                            // each time it requests a page, so it depends on that row still being
                            // at the same position in this list.
                            WebService.getInsance(getActivity()).listFiles(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + SearchCloudFileFragment.this.mAdapter.getItem(position).getId(), "", "" + pagination.getPageNo());
                        }

                        @Override
                        public String getTitle(Context context) {
                            return SearchCloudFileFragment.this.mAdapter.getItem(position).getName();
                        }
                    });
                } else if (mAdapter.getItem(position).getFromType() == 0) {
                    AntCloudFileFragment testTranFileFragment = new AntCloudFileFragment(mAdapter.getItem(position)) {
                        @Override
                        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
                            WebService.getInsance(getActivity()).listFiles(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + SearchCloudFileFragment.this.mAdapter.getItem(position).getId(), "", "" + pagination.getPageNo());
                        }
                    };
                    this.startFragment(testTranFileFragment);
                }
            } else if (mAdapter.getItem(position).getFileType() == 0) {
                CloudFile item = mAdapter.getItem(position);
                if (AntCloudFileFragment.isMovie(item.getName())) {
                    // A null or empty path means the tap does nothing.
                    if (item.getPath() != null && !item.getPath().equals("")) {
                        this.startFragment(new MDPlayerFragment(item.getPath(), item.getName()));
                    }
                } else if (AntCloudFileFragment.isMusic(item.getName())) {
                    if (item.getPath() != null && !item.getPath().equals("")) {
                        this.startFragment(new AudioBroseFragment(item.getPath(), item.getName()));
                    }
                } else if (App.isImageType(item.getName())) {
                    ArrayList<String> strings = new ArrayList<String>();
                    if (item.getPath() != null && !item.getPath().equals("")) {
                        // The gallery gets the paths of all image files in the loaded results, and
                        // the tapped file's path is passed as the starting image.
                        for (CloudFile cloudFile : mAdapter.getDatas()) {
                            if (cloudFile.getFileType() == 0) {
                                if (App.isImageType(cloudFile.getName())) {
                                    strings.add(cloudFile.getPath());
                                }
                            }
                        }
                        startFragment(new NotesPhotoFragment(strings, item.getPath()));
                    }
                } else {
                    // Any other file type is shown in a web page built from the service root, the
                    // file id and the user id, with pull-to-refresh turned off.
                    startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/" + item.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                        @Override
                        public boolean refreshable() {
                            return false;
                        }
                    });
                }
            }
        } else {
            // In selection mode a tap toggles the row in mCheckMap, then redraws rows and
            // refreshes the count and actions.
            CloudFile item = mAdapter.getItem(position);
            if (item != null) {
                if (mCheckMap.containsKey(item.getId())) {
                    mCheckMap.remove(item.getId());
                } else {
                    mCheckMap.put(item.getId(), item);
                }
                mAdapter.notifyDataSetChanged();
                setIsLongClick();
            }
        }
    }

    @Override
    protected String onCreateEmptyMessage() {
        // Shown when a search returns no rows.
        return "暂没有搜索到数据";
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    /**
     * Draws each result row and reads isLongClick and mCheckMap from the outer fragment, so
     * notifyDataSetChanged must be called whenever either one changes.
     */
    private class MyAdapter extends EXBaseAdapter<CloudFile> {

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                holder.cloud_open_checkLayout = (LinearLayout) convertView.findViewById(R.id.cloud_open_checkLayout);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final CloudFile cloudFile = getItem(position);
            if (cloudFile != null) {
                holder.cloud_open_checkLayout.setVisibility(View.VISIBLE);
                // Selection mode swaps the row's open-check area for a checkbox.
                if (!isLongClick) {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.image_open_check.setVisibility(View.VISIBLE);
                } else {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.image_open_check.setVisibility(View.GONE);
                }
                // The checked state is set on every bind from mCheckMap, so a recycled row does
                // not keep the previous item's state.
                holder.checkbox.setChecked(mCheckMap.containsKey(cloudFile.getId()));
                // Tapping the open-check area outside selection mode enters selection with this
                // row already selected, unlike a long press, which selects nothing.
                holder.image_open_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLongClick) {
                            isLongClick = true;
                            mCheckMap.put(cloudFile.getId(), cloudFile);
                            setIsLongClick();
                            notifyDataSetChanged();
                        }
                    }
                });
                Timestamp createTime = cloudFile.getCreateTime();
                holder.date.setText(DateUtil.formatPretty(createTime, true));
                // A non-focusable checkbox lets taps on the row reach the ListView's item click
                // listener.
                holder.checkbox.setFocusable(false);
                holder.title.setText(cloudFile.getName());
                // Folders get the folder icon. For files, the name checks run in order and the
                // first match wins; images load a picture from the file's path instead of a fixed
                // icon.
                if (cloudFile.getFileType() == 1) {
                    holder.image.setImageResource(R.drawable.icon_cloud_folder);
                } else {
                    if (AntCloudFileFragment.isMusic(cloudFile.getName())) {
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
                        ExUploadImageUtils.getInstance(SearchCloudFileFragment.this.getActivity()).display(cloudFile.getPath(), holder.image);
                    } else {
                        holder.image.setImageResource(R.drawable.icon_other_cloud_file);
                    }
                }

            }
            return convertView;
        }

        /**
         * Caches the row's child views so getView avoids repeated findViewById calls.
         */
        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private TextView date;
            private CheckBox checkbox;
            private FrameLayout image_open_check;
            private LinearLayout cloud_open_checkLayout;
        }
    }
}
