/*
 * Shows the files already picked in a grid, each with a delete mark, so the user can drop some
 * before confirming. The list passed to the constructor fills the adapter once in
 * onActivityPrepared, and tapping a delete mark removes that item from the adapter and redraws.
 * Confirm copies what remains into an ArrayList under "selectImage" and returns it through
 * finishForResult. The close button finishes without a result.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectImageSelectFragment extends BaseFragment implements View.OnClickListener {


    private ExSwipeRefreshLayout refreshLayout;

    private RefreshGridView gridView;

    private SelectCloudFileImageAdapter mAdapter;

    /**
     * Files to show, in pick order; the constructor replaces it, so the empty list is only a
     * default.
     */
    private List<CloudFile> cloudFiles = new ArrayList<>();

    private TextView selectNum;

    private TextView sureSelect;

    private LinearLayout actionLayout;

    /**
     * Takes the caller's list; ClassSelectImageFragment passes its live selection here.
     */
    public ClassSelectImageSelectFragment(List<CloudFile> cloudFiles) {
        this.cloudFiles = cloudFiles;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.ex_homework_gridview_layout, null);
        refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        gridView = (RefreshGridView) view.findViewById(R.id.gridView);
        selectNum = view.findViewById(R.id.selectNum);
        sureSelect = view.findViewById(R.id.sureSelect);
        actionLayout = view.findViewById(R.id.actionLayout);
        sureSelect.setOnClickListener(this);
        // The shared layout's count label and pull-to-refresh are switched off, because the list
        // is fixed and nothing is fetched.
        selectNum.setVisibility(View.GONE);
        refreshLayout.setCanRefresh(false);
        sureSelect.setText(ResUtils.getString(R.string.sure));
        return view;
    }


    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        mAdapter = new SelectCloudFileImageAdapter();
        gridView.setAdapter(mAdapter);
        mAdapter.addAll(cloudFiles);
        // This screen shows no folder breadcrumbs.
        actionLayout.setVisibility(View.GONE);
        setRightLogo(R.drawable.icon_delete_white);
        getRightLogo().setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view == sureSelect) {
            // Copied into an ArrayList because Bundle.putSerializable needs a Serializable value
            // and the declared List type is not one.
            List<CloudFile> selectCloudFile = mAdapter.getDatas();
            ArrayList<CloudFile> arrayList = new ArrayList<>();
            arrayList.addAll(selectCloudFile);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectImage", arrayList);
            finishForResult(bundle);
        } else if (view == getRightLogo()) {
            finish();
        }
    }

    @Override
    public String getTitle(Context context) {
        return "已选图片";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }


    /**
     * Draws each picked file as an image cell with a red delete mark in place of the check, and
     * hides the pick number.
     */
    public class SelectCloudFileImageAdapter extends EXBaseAdapter<CloudFile> {

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                ClassSelectImageSelectFragment.SelectCloudFileImageAdapter.ViewHolder viewHolder = new ClassSelectImageSelectFragment.SelectCloudFileImageAdapter.ViewHolder();
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_cloud_file_item_layout, null);
                viewHolder.checkLayout = convertView.findViewById(R.id.checkLayout);
                viewHolder.cloudFileName = convertView.findViewById(R.id.cloudFileName);
                viewHolder.fileLayout = convertView.findViewById(R.id.fileLayout);
                viewHolder.imageLayout = convertView.findViewById(R.id.imageLayout);
                viewHolder.imagePhoto = convertView.findViewById(R.id.imagePhoto);
                viewHolder.checkImage = convertView.findViewById(R.id.checkImage);
                viewHolder.ImageName = convertView.findViewById(R.id.ImageName);
                viewHolder.num = convertView.findViewById(R.id.num);
                convertView.setTag(viewHolder);
            }
            ClassSelectImageSelectFragment.SelectCloudFileImageAdapter.ViewHolder holder = (ClassSelectImageSelectFragment.SelectCloudFileImageAdapter.ViewHolder) convertView.getTag();
            final CloudFile item = getItem(i);
            if (item != null) {

                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.fileLayout.setVisibility(View.GONE);
                // A thumbnail and a preview tap are set only for paths that App.isImageType
                // accepts; the preview gets every image path still listed and starts at the tapped
                // one.
                if (item.getPath() != null && App.isImageType(item.getPath())) {
                    ExUploadImageUtils.getInstance(getActivity()).display(item.getPath(), holder.imagePhoto);
                    holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int i = 0; i < getDatas().size(); i++) {
                                if (getDatas().get(i).getFileType() == 0 && App.isImageType(getDatas().get(i).getPath())) {
                                    arrayList.add(getDatas().get(i).getPath());
                                }
                            }
                            startFragment(new NotesPhotoFragment(arrayList, item.getPath()));
                        }
                    });
                }
                if (item.getName() != null) {
                    holder.ImageName.setText(item.getName());
                }

                holder.num.setVisibility(View.GONE);
                holder.checkImage.setImageResource(R.drawable.icon_delete_red_white);

                // Delete removes the item from this adapter and redraws; confirm then returns
                // whatever remains.
                holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        remove(item);
                        SelectCloudFileImageAdapter.this.notifyDataSetChanged();

                    }
                });

            }
            return convertView;
        }

        /**
         * Holds the cell's child views as the convertView tag; the folder views are looked up but
         * not used on this screen.
         */
        public class ViewHolder {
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

}
