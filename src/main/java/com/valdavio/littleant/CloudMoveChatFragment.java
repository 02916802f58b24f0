/*
 * A folder picker that lets the user choose where chosen cloud items should go, then saves copies
 * of them there. A strip of breadcrumb views in ll_actionbar holds one crumb per level, and each
 * crumb's tag is the CloudListFragment that lists that level. Tapping a folder pushes a crumb and
 * a fragment into container_cloudMove, while back() or a tap on an earlier crumb pops crumbs and
 * walks currentFile up its parent chain. currentFile is the destination that both the new-folder
 * dialog (createFile) and save() send to the server. After any change to the crumbs,
 * onBindHeadView must run so the arrows match the new depth.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CloudFileLinearLayout;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.sql.Timestamp;
import java.util.List;

public class CloudMoveChatFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_actionbar;
    private TextView tv_move;
    private TextView tv_cancel;
    private View v_top;
    /**
     * Comma-separated ids of the chosen items: parseChoiceId matches against its pieces, and
     * save() sends the whole string unchanged.
     */
    private String choiceId;
    /**
     * One of TYPE_GROUP, TYPE_SELF or TYPE_SAVE; it picks the root listing, how a null currentFile
     * is handled and what the move button does. The default of -1 matches no branch.
     */
    private int type = -1;
    private Users users = App.getInstance(getActivity()).getLoginUsers();
    /** 是否被移动  */
    private boolean hasMove = false;
    /**
     * Root of a group listing and label of the first crumb; it is only assigned in the
     * constructors.
     */
    private CloudFile currentGroupFile;
    /**
     * Destination folder: it moves down on a folder tap and up on back or a crumb tap. Past the
     * top of the parent chain it becomes a new CloudFile with id -1, the same id save() sends when
     * it is null.
     */
    private CloudFile currentFile;
    private boolean isSuperManager = false;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SELF = 2;
    public static final int TYPE_SAVE = 3;

    /**
     * Both the root and the destination start at the given folder, which may be null to mean the
     * personal root.
     */
    public CloudMoveChatFragment(CloudFile correntFile, String choiceId, int type) {
        this.currentGroupFile = correntFile;
        this.currentFile = correntFile;
        this.choiceId = choiceId;
        this.type = type;
    }
    public CloudMoveChatFragment(CloudFile correntFile, String choiceId, int type, List<CloudFilePermission> cloudFilePermission) {
        this.currentGroupFile = correntFile;
        this.currentFile = correntFile;
        this.choiceId = choiceId;
        this.type = type;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.cloud_move_flie_chat, null);
        ll_actionbar = (LinearLayout) view.findViewById(R.id.ll_actionbar);
        tv_move = (TextView) view.findViewById(R.id.tv_move);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        v_top = view.findViewById(R.id.v_top);
        tv_move.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText("新建文件夹");
        setTitle("选择移动位置");
        getRightText().setOnClickListener(this);
        CloudFileLinearLayout cloudFileTextView = new CloudFileLinearLayout(getActivity(), currentGroupFile);
        if (currentGroupFile == null) {
            cloudFileTextView.setCloudFileText("我的蚁盘");
        } else {
            cloudFileTextView.setCloudFileText(currentGroupFile.getName());
        }

        ll_actionbar.addView(cloudFileTextView);
        CloudListFragment cloudListFragment = new CloudListFragment();
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the cost of the transaction not being restored.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_cloudMove, cloudListFragment)
                .commitAllowingStateLoss();
        cloudFileTextView.setTag(cloudListFragment);
        cloudFileTextView.setOnClickListener(this);
        onBindHeadView();
        initPermission();
    }

    @Override
    public boolean back() {
        boolean hasConsumed = false;
        int childCount = ll_actionbar.getChildCount();
        if (childCount > 1) {
            View childAt = ll_actionbar.getChildAt(childCount - 2);
            Object tag = childAt.getTag();
            if (tag instanceof CloudListFragment) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_cloudMove, (CloudListFragment) tag).commitAllowingStateLoss();
                // A re-shown fragment keeps its old rows, so it is reloaded only when hasMove is
                // set.
                if (hasMove) {
                    ((CloudListFragment) tag).autoRefreshData();
                }
            }
            if (currentFile != null) {
                if (currentFile.getParent() != null) {
                    currentFile = currentFile.getParent();
                } else {
                    currentFile = new CloudFile();
                    currentFile.setId(-1);
                }
            }
            // The removal comes after reading child childCount - 2, so that index still points at
            // the crumb that stays.
            ll_actionbar.removeViewAt(childCount - 1);
            onBindHeadView();
            hasConsumed = true;
        }
        return hasConsumed;
    }

    @Override
    public void onClick(View v) {
        if (v == tv_move) {
            if (type == TYPE_SAVE) {
                save(choiceId);
            }
        } else if (v == tv_cancel) {
            finish();
        } else if (v == getRightText()) {
            onCreateFile();
        } else if (v instanceof CloudFileLinearLayout) {
            onHeadClick(v);
        }
    }

    /**
     * Trims every crumb after the tapped one, shows its fragment, then climbs currentFile once per
     * removed crumb. The first loop runs childCount times but removes only when i > index, always
     * from the end. Example: 4 crumbs, tap index 1, so i = 2 and 3 each remove one, leaving 2
     * crumbs and climbing 2 levels.
     */
    private void onHeadClick(View v) {
        int index = ll_actionbar.indexOfChild(v);
        int childCount = ll_actionbar.getChildCount();
        for (int i = 0; i <= childCount - 1; i++) {
            if (i > index) {
                ll_actionbar.removeViewAt(ll_actionbar.getChildCount() - 1);
            }
        }
        Object tag = v.getTag();
        if (tag instanceof CloudListFragment) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_cloudMove, (CloudListFragment) tag).commitAllowingStateLoss();
        }
        // childCount still holds the count before trimming, so childCount - 1 - index equals the
        // number of crumbs removed.
        for (int level = 0; level < childCount - 1 - index; level++) {
            if (currentFile != null) {
                if (currentFile.getParent() != null) {
                    currentFile = currentFile.getParent();
                } else {
                    currentFile = new CloudFile();
                    currentFile.setId(-1);
                }
            }
        }
        onBindHeadView();
    }

    /**
     * The new folder is created inside currentFile. In self or save mode a null currentFile is
     * first replaced by an id -1 file, so the dialog receives "-1".
     */
    private void onCreateFile() {
        if (type == TYPE_GROUP) {
            showDialog(currentFile.getId() + "");
        } else if (type == TYPE_SELF || type == TYPE_SAVE) {
            if (currentFile != null) {
                showDialog(currentFile.getId() + "");
            } else {
                currentFile = new CloudFile();
                currentFile.setId(-1);
                showDialog(currentFile.getId() + "");
            }
        }

    }

    /**
     * Sets crumb arrows by depth: one crumb shows no arrow and restores the title; otherwise the
     * last crumb has no arrow, the second-to-last a right arrow, and all earlier ones a middle
     * arrow. The casts assume every child is a CloudFileLinearLayout. A null v_top means the
     * content view was never inflated, so nothing is touched.
     */
    private void onBindHeadView() {
        if (v_top != null) {
            int childCount = ll_actionbar.getChildCount();
            if (childCount == 1) {
                setTitle("选择移动位置");
                View childAt = ll_actionbar.getChildAt(0);
                if (childAt instanceof CloudFileLinearLayout) {
                    ((CloudFileLinearLayout) childAt).hideArrow();
                }
            } else if (childCount == 2) {
                CloudFileLinearLayout childAt1 = (CloudFileLinearLayout) ll_actionbar.getChildAt(0);
                CloudFileLinearLayout childAt2 = (CloudFileLinearLayout) ll_actionbar.getChildAt(1);
                childAt1.showArrowRight();
                childAt2.hideArrow();
            } else {
                for (int i = 0; i <= childCount - 1; i++) {
                    View childAt = ll_actionbar.getChildAt(i);
                    if (i == childCount - 1) {
                        if (childAt instanceof CloudFileLinearLayout) {
                            ((CloudFileLinearLayout) childAt).hideArrow();
                        }
                    } else if (i < childCount - 2) {
                        ((CloudFileLinearLayout) childAt).showArrowMiddle();
                    } else {
                        ((CloudFileLinearLayout) childAt).showArrowRight();
                    }
                }
            }
        }
    }

    /**
     * Resets the move button's look and shows the new-folder action. Save mode relabels the
     * button, and the title changes once the user is below the root. It runs at setup and after
     * each descent.
     */
    private void initPermission() {
        tv_move.setBackgroundResource(R.drawable.bg_btn_move_normal);
        tv_move.setTextColor(Color.parseColor("#ffffff"));
        getRightText().setVisibility(View.VISIBLE);
        if (type == TYPE_SAVE) {
            tv_move.setText(getString(R.string.save));
        }
        if (ll_actionbar.getChildCount() > 1) {
            setTitle("已选文件夹");
        }
    }

    /**
     * Lists one folder's contents. It is a non-static inner class, so it reads the outer type,
     * currentGroupFile and ll_actionbar directly. Paging comes in through the Pagination passed to
     * requestData.
     */
    private class CloudListFragment extends RequestFragment<CloudFile> {
        private RefreshListView listView;
        private ExSwipeRefreshLayout refreshLayout;
        private MyAdapter myAdapter;

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            View view = inflater.inflate(R.layout.ex_ant_cloud_file_layout, null);
            listView = (RefreshListView) view.findViewById(R.id.list_view);
            refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
            return view;
        }

        @Override
        protected View onCreateAbsListView() {
            return listView;
        }

        @Override
        protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
            return refreshLayout;
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }

        @Override
        protected boolean isIncreasingType() {
            return false;
        }

        @Override
        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagnition) {
            if (type == TYPE_GROUP) {
                WebService.getInsance(getActivity()).listFiles(request,
                        App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
                        currentGroupFile.getId() + "", "", pagnition.getPageNo() + "");
            } else if (type == TYPE_SELF || type == TYPE_SAVE) {
                WebService.getInsance(getActivity()).getUserRootCloudFiles(request,
                        App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagnition.getPageNo() + "");
            }
        }

        @Override
        public void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            myAdapter = new MyAdapter();
            listView.setAdapter(myAdapter);
            listView.setOnItemClickListener(new MyItemclick());
            requestFirstData();
        }

        @Override
        public boolean back() {
            return false;
        }

        private class MyItemclick implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerViewsCount = listView.getHeaderViewsCount();
                final CloudFile item = myAdapter.getItem(position - headerViewsCount);
                if (!item.isDirectory()) {
                    EXToastUtils.getInstance(getActivity()).show("请选择文件夹");
                } else {
                    boolean b = parseChoiceId(item.getId() + "");
                    if (b) {
                        EXToastUtils.getInstance(getActivity()).show("不能移动已选择的文件夹");
                        return;
                    }

                    // Each level gets its own fragment whose requestData lists the children of the
                    // tapped folder. The final item is captured by the anonymous class.
                    CloudListFragment listFragment = new CloudListFragment() {
                        @Override
                        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
                                Pagination pagnition) {
                            WebService.getInsance(getActivity()).listFiles(request,
                                    App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
                                    item.getId() + "", "", pagnition.getPageNo() + "");
                        }
                    };

                    CloudFileLinearLayout cloudFileTextView = new CloudFileLinearLayout(getActivity(), item);
                    ll_actionbar.addView(cloudFileTextView);
                    cloudFileTextView.setCloudFileText(item.getName());
                    cloudFileTextView.setOnClickListener(CloudMoveChatFragment.this);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_cloudMove, listFragment).commitAllowingStateLoss();
                    // The tag is set here so back() and onHeadClick can later re-show this exact
                    // fragment with its loaded rows.
                    cloudFileTextView.setTag(listFragment);

                    // Updating currentFile makes new folders and save() target the folder now
                    // open.
                    currentFile = item;
                    onBindHeadView();
                    initPermission();

                }

            }
        }

        private class MyAdapter extends EXBaseAdapter<CloudFile> {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout,
                            parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                    viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    viewHolder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                    viewHolder.cloud_open_checkLayout = (LinearLayout) convertView.findViewById(R.id.cloud_open_checkLayout);
                    convertView.setTag(viewHolder);
                }
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                // The check controls are hidden on every bind, because a recycled row keeps its
                // earlier state.
                viewHolder.cloud_open_checkLayout.setVisibility(View.GONE);
                CloudFile item = getItem(position);
                viewHolder.title.setText(item.getName());
                Timestamp createTime = item.getCreateTime();
                viewHolder.date.setText(DateUtil.formatPretty(createTime, true));
                // fileType 1 gets the folder icon. Other names are tested in the order shown and
                // the first match wins, falling back to the generic icon.
                if (item.getFileType() == 1) {
                    viewHolder.image.setImageResource(R.drawable.icon_cloud_folder);
                } else {
                    if (AntCloudFileFragment.isMusic(item.getName())) {// 音频
                        viewHolder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
                    } else if (AntCloudFileFragment.isMovie(item.getName())) {// 视频
                        viewHolder.image.setImageResource(R.drawable.icon_movie_cloud_file);
                    } else if (AntCloudFileFragment.isApk(item.getName())) {// apk
                        viewHolder.image.setImageResource(R.drawable.icon_apk_cloud_file);
                    } else if (AntCloudFileFragment.isPdf(item.getName())) {// pdf
                        viewHolder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
                    } else if (AntCloudFileFragment.isPPt(item.getName())) {// ppt
                        viewHolder.image.setImageResource(R.drawable.icon_ppt_cloud_file);
                    } else if (AntCloudFileFragment.isWps(item.getName())) {// word
                        viewHolder.image.setImageResource(R.drawable.icon_wps_cloud_file);
                    } else {
                        viewHolder.image.setImageResource(R.drawable.icon_other_cloud_file);
                    }
                }
                return convertView;
            }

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

    /** 弹出创建文件夹对话框  */
    public void showDialog(final String fileId) {
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setEditDialogAndShow(true, 1);
        exDialogUtils.setMessage("请输入创建的文件夹名称");
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                createFile(fileId, editTextInfo);
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }
        });
    }

    /** 创建文件夹  */
    private void createFile(String fileId, String textName) {
        // Sends the user id, parent id and name to mkdir. The loading dialog shown at start is
        // dismissed on both success and error.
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
                // The last crumb's tag is the fragment now on screen, so the folder the user is
                // viewing reloads and shows the new folder.
                View childAt = ll_actionbar.getChildAt(ll_actionbar.getChildCount() - 1);
                Object tag = childAt.getTag();
                if (tag instanceof CloudListFragment) {
                    ((CloudListFragment) tag).autoRefreshData();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", fileId, textName);
    }

    private void save(String saveId) {
        // Copies the items in saveId into the current destination, or into "-1" when currentFile
        // is null.
        WebService.getInsance(getActivity()).copyCloudFiles(new ObjectRequest<Boolean,QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Boolean low = response.getResult();
                // Only a result of Boolean.TRUE counts as success and closes the picker; false or
                // null shows the failure toast and stays open.
                if (Boolean.TRUE.equals(low)) {
                    EXToastUtils.getInstance(getActivity()).show(getString(R.string.success));
                    finish();
                } else {
                    EXToastUtils.getInstance(getActivity()).show("失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", saveId, currentFile == null ? "-1" : currentFile.getId() + "");
    }

    /**
     * Compares id with each whole comma-separated piece, without trimming. Example: choiceId
     * "12,34" gives true for "34" and false for "3"; with "12, 34", the piece " 34" would not
     * match "34".
     */
    private boolean parseChoiceId(String id) {
        boolean bool = false;
        String[] split = choiceId.split(",");
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            boolean equals = s.equals(id);
            if (equals) {
                bool = true;
                break;
            }
        }
        return bool;
    }


}
