/*
 * Lets the user pick a folder in their cloud drive and then sends a resource into it. A row of
 * breadcrumb heads in ll_actionbar records the path from the starting folder to the one on screen.
 * Each head is tagged with the CloudListFragment that lists its folder, and the container
 * R.id.container_cloudMove shows one of those fragments at a time. Tapping a folder pushes a head
 * and a child list; back() and tapping a head pop heads and restore the tagged fragment.
 * currentFile follows the target folder throughout, and the use button and the create-folder
 * dialog both send its id, or -1 when it is null.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.utils.ExUploadImageUtils;

import java.sql.Timestamp;
import java.util.List;

/**
 * 选择蚁盘中的文件夹，将资源使用到该位置
 */
public class KnowledgeRecourseMoveFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Breadcrumb heads, ordered from the starting folder (index 0) to the folder on screen (last).
     * Every child is cast to CloudFileLinearLayout elsewhere, so nothing else may be added here.
     */
    private LinearLayout ll_actionbar;
    private TextView tv_move;
    private TextView tv_cancel;
    private String choiceId;
    private String recourseId;
    /**
     * Selects the server call made by the use button: 1 copies subjects, 0 creates cloud files.
     * Any other value, including this default of -1, makes the button do nothing.
     */
    private int type = -1;
    private Users users = App.getInstance(getActivity()).getLoginUsers();
    /**
     * Folder that will receive the resource. It is null or a CloudFile with id -1 when the root is
     * meant, and both cases are sent to the server as "-1".
     */
    private CloudFile currentFile;
    private boolean hasMove = false;
    private CloudFile currentGroupFile;
    /**
     * Both folder fields start from the same file. currentGroupFile stays fixed as the first
     * head's folder, while currentFile changes as the user navigates.
     */
    public KnowledgeRecourseMoveFragment(CloudFile correntFile, String recourseId,
                                         String names, String paths, int type) {
        this.currentGroupFile=correntFile;
        this.currentFile=correntFile;
        this.recourseId=recourseId;
        this.type=type;
    }

    /**
     * One page of folder contents inside the shared container. The base RequestFragment drives
     * paging through requestData and Pagination; this class supplies the views and the request.
     */
    private class CloudListFragment extends RequestFragment<CloudFile>{

        private RefreshListView listView;
        private ExSwipeRefreshLayout refreshLayout;
        private MyAdapter myAdapter;


        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            // The layout must contain R.id.list_view and R.id.pull_to_refresh, because the two
            // overrides below hand those views to the base class.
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

        /**
         * No bar of its own: the list sits under the outer fragment's title and breadcrumb row.
         */
        @Override
        protected boolean hasActionBar() {
            return false;
        }

        @Override
        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> listener, Pagination mPagination) {
            // The plain list always asks for the logged-in user's root directory, one page per
            // call. Child folders use an anonymous subclass that overrides this method instead.
            WebService.getInsance(getActivity()).getUserRootCloudDir(listener, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", mPagination.getPageNo() + "");
        }

        @Override
        public void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            // The adapter has to be attached before requestFirstData so that the first page has
            // somewhere to go.
            myAdapter = new MyAdapter();
            listView.setAdapter(myAdapter);

            listView.setOnItemClickListener(new MyItemclick());
            requestFirstData();
        }

        @Override
        protected void responseData(QXResponse response) {
            super.responseData(response);
        }

        @Override
        public boolean back() {
            // The list never consumes a back press; popping breadcrumbs is handled by the outer
            // back().
            return false;
        }

        private class MyItemclick implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views come first in the list positions, so they are subtracted to get the
                // adapter index. For example, with one header, tapping position 3 reads item 2.
                int headerViewsCount = listView.getHeaderViewsCount();
                final CloudFile item = myAdapter.getItem(position - headerViewsCount);
                // Only folders can be entered or chosen as a target; tapping a file just shows a
                // toast.
                if (!item.isDirectory()) {
                    EXToastUtils.getInstance(getActivity()).show("请选择文件夹");
                } else {
                    // The child list reuses all of this class and changes only the request, so it
                    // lists the tapped folder by id.
                    CloudListFragment cloudListFragment =new CloudListFragment(){

                        @Override
                        protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> listener, Pagination mPagination) {
                            WebService.getInsance(getActivity()).listCloudDir(listener,item.getId()+"",mPagination.getPageNo()+"");
                        }
                    };
                    CloudFileLinearLayout layout = new CloudFileLinearLayout(getActivity(),item);
                    // The new head is appended after the current last one, so the bar order still
                    // matches the path depth.
                    ll_actionbar.addView(layout);

                    layout.setCloudFileText(item.getName());
                    // Head taps go to the outer onClick, which sends CloudFileLinearLayout views
                    // to onHeadClick.
                    layout.setOnClickListener(KnowledgeRecourseMoveFragment.this);
                    // commitAllowingStateLoss lets the swap go ahead even after the activity has
                    // saved its state, instead of throwing.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_cloudMove, cloudListFragment)
                            .commitAllowingStateLoss();
                    // The tag is what back() and onHeadClick later use to bring this list back
                    // without rebuilding it.
                    layout.setTag(cloudListFragment);
                    currentFile=item;
                    // The head count changed, so the arrows are laid out again.
                    onBindHeadView();
                }
            }
        }
        /**
         * 蚁盘文件列表适配器
         */
        private class MyAdapter extends EXBaseAdapter<CloudFile> {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    // A row view is inflated only when there is none to recycle; recycled rows
                    // reuse the holder stored in their tag.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_file_layout, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.image_open_check = (FrameLayout) convertView.findViewById(R.id.image_open_check);
                    holder.cloud_open_checkLayout = (LinearLayout) convertView.findViewById(R.id.cloud_open_checkLayout);
                    holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                    convertView.setTag(holder);
                }
                holder = (ViewHolder) convertView.getTag();
                // The check/open controls are hidden on every row because this screen only
                // navigates and picks a target.
                holder.cloud_open_checkLayout.setVisibility(View.GONE);

                CloudFile item = getItem(position);
                holder.title.setText(item.getName());
                Timestamp createTime = item.getCreateTime();
                holder.date.setText(DateUtil.formatPretty(createTime, true));

                // 文件类型 1 为文件夹
                if (item.getFileType() == 1) {
                    // A file type of 1 marks a folder. Any other type is matched by name in a
                    // fixed order (music, movie, apk, pdf, ppt, wps, image), and the first match
                    // wins. Anything that matches none of these gets the generic icon.
                    holder.image.setImageResource(R.drawable.icon_cloud_folder);
                } else {
                    String itemName = item.getName();
                    if (itemName != null) {
                        if (AntCloudFileFragment.isMusic(item.getName())) {
                            holder.image.setImageResource(R.drawable.icon_mp3_cloud_file);
                        } else if (AntCloudFileFragment.isMovie(item.getName()))
                            holder.image.setImageResource(R.drawable.icon_movie_cloud_file);
                        else if (AntCloudFileFragment.isApk(item.getName()))
                            holder.image.setImageResource(R.drawable.icon_apk_cloud_file);
                        else if (AntCloudFileFragment.isPdf(item.getName())) {
                            holder.image.setImageResource(R.drawable.icon_pdf_cloud_file);
                        } else if (AntCloudFileFragment.isPPt(item.getName())) {
                            holder.image.setImageResource(R.drawable.icon_ppt_cloud_file);
                        } else if (AntCloudFileFragment.isWps(item.getName())) {
                            holder.image.setImageResource(R.drawable.icon_wps_cloud_file);
                        } else if (App.isImageType(item.getName())) {
                            // Images get a thumbnail loaded from the item's path instead of a
                            // fixed icon.
                            ExUploadImageUtils.getInstance(getActivity()).display(item.getPath(), holder.image);
                        } else {
                            holder.image.setImageResource(R.drawable.icon_other_cloud_file);
                        }
                    }
                }
                return convertView;
            }

            private class ViewHolder {
                private ImageView image;
                private TextView title;
                private TextView date;
                private CheckBox checkbox;
                private FrameLayout image_open_check;
                private LinearLayout ll_content;
                private LinearLayout cloud_open_checkLayout;
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout provides the breadcrumb row, the use/cancel buttons and
        // R.id.container_cloudMove, which holds the list.
        View view = inflater.inflate(R.layout.cloud_move_flie, null);
        ll_actionbar = (LinearLayout) view.findViewById(R.id.ll_actionbar);
        tv_move = (TextView) view.findViewById(R.id.tv_move);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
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
        // The move button is relabelled as "use" and restyled, and the right-hand logo turns into
        // a create-folder button.
        tv_move.setText(getResources().getString(R.string.use));
        setRightLogo(R.drawable.icon_create_file_new);
        tv_move.setBackgroundResource(R.drawable.bg_btn_move_normal);
        tv_move.setTextColor(Color.parseColor("#ffffff"));
        setTitle("选择使用位置");
        getRightLogo().setOnClickListener(this);
        // The first head holds currentGroupFile, which may be null. In that case it shows the root
        // label, and tapping it later sets currentFile back to null.
        CloudFileLinearLayout layout = new CloudFileLinearLayout(getActivity(),currentGroupFile);
        if(currentGroupFile==null){
            layout.setCloudFileText("我的蚁盘");
        }else {
            layout.setCloudFileText(currentGroupFile.getName());
        }
        ll_actionbar.addView(layout);
        // The first list always loads the user's root directory through the unmodified
        // requestData.
        CloudListFragment cloudListFragment = new CloudListFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_cloudMove, cloudListFragment)
                .commitAllowingStateLoss();
        // The first head's tag is set the same way as a pushed head's tag, so back() and head taps
        // can restore the root list too.
        layout.setTag(cloudListFragment);
        layout.setOnClickListener(this);

        onBindHeadView();
    }

    /**
     * Pops one breadcrumb level. It returns true when a level was popped and false when only the
     * first head is left, which lets the caller leave the screen.
     */
    @Override
    public boolean back() {
        boolean hasConsume = false;
        int childCount = ll_actionbar.getChildCount();
        if (childCount > 1) {
            // The second-to-last head is the parent of the folder on screen; its tagged fragment
            // is put back in the container.
            CloudFileLinearLayout tempLayout = (CloudFileLinearLayout) ll_actionbar.getChildAt(childCount - 2);
            Object tag = tempLayout.getTag();
            if (tag instanceof CloudListFragment) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_cloudMove, (CloudListFragment) tag)
                        .commitAllowingStateLoss();

                // Controls whether the restored list reloads its data. Nothing here sets it to
                // true.
                if(hasMove){
                    ((CloudListFragment) tag).autoRefreshData();
                }
            }
            // The target moves up by following the file's parent link, not the head's stored file.
            // When there is no parent, an id -1 file stands for the root. A null currentFile stays
            // null.
            if (currentFile != null) {
                if (currentFile.getParent() != null) {
                    currentFile = currentFile.getParent();
                } else {
                    currentFile =new CloudFile();
                    currentFile.setId(-1l);
                }
            }
            // The last head is removed only after the previous fragment has been shown, so the
            // view indices read above are still valid.
            ll_actionbar.removeViewAt(childCount - 1);
            // 绑定头布局数据
            onBindHeadView();
            hasConsume = true;
        } else { // 直接退出
            hasConsume = false;
        }
        return hasConsume;
    }

    @Override
    public void onClick(View v) {
        // Clicks from the buttons, the logo and every head come through here; heads are recognised
        // by their type.
        if (v == tv_move) {
          useSubjectOrMaterial();
        } else if (v == tv_cancel) {
           finish();
        } else if (v == getRightLogo()) {
            onCreateFile();
        } else if (v instanceof CloudFileLinearLayout) {
            onHeadClick(v);
        }
    }

    /**
     * 点击了头部，跳转到对应的文件夹
     */
    private void onHeadClick(View v) {
        // 判断点击的是哪一个头部，然后拿到这个布局在当前的布局中的位置
        int index = ll_actionbar.indexOfChild(v);
        // 根据头部的位置个数和当前数量进行比较
        int childCount = ll_actionbar.getChildCount();
        // 从后往前移除布局
        for (int i = 0; i <= childCount - 1; i++) {
            if (i > index) {
                ll_actionbar.removeViewAt(ll_actionbar.getChildCount() - 1);
            }
        }
        // The clicked head survives the loop, so its tag still holds the fragment for that folder.
        Object tag = v.getTag();
        if (tag instanceof CloudListFragment) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_cloudMove, (CloudListFragment) tag)
                    .commitAllowingStateLoss();
        }
        onBindHeadView();
        // The target becomes the file stored in the clicked head. For the first head this may be
        // null, which means the root.
        currentFile = ((CloudFileLinearLayout) v).getClloudFile();
    }

    /**
     * 新建一个子文件夹
     */
    private void onCreateFile() {
        // The new folder is created inside the current target. When none is set, a root marker
        // with id -1 is stored first, so currentFile is no longer null after this.
        if(currentFile!=null){
            showDialog(currentFile.getId()+"");
        }else {
            currentFile=new CloudFile();
            currentFile.setId(-1l);
            showDialog(currentFile.getId()+"");
        }
    }

    /**
     * 绑定头布局箭头：只有一个时隐藏箭头；最后一个隐藏箭头，
     * 倒数第二个显示右箭头，其余显示中间箭头
     */
    private void onBindHeadView() {
        // 获取头部布局的数量
        int headCount = ll_actionbar.getChildCount();
        // Arrow rules: a single head has no arrow. Otherwise the last head has none, the one
        // before it gets the right arrow, and every earlier head gets the middle arrow. With 4
        // heads, indexes 0 and 1 get the middle arrow, 2 gets the right arrow and 3 gets none.
        if (headCount == 1) { // 只有根目录
            View view = ll_actionbar.getChildAt(0);
            if (view instanceof CloudFileLinearLayout) {
                ((CloudFileLinearLayout) view).hideArrow();
            }
        } else if (headCount == 2) {
            CloudFileLinearLayout child1 = (CloudFileLinearLayout) ll_actionbar.getChildAt(0);
            CloudFileLinearLayout child2 = (CloudFileLinearLayout) ll_actionbar.getChildAt(1);
            child1.showArrowRight();
            child2.hideArrow();
        } else {// 3个及以上的头布局
            for (int i = 0; i <= headCount - 1; i++) {
                View child = ll_actionbar.getChildAt(i);
                // 当前头部布局
                if (i == headCount - 1) {
                    if (child instanceof CloudFileLinearLayout) {
                        ((CloudFileLinearLayout) child).hideArrow();
                    }
                } else if (i < headCount - 2) {
                    ((CloudFileLinearLayout) child).showArrowMiddle();
                } else {
                    ((CloudFileLinearLayout) child).showArrowRight();
                }
            }
        }
    }

    /**
     * 创建文件夹的提示弹窗
     */
    public void showDialog (final String fileId) {
        // Shows an edit dialog (flag true, mode 1). Only the left button's text callback does
        // anything; the other three callbacks are empty.
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setEditDialogAndShow(true, 1);
        exDialogUtils.setMessage("请输入创建的文件夹名称");
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
              // fileId is the parent folder's id captured when the dialog opened, so later
              // navigation does not change where the folder is created.
              createFile(fileId,editTextInfo);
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
     * Asks the server to create a folder named textName under parent id, for the logged-in user's
     * colUid.
     */
    private void createFile(String id, String textName){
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
               // The list refreshed is the one tagged on the last head, which is the folder on
               // screen and the parent used when the dialog was opened.
               View child = ll_actionbar.getChildAt(ll_actionbar.getChildCount() - 1);
               Object tag = child.getTag();
               if (tag instanceof CloudListFragment) {
                   ((CloudListFragment) tag).autoRefreshData();
               }
            }

               @Override
               public void onErrorResponse(VolleyError error) {
                   super.onErrorResponse(error);
                   dismissLoadingDialog();
                   // On a network failure the loading dialog is dismissed first, then the error
                   // message is shown as a toast.
                   ToastUtils.getInstance(getActivity()).show(error.getMessage());
               }
           },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",id,textName);

    }
    /**
     * 将资源使用到当前选中的蚁盘文件夹
     *
     */
    public void useSubjectOrMaterial() {
            // Both branches send the user's colUid, the target folder id ("-1" when currentFile is
            // null, which means root) and recourseId. They differ only in the server call made.
            if(type==1){
                WebService.getInsance(getActivity()).copySubjectsToCloudFile(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }

                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            // The boolean result decides the outcome. The screen closes only on
                            // success; a false result just shows a toast and keeps the picker
                            // open.
                            if(response.getResult()){
                                EXToastUtils.getInstance(getActivity()).show("使用成功");
                                finish();
                            }else {
                                EXToastUtils.getInstance(getActivity()).show("使用失败");
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }
                    },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",currentFile==null?"-1":
                        currentFile.getId()+"",recourseId);

            }else if(type==0){
                Log.d("xgw2","使用资源");
                WebService.getInsance(getActivity()).createCloudFiles(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // Same handling as the subject branch, except that here finish() runs
                        // before the success toast.
                        if(response.getResult()){
                            finish();
                            EXToastUtils.getInstance(getActivity()).show("使用成功");
                        }else {
                            EXToastUtils.getInstance(getActivity()).show("使用失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        EXToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }
                },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",currentFile==null?"-1":
                        currentFile.getId()+"",recourseId);
            }
    }

    /**
     * 获取当前选中的文件夹
     */
    public CloudFile getCurrentFile() {
        return currentFile;
    }

    private boolean parseChoiceId(String id){
        boolean isSelected = false;
        // choiceId is treated as a comma-separated list, and a match needs an exact,
        // case-sensitive string equality with id. For example, "3,7" matches "7" but not " 7".
        String[] choiceArray = choiceId.split(",");
        for (int i = 0; i < choiceArray.length; i++) {
            String choice = choiceArray[i];
            if (choice.equals(id)) {
                isSelected = true;
                break;
            }
        }
        return  isSelected;
    }
}
