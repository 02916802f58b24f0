/*
 * Lets the user browse cloud folders page by page in a grid and pick images, keeping the picks in
 * the order they were made. Tapping a folder cell pushes its id onto cloudFileIds, adds a
 * breadcrumb label to actionLayout and reloads from page 1; back() pops both and reloads the
 * parent folder. Each tap on an image's check area toggles it in checkCloudFile and checkCloudIds,
 * which are kept in step and give every pick a 1-based position. The confirm button returns the
 * picks as comma-joined paths and ids. The count label opens ClassSelectImageSelectFragment on the
 * same list so the user can prune it.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClassSelectImageFragment extends RequestFragment<CloudFile> {

    private ExSwipeRefreshLayout refreshLayout;

    private RefreshGridView gridView;

    /**
     * Id of the folder whose contents are requested; onActivityPrepared sets it to "-1" (root),
     * and after each navigation it equals the last entry of cloudFileIds.
     */
    private String currentCloudId ="";

    /**
     * Set whenever the folder changes; the next requestData call consumes it to restart at page 1
     * and then clears it.
     */
    private boolean isSearch;

    /**
     * 文件夹路径栈，根目录为 "-1"
     */
    private List<String> cloudFileIds;

    private TextView selectNum ;

    private TextView sureSelect;

    /**
     * Picked files in the order they were picked; each element's position field holds its 1-based
     * index in this list. It is handed by reference to ClassSelectImageSelectFragment.
     */
    private LinkedList<CloudFile> checkCloudFile;

    private LinearLayout actionLayout;

    /**
     * Ids of the files in checkCloudFile, kept in step with it so the adapter can test membership
     * without scanning the file list.
     */
    private List<Long> checkCloudIds;


    public ClassSelectImageFragment(){
        cloudFileIds = new ArrayList<String>();
        checkCloudFile = new LinkedList<>();
        checkCloudIds = new ArrayList<>();
    }


    private SelectCloudFileImageAdapter mAdapter;

    @Override
    protected View onCreateAbsListView() {
        return gridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    /**
     * Asks WebService for one page of the current folder, passing the logged-in user's id,
     * currentCloudId, a fixed "17" and the page number; the result comes back through the given
     * request object.
     */
    @Override
    protected void requestData(final ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {

        // After a folder change the pagination would still hold the previous folder's page number,
        // so it is reset to 1 and the load-more footer is hidden before the request.
        if (isSearch){
            pagination.setPageNo(1);
            if (hasFooterView()) {
                mFooter.setVisibility(View.GONE);
            }
            isSearch= false;
        }


        WebService.getInsance(getActivity()).filterCloudFile(request,
                App.getInstance(getActivity()).getLoginUsers().getColUid() + "", currentCloudId,  "17",pagination.getPageNo() + "");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.ex_homework_gridview_layout,null);
        refreshLayout = (ExSwipeRefreshLayout)view.findViewById(R.id.pull_to_refresh);
        gridView = (RefreshGridView)view.findViewById(R.id.gridView);
        selectNum = view.findViewById(R.id.selectNum);
        sureSelect  = view.findViewById(R.id.sureSelect);
        actionLayout  = view.findViewById(R.id.actionLayout);
        // Both labels route to onClick below, which tells them apart by identity.
        sureSelect.setOnClickListener(this);
        selectNum.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Seeds the folder stack with the root marker so back() can tell the root (stack size 1)
        // from a subfolder.
        cloudFileIds.add("-1");
        currentCloudId = "-1";
        mAdapter = new SelectCloudFileImageAdapter();
        gridView.setAdapter(mAdapter);
        requestFirstData();

        // This becomes child 0 of actionLayout, the root breadcrumb; back() never removes child 0,
        // and folder labels are added after it.
        TextView textView = new TextView(getActivity());

        // Phones use 2 columns, or 3 when ScreenUtils.isScreenChange reports true; tablets always
        // use 3 columns and larger text.
        if (!App.isTablet(getActivity())){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            if (ScreenUtils.isScreenChange(getActivity())){
                gridView.setNumColumns(3);
            }else {
                gridView.setNumColumns(2);
            }
        }else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            gridView.setNumColumns(3);
        }
        // The logo container is hidden at the root and shown again when a folder is opened.
        getLogoContainer().setVisibility(View.GONE);
        textView.setText("蚁盘");

        // The right logo acts as a close button; onClick finishes the fragment when it is tapped.
        setRightLogo(R.drawable.icon_delete_white);
        getRightLogo().setOnClickListener(this);


        textView.setTextColor(Color.rgb(163,163,163));
        actionLayout.addView(textView);

    }


    /**
     * Only phones change their column count on rotation, following the same rule as
     * onActivityPrepared; tablets keep 3.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtils.isScreenChange(getActivity())){
            if (!App.isTablet(getActivity())){
                gridView.setNumColumns(3);
            }

        }else {
            if (!App.isTablet(getActivity())){
                gridView.setNumColumns(2);
            }

        }
    }



    @Override
    public void onClick(View view) {
        // Confirm returns the picks in selection order, e.g. paths "a.jpg" and "b.jpg" with ids 5
        // and 9 give selectImagePaths "a.jpg,b.jpg" and cloudId "5,9".
        if (view == sureSelect){
            if (checkCloudFile.size()==0){
                ToastUtils.getInstance(getActivity()).show("您还没有选择!");
            }else {
                Bundle bundle = new Bundle();
                String aa ="";
                String bb = "";
                for (int i = 0 ; i < checkCloudFile.size(); i ++ ){
                    aa = aa+checkCloudFile.get(i).getPath()+",";
                    bb = bb+checkCloudFile.get(i).getId()+",";
                }

                // Drops the single trailing comma left by the loop.
                if (!"".equals(aa)&&aa.endsWith(",")){
                    aa = aa. substring(0,aa.lastIndexOf(","));
                }

                if (!"".equals(aa)&&bb.endsWith(",")){
                    bb = bb. substring(0,bb.lastIndexOf(","));
                }

                bundle.putString("selectImagePaths",aa);
                bundle.putString("cloudId",bb);
                finishForResult(bundle);
            }
        }else if (view == selectNum){
            if (checkCloudFile.size()==0){
                ToastUtils.getInstance(getActivity()).show("您还没有选择!");
            }else {
                // The review screen gets checkCloudFile itself; its result is caught by overriding
                // finishForResult on this anonymous subclass.
                startFragment(new ClassSelectImageSelectFragment(checkCloudFile){

                    @Override
                    protected void finishForResult(Bundle resultBundle) {
                        super.finishForResult(resultBundle);
                        ArrayList<CloudFile> selectImage = (ArrayList<CloudFile>)resultBundle.getSerializable("selectImage");
                        // The selection is rebuilt only when the returned count differs, since the
                        // review screen can only remove items; an equal count is taken as no
                        // change.
                        if (selectImage!=null &&selectImage.size() != checkCloudFile.size()){
                            if (selectImage.size()!=0){
                                checkCloudIds. clear();
                                checkCloudFile.clear();
                                checkCloudFile.addAll(selectImage);

                                // Renumbers the survivors 1..n and rebuilds the id list so both
                                // collections agree again, e.g. keeping the 1st and 3rd of three
                                // picks gives them positions 1 and 2.
                                for (int i = 0 ; i < checkCloudFile.size() ; i ++ ){
                                    CloudFile clickCloudFile = checkCloudFile.get(i);
                                    clickCloudFile. setPosition(i+1);
                                    checkCloudIds.add(Long.valueOf(clickCloudFile.getId()));
                                }
                                ClassSelectImageFragment.this.mAdapter.notifyDataSetChanged();

                                ClassSelectImageFragment.this.selectNum.setText("已选择 :"+checkCloudFile.size());
                            }else {
                                // Every pick was removed, so both collections are emptied and the
                                // count reset.
                                checkCloudIds.clear();
                                checkCloudFile.clear();

                                ClassSelectImageFragment.this.selectNum.setText("已选择 :0");

                                ClassSelectImageFragment.this.mAdapter.notifyDataSetChanged();

                            }
                        }

                    }

                });
            }

        } else  if (view == getRightLogo()){
            finish();
        }
    }

    @Override
    public String getTitle(Context context) {
        return "选择图片";
    }


    @Override
    protected boolean hasActionBar() {
        return  true;
    }


    /**
     * Handles the back key as folder navigation and returns true in every case. At the root it
     * finishes; otherwise it pops the current folder, reloads the parent from page 1 and removes
     * the last breadcrumb.
     */
    @Override
    public boolean back() {
        if (cloudFileIds.size() == 1){
            finish();
        }else {
            // Popping from size 2 lands on the root, where the logo container is hidden again.
            if (cloudFileIds.size() == 2){
                getLogoContainer().setVisibility(View.GONE);
            }
            cloudFileIds.remove(cloudFileIds.size() - 1);
            currentCloudId = cloudFileIds.get(cloudFileIds.size() - 1);
            // Child 0 is the root label, so it is never removed.
            if (actionLayout.getChildCount() > 1){
                actionLayout.removeViewAt(actionLayout.getChildCount() - 1);
            }
            isSearch = true;
            mAdapter.clear();
            requestFirstData();
        }
        return true;
    }


    /**
     * Grid adapter that draws folder cells (fileType 1) and image cells (fileType 0) from one item
     * layout by showing either fileLayout or imageLayout.
     */
    public class SelectCloudFileImageAdapter extends EXBaseAdapter<CloudFile> {

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Cells are recycled, so the holder is built only for a new cell; listeners are set
            // again on every bind.
            if (convertView == null){
                ViewHolder viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_cloud_file_item_layout,null);
                viewHolder.checkLayout = convertView.findViewById(R.id.checkLayout);
                viewHolder.cloudFileName = convertView.findViewById(R.id.cloudFileName);
                viewHolder.fileLayout = convertView.findViewById(R.id.fileLayout);
                viewHolder.imageLayout = convertView.findViewById(R.id.imageLayout);
                viewHolder.imagePhoto = convertView.findViewById(R.id.imagePhoto);
                viewHolder.checkImage  = convertView.findViewById(R.id.checkImage);
                viewHolder.ImageName = convertView.findViewById(R.id.ImageName);
                viewHolder.num = convertView.findViewById(R.id.num);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            final CloudFile item = getItem(i);
            if (item != null){
                if (item.getFileType()==1){
                    holder.fileLayout.setVisibility(View.VISIBLE);
                    holder.imageLayout.setVisibility(View.GONE);

                    holder.cloudFileName.setText(item.getName());

                    // Opening a folder clears the grid, pushes the folder id, flags a page-1
                    // reload and appends a breadcrumb label that back() later removes.
                    holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getLogoContainer(). setVisibility(View.VISIBLE);
                            mAdapter. clear();
                            currentCloudId = item.getId()+"";
                            isSearch = true;
                            cloudFileIds.add(item. getId() + "");
                            requestFirstData();


                            TextView textView = new TextView(getActivity());

                            if (!App.isTablet(getActivity())){
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

                            }else {
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                            }
                            textView.setText("   >   "+item.getName());

                            textView.setTextColor(Color.rgb(163,163,163));
                            actionLayout.addView(textView);
                        }
                    });

                }else if (item.getFileType()==0){
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    holder.fileLayout.setVisibility(View.GONE);
                    // Only paths that App.isImageType accepts get a thumbnail and a preview tap;
                    // for other paths both are cleared, because a recycled cell may still hold
                    // another item's image and listener.
                    if (item.getPath()!=null&&App.isImageType(item.getPath())){
                        ExUploadImageUtils.getInstance(getActivity()).display(item.getPath(),holder.imagePhoto);
                        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The preview receives every image path currently loaded in this
                                // folder, plus the tapped path to start from.
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (int i = 0; i < getDatas().size(); i++) {
                                    if (getDatas().get(i). getFileType() == 0 && App.isImageType(getDatas().get(i).getPath())){
                                        arrayList.add(getDatas().get(i).getPath());
                                    }
                                }

                                startFragment(new NotesPhotoFragment(arrayList,item.getPath()));
                            }
                        });
                    }else {
                        holder.imagePhoto.setImageDrawable(null);
                        holder.imageLayout.setOnClickListener(null);
                    }
                    if (item.getName()!=null){
                        holder.ImageName.setText(item.getName());
                    }


                    // Picked cells show the check icon and their 1-based pick number, found in
                    // checkCloudFile by id; unpicked cells hide the number.
                    if (checkCloudIds.contains(item.getId())){
                        for (int j = 0; j < checkCloudFile. size(); j++) {
                            if (checkCloudFile.get(j).getId() == item.getId()){
                                holder.checkImage. setImageResource(R.drawable.icon_check_select_image);
                                holder.num. setText(checkCloudFile. get(j).getPosition() + "");
                                holder.num. setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }else {
                        holder.num.setVisibility(View.GONE);
                        holder.checkImage.setImageResource(R.drawable.icon_check_bf_select_image);
                    }


                    // Tapping the check area toggles the pick; clickCloudFile then refreshes the
                    // grid and the count label.
                    holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickCloudFile(item);
                        }
                    });

                }
            }
            return convertView;
        }

        /**
         * Caches the cell's child views and is stored as the convertView tag.
         */
        public class ViewHolder{
            private FrameLayout checkLayout;
            private TextView cloudFileName;
            private RelativeLayout fileLayout;
            private FrameLayout imageLayout;
            private ImageView imagePhoto;
            private ImageView checkImage;
            private TextView ImageName;
            private TextView num;
        }
    }


    /**
     * Toggles a file in the selection. Removing it renumbers those left, e.g. picks A1 B2 C3 minus
     * B give A1 C2; adding it appends the file with position size+1. The count label and grid are
     * then redrawn.
     */
    private void clickCloudFile(CloudFile item) {
        if (checkCloudIds.contains(item.getId())){
            checkCloudIds.remove(Long.valueOf(item.getId()));
            for (int i = 0 ; i < checkCloudFile.size(); i ++ ){
                if (checkCloudFile.get(i).getId() == item.getId()){
                    checkCloudFile.remove(checkCloudFile.get(i));
                    break;
                }
            }
            for (int i = 0 ; i < checkCloudFile.size(); i ++ ){
                checkCloudFile.get(i). setPosition(i+1);
            }
        }else {
            item.setPosition(checkCloudFile.size() + 1);
            checkCloudFile.add(item);
            checkCloudIds.add(Long.valueOf(item.getId()));
        }
        selectNum.setText("已选择 :"+checkCloudFile.size());

        mAdapter.notifyDataSetChanged();
    }
}
