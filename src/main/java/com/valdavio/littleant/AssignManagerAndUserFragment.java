/*
 * Lists the users who hold a permission on a cloud file and lets the owner add or remove them, as
 * managers or as users depending on the constructor flag. RequestFragment drives paging and
 * refresh through requestData, which fills CloudListAdapter. A remove mode, toggled from the
 * action bar, shows checkboxes, keeps checked entries in mCheckMaps, and turns the list header
 * from an add button into a select-all toggle. Deleting sends the checked ids and reloads the
 * list. The texts of rightText and addText serve as the mode state, so onClick compares them to
 * decide what a tap means.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignManagerAndUserFragment extends RequestFragment<CloudFilePermission> implements AdapterView.OnItemClickListener {

    /**
     * Chooses the permission level that is queried and granted, as well as the title and the
     * wording of the add dialog.
     */
    private boolean isManager;
    private CloudFile cloudFile;

    public AssignManagerAndUserFragment(CloudFile cloudFile, boolean isManager) {
        this.cloudFile = cloudFile;
        this.isManager = isManager;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return isManager ? ResUtils.getString(R.string.Distribution_Manager) : ResUtils.getString(R.string.Distribution_user);
    }

    private CloudListAdapter cloudListAdapter;
    protected ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private LinearLayout deleteLayout;
    private TextView deleteText;

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_assign_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.deleteLayout);
        deleteText = (TextView) rootView.findViewById(R.id.deleteText);
        mListView.setOnItemClickListener(this);
        deleteText.setOnClickListener(this);
        View headerView = inflater.inflate(R.layout.assign_user_header_layout, null);
        addImage = (ImageView) headerView.findViewById(R.id.addImage);
        addText = (TextView) headerView.findViewById(R.id.addText);
        checkbox = (CheckBox) headerView.findViewById(R.id.checkbox);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.headerLayout);
        // The header takes list position 0 and shifts every data row by one, so onItemClick reads
        // items through the list's own adapter rather than cloudListAdapter.
        mListView.addHeaderView(headerView);
        headerLayout.setOnClickListener(this);
        // The header checkbox is neither focusable nor clickable, so a tap on it reaches
        // headerLayout's listener instead.
        checkbox.setFocusable(false);
        checkbox.setClickable(false);
        return rootView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        cloudListAdapter = new CloudListAdapter();
        mListView.setAdapter(cloudListAdapter);
        // rightText must be assigned before the first click, because onClick identifies the
        // action-bar button by comparing against this reference.
        rightText = getRightText();
        setRightText("移除");
        rightText.setOnClickListener(this);
        requestFirstData();
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    protected void requestData(ObjectRequest<CloudFilePermission, QXResponse<List<CloudFilePermission>>> request, Pagination pagination) {
        // Managers are looked up with assigns_user and users with use_all; the add dialog grants
        // with the same mapping, so the list shows what was granted.
        WebService.getInsance(getActivity()).getCloudFilePermissionByIdAndPermission(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", cloudFile.getId() + "", isManager ? CloudFilePermission.assigns_user + "" : CloudFilePermission.use_all + "");
    }

    private class CloudListAdapter extends EXBaseAdapter<CloudFilePermission> {
        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and each pass
            // rebinds every field so a reused row keeps nothing from its previous item.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.assign_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            CloudFilePermission cloudFilePermission = getItem(position);
            if (cloudFilePermission != null) {
                if (isRemove) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                }
                // A focusable checkbox inside a row would take the touch and stop onItemClick from
                // firing, so it is kept unfocusable.
                holder.checkbox.setFocusable(false);
                // Checked state comes from mCheckMaps by permission id, not from the view, so it
                // survives recycling and notifyDataSetChanged.
                holder.checkbox.setChecked(mCheckMaps.containsKey(cloudFilePermission.getId()));
                holder.title.setText(cloudFilePermission.getUser().getName());
                // Only entries holding assigns_managers are labelled as the creator; all others
                // show an empty state.
                if (cloudFilePermission.getPermission() == CloudFilePermission.assigns_managers) {
                    holder.state.setText("创建者");
                } else {
                    holder.state.setText("");
                }
                ExUploadImageUtils.getInstance(getActivity()).display(cloudFilePermission.getUser().getAvatar(), holder.image);

            }
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private ImageView image;
            private CheckBox checkbox;
            private TextView state;
        }
    }

    private boolean isRemove;
    /**
     * Maps permission id to entry for each row checked in remove mode. It is cleared whenever
     * remove mode ends or everything is deselected.
     */
    protected Map<Long, CloudFilePermission> mCheckMaps = new HashMap<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the header yields null here because the header was added without data, so the
        // header is left to its own click listener.
        CloudFilePermission item = (CloudFilePermission) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }

        // Outside remove mode a row tap does nothing. Inside it, the tap toggles the entry; for
        // example, checking two of five loaded rows shows 删除2/5.
        if (isRemove) {
            if (mCheckMaps.containsKey(item.getId())) {
                mCheckMaps.remove(item.getId());
            } else {
                mCheckMaps.put(item.getId(), item);
            }
            cloudListAdapter.notifyDataSetChanged();
            deleteText.setText("删除" + mCheckMaps.size() + "/" + cloudListAdapter.getDatas().size());

        }
    }

    private CheckBox checkbox;
    private TextView addText;
    private ImageView addImage;
    private TextView rightText;
    private LinearLayout headerLayout;

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // rightText toggles between 移除, which enters remove mode, and 取消, which leaves it.
        // Entering is refused with a toast when no entries are loaded.
        if (v == rightText) {
            if (rightText.getText().toString().equals("移除")) {
                if (cloudListAdapter != null && cloudListAdapter.getDatas().size() == 0) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.no_more));
                } else {
                    isRemove = true;
                    rightText.setText("取消");
                    deleteLayout.setVisibility(View.VISIBLE);
                    // The counter starts at zero out of the loaded count, the header switches to
                    // select-all, and the add icon is hidden.
                    deleteText.setText("删除0/" + cloudListAdapter.getDatas().size());
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(false);
                    addImage.setVisibility(View.GONE);
                    addText.setText("全选");
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                    deleteLayout.startAnimation(animation);
                    cloudListAdapter.notifyDataSetChanged();
                }
            } else if (rightText.getText().toString().equals("取消")) {
                isRemove = false;
                rightText.setText("移除");
                checkbox.setVisibility(View.GONE);
                addImage.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                addText.setText("添加");
                mCheckMaps.clear();
                cloudListAdapter.notifyDataSetChanged();
            }
        } else if (v == deleteText) {
            // Deleting with nothing checked only shows a toast and sends no request.
            if (mCheckMaps.size() == 0) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.you_have_no_choice));
            } else {
                String ids = "";
                // Ids are joined with commas and the trailing comma is dropped, so checked ids 5
                // and 9 become 5,9 or 9,5, because HashMap iteration order is not fixed.
                for (Map.Entry<Long, CloudFilePermission> entrys : mCheckMaps.entrySet()) {
                    ids = ids + String.valueOf(entrys.getKey()) + ",";
                }
                if (ids.endsWith(",")) {
                    ids = ids.substring(0, ids.lastIndexOf(","));
                }
                WebService.getInsance(getActivity()).removeCloudFilePermissions(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        // The loading dialog shown in onRequestStart is dismissed on both success
                        // and error.
                        dismissLoadingDialog();
                        // On a false result only the loading dialog closes; the mode and selection
                        // stay as they were, so the user can retry.
                        if (response.getResult()) {
                            // The list is reloaded and remove mode is reset to the same state as
                            // tapping 取消.
                            autoRefreshData();
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.delete_success));
                            isRemove = false;
                            mCheckMaps.clear();
                            rightText.setText("移除");
                            checkbox.setVisibility(View.GONE);
                            addImage.setVisibility(View.VISIBLE);
                            deleteLayout.setVisibility(View.GONE);
                            addText.setText("添加");
                            cloudListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", ids);
            }
        } else if (v == headerLayout) {
            // The header's meaning follows addText: 全选 checks every loaded entry, 取消全选 clears
            // them, and 添加 opens the account dialog.
            if (addText.getText().toString().equals("全选")) {
                addText.setText("取消全选");
                checkbox.setChecked(true);
                // Only entries currently held by the adapter are selected, and the counter shows
                // that count against the same total.
                for (int i = 0; i < cloudListAdapter.getDatas().size(); i++) {
                    mCheckMaps.put(cloudListAdapter.getDatas().get(i).getId(), cloudListAdapter.getDatas().get(i));
                }
                cloudListAdapter.notifyDataSetChanged();
                deleteText.setText("删除" + mCheckMaps.size() + "/" + cloudListAdapter.getDatas().size());
            } else if (addText.getText().toString().equals("取消全选")) {
                addText.setText("全选");
                checkbox.setChecked(false);
                mCheckMaps.clear();
                cloudListAdapter.notifyDataSetChanged();
                deleteText.setText("删除" + mCheckMaps.size() + "/" + cloudListAdapter.getDatas().size());
            } else if (addText.getText().toString().equals("添加")) {
                final ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
                exDialogUtils.setMessage("请输入您要分配" + (isManager ? "管理员" : "使用者") + "的账号:");
                exDialogUtils.setEditDialogAndShow(true, 1, false);
                exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog alertDialog) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog alertDialog) {

                    }

                    @Override
                    public void onRightButtonClick(AlertDialog alertDialog, String editTextInfo) {

                    }

                    @Override
                    public void onLeftButtonClick(final AlertDialog alertDialog, final String editTextInfo) {
                        // The left button confirms. The entry is sent only if it contains te in
                        // any letter case; for example, abTE7 passes and abc does not. Otherwise a
                        // toast asks for an account and the dialog stays open.
                        if (editTextInfo.contains("TE") || editTextInfo.contains("tE") || editTextInfo.contains("Te") || editTextInfo.contains("te")) {
                            alertDialog.dismiss();
                            // Sends the current user's id, the file id, the typed account and the
                            // same permission value that requestData uses; on success the list
                            // reloads.
                            WebService.getInsance(getActivity()).assignPermission(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
                                public void onResponse(QXResponse<Boolean> response) {
                                    super.onResponse(response);
                                    dismissLoadingDialog();
                                    if (response.getResult()) {
                                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.success));
                                        autoRefreshData();
                                    }
                                }

                            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", cloudFile.getId() + "", editTextInfo, isManager ? CloudFilePermission.assigns_user + "" : CloudFilePermission.use_all + "");
                        } else {
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Please_enter_account));
                        }
                    }
                });
            }
        } else {
            // Clicks from any other view go to the parent's handling.
            super.onClick(v);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean back() {
        // In remove mode, back leaves the mode and returns true, so the press is consumed and the
        // screen stays open; otherwise the parent decides.
        if (isRemove) {
            isRemove = false;
            rightText.setText("移除");
            checkbox.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            mCheckMaps.clear();
            addText.setText("添加");
            cloudListAdapter.notifyDataSetChanged();
            return true;
        }

        return super.back();
    }


}
