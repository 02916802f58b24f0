/*
 * Hosts knowledge-point material lists as pager tabs and runs multi-select actions on them from a
 * menu icon on the right. onPagerPrepared builds a single tab for one user's materials when
 * isOnlyPerson is true. Otherwise it builds three tabs in order: a self tab, a tab filled by
 * getSchoolMaterials, and a tab using KnowledgeMaterialFragment's default query. Each click in the
 * self or other popup first copies the current tab's adapter into the shared adapter field, which
 * checkAll, cancelCheck, deledeId and refeshPage then act on. useMaterial gathers the checked ids,
 * names and paths from every tab and hands them to KnowledgeRecourseMoveFragment.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.adapter.KnowledgeMaterialAdapter;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.qrcodesacn.CaptureActivity;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeMaterialPagerFragment extends PagerFragment{

    private String pointId;
    private String Description;
    /**
     * Set from the current tab on each self or other popup click and null until the first such
     * click. The cleanup in useMaterial's move fragment runs only once this is non-null.
     */
    private KnowledgeMaterialAdapter adapter = null;
    /**
     * Rebuilt by deledeId and refeshPage; refeshPage fills it with the checked items it removes
     * from the list.
     */
    private List<Material> deleteMaterials;

    private KnowledgeMaterialSelfFragment selfMaterial;
    private KnowledgeMaterialFragment otherMaterial;
    private KnowledgeMaterialFragment schoolMaterial;

    /**
     * Only the three-argument constructor sets this. The single-tab layout, the title and the
     * ownership check in the menu all read it.
     */
    private Users users;
    /**
     * Stays false unless a Users object was given and its id equals the login user's id.
     */
    private boolean isSelf;

    public KnowledgeMaterialPagerFragment(String pointId, String Description) {
        this.pointId = pointId;
        this.Description = Description;
    }

    public KnowledgeMaterialPagerFragment(String pointId,  String Description, Users user) {
        this.pointId = pointId;
        this.Description = Description;
        this.users = user;
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        long loginUid = App.getInstance(getActivity()).getLoginUsers().getColUid();
        // Without a user, isSelf keeps its default of false.
        if(users != null){
            long userId = users.getColUid();
            isSelf = loginUid == userId ? true:false;
        }

        // The single-tab branch dereferences users, so when isOnlyPerson returns true the
        // three-argument constructor must have been used.
        if(isOnlyPerson()){
            // Passing the user's id makes the self tab list that user's materials instead of the
            // login user's.
            selfMaterial = new KnowledgeMaterialSelfFragment(pointId,Description,users.getColUid()+""){
                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.i_uploaded);
                }
            };
            addFragment(selfMaterial);
        }else {
            // This is tab index 0. The index checks in menuListener assume this order, with the
            // school tab at 1 and the other tab at 2.
            selfMaterial = new KnowledgeMaterialSelfFragment(pointId,Description){
                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.i_uploaded);
                }
            };
            addFragment(selfMaterial);
            schoolMaterial = new KnowledgeMaterialFragment(pointId,Description){
                @Override
                protected boolean hasActionBar() {
                    return false;
                }

                @Override
                protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
                    // Queries by the app's ident, the point id and the page number only; no other
                    // pagination field is passed.
                    WebService.getInsance(getActivity()).getSchoolMaterials(request,App.getInstance(getActivity()).getIdent(),pointId+"",pagination.getPageNo()+"");
                }


                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.school_teacher_upload);
                }
            };
            addFragment(schoolMaterial);
            // Keeps the inherited requestData, so this tab queries with the negated login user id.
            otherMaterial = new KnowledgeMaterialFragment(pointId,Description){
                @Override
                protected boolean hasActionBar() {
                    return false;
                }

                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.other_teachers_upload);
                }
            };
            addFragment(otherMaterial);
        }
        menuListener();
    }

    private void menuListener() {
        setRightLogo(R.drawable.icon_more);
        getRightLogo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first tab, the self popup shows when there is no single user to compare
                // or when that user is the login user. For another user's space, a "STUD" login
                // gets the note menu and any other user type gets the copy popup. Tabs 1 and 2
                // always get the copy popup.
                if(getCurrentItem() == 0){
                    String loginuser = App.getInstance(getActivity()).getLoginUsers().getColUtype();
                    long usrid = App.getInstance(getActivity()).getLoginUsers().getColUid();
                    if(isOnlyPerson() && users != null){
                        if(usrid == users.getColUid()){
                            showSelfDialog();
                        }else {
                            if(loginuser.equals("STUD")){
                                showNoteMenu();
                            }else{
                                showOtherDialog();
                            }
                        }
                    }else {
                        showSelfDialog();
                    }
                }else if(getCurrentItem() == 1){
                    showOtherDialog();
                }else if(getCurrentItem() == 2){
                    showOtherDialog();
                }
            }
        });
    }

    /**
     * Offers two actions: creating a note, or starting CaptureActivity with request code 0. Any
     * other item is consumed without any action.
     */
    private void showNoteMenu() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(),getRightLogo());
        menu.inflate(R.menu.menu_public);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.menu_create_notes){
                    showNoteDialog();
                }else if(menuItem.getItemId() == R.id.menu_sacn){
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Returns false, so the three-tab layout is used. Overriding it to return true switches to the
     * single-user layout, title and menu rules.
     */
    protected boolean isOnlyPerson(){
        return false;
    }

    private void showSelfDialog() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(),getRightLogo());
        menu.inflate(R.menu.menu_copy_person_space);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // KnowledgeMaterialSelfFragment does not extend KnowledgeMaterialFragment, so at
                // most one branch matches. If neither matches, the adapter from the previous click
                // stays in use.
                BaseFragment baseFragment = getCurrentFragment();
                if (baseFragment instanceof KnowledgeMaterialFragment) {
                    KnowledgeMaterialFragment f = (KnowledgeMaterialFragment) baseFragment;
                    adapter = f.getAdapter();
                } else if (baseFragment instanceof KnowledgeMaterialSelfFragment) {
                    KnowledgeMaterialSelfFragment f = (KnowledgeMaterialSelfFragment) baseFragment;
                    adapter = f.getAdapter();
                }
                if(menuItem.getItemId() == R.id.menu_select_all){
                    checkAll();
                }else if(menuItem.getItemId() == R.id.menu_cancel_select_all){
                    cancelCheck();
                }else if(menuItem.getItemId() == R.id.menu_delete){
                    // Deletion is refused on KnowledgeMaterialFragment tabs, so delete only runs
                    // for a KnowledgeMaterialSelfFragment tab.
                    if(getCurrentFragment() instanceof KnowledgeMaterialFragment){
                        ToastUtils.getInstance(App.getContext()).show("不能删除别人的哦~");
                    }else{
                        delete();
                    }
                }else if(menuItem.getItemId() == R.id.menu_use){
                    // Copies the checked items of every tab, not only those of the current one.
                    useMaterial();
                }
                return true;
            }
        });
        menu.show();
    }
    /**
     * Captures the adapter the same way showSelfDialog does, but this menu has no delete;
     * menu_save runs useMaterial just like menu_use in the self popup.
     */
    private void showOtherDialog() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(),getRightLogo());
        menu.inflate(R.menu.menu_copy_subjects);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                BaseFragment baseFragment = getCurrentFragment();
                if (baseFragment instanceof KnowledgeMaterialFragment) {
                    KnowledgeMaterialFragment f = (KnowledgeMaterialFragment) baseFragment;
                    adapter = f.getAdapter();
                } else if (baseFragment instanceof KnowledgeMaterialSelfFragment) {
                    KnowledgeMaterialSelfFragment f = (KnowledgeMaterialSelfFragment) baseFragment;
                    adapter = f.getAdapter();
                }
                if(menuItem.getItemId() == R.id.menu_select_all){
                    checkAll();
                }else if(menuItem.getItemId() == R.id.menu_cancel_select_all){
                    cancelCheck();
                }else if(menuItem.getItemId() == R.id.menu_save){
                    useMaterial();
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Toggles every unchecked item of the current page through the adapter, so items already
     * checked stay listed once.
     */
    private void checkAll() {
        List<Material> materials = adapter.getDatas();
        for (Material material : materials) {
            if (!material.isCheck()) {
                adapter.notifyChecked(material);
            }
        }
    }

    /**
     * Marks each item checked before passing it to notifyChecked, the call that checkAll uses on
     * unchecked items. This way every item reaches notifyChecked from the same starting state.
     */
    private void cancelCheck(){
        List<Material> materials = adapter.getDatas();
        for (Material material : materials) {
            material.setCheck(true);
            adapter.notifyChecked(material);
        }
    }

    private void useMaterial() {
        // Ids, names and paths are each gathered in the order self, other, school, so the three
        // joined strings follow the same tab order. A tab whose adapter has not been created yet
        // contributes nothing.
        List<String> checkedself = null;
        if(selfMaterial!=null && selfMaterial.getAdapter()!=null)
            checkedself = selfMaterial.getAdapter().getChecked();

        List<String> checkedother = null;
        if(otherMaterial !=null && otherMaterial.getAdapter()!=null)
            checkedother = otherMaterial.getAdapter().getChecked();

        List<String> checkedSchool = null;
        if(schoolMaterial !=null && schoolMaterial.getAdapter()!=null)
            checkedSchool = schoolMaterial.getAdapter().getChecked();

        List<String> allchecked = new ArrayList<>();
        if (checkedself != null) {
            allchecked.addAll(checkedself);
        }
        if (checkedother != null) {
            allchecked.addAll(checkedother);
        }
        if (checkedSchool != null) {
            allchecked.addAll(checkedSchool);
        }
        Log.d("xgw2", "____"+allchecked.size());
        // If nothing is checked across all tabs, this shows a toast and starts nothing.
        if (allchecked.size() == 0) {
            ToastUtils.getInstance(App.getContext()).show("请选择材料");
        }else {

            String names = parseNames();
            String paths = parsePaths();

            List<String> checked = allchecked;
            StringBuffer buffer = new StringBuffer();
            // Every id gets a trailing comma, so ids 3 and 5 become "3,5,". parseNames and
            // parsePaths use the same format.
            for (int i = 0; i < checked.size(); i++) {
                buffer.append(checked.get(i) + ",");
            }

            KnowledgeRecourseMoveFragment fragment = new KnowledgeRecourseMoveFragment(null, buffer.toString(),names,paths,0){
                @Override
                public void onDestroy() {//清除选中的数据
                    super.onDestroy();
                    // Whether the checks are cleared on leaving the move screen depends on the
                    // pager's adapter field, which is set by the popup click that led here. When
                    // it is set, the checks of all three tabs are cleared and redrawn.
                    if (KnowledgeMaterialPagerFragment.this.adapter != null) {
                        if (selfMaterial != null && selfMaterial.getAdapter() != null) {
                            selfMaterial.getAdapter().clearChecked();
                            selfMaterial.getAdapter().notifyDataSetChanged();
                        }
                        if (otherMaterial != null && otherMaterial.getAdapter() != null) {
                            otherMaterial.getAdapter().clearChecked();
                            otherMaterial.getAdapter().notifyDataSetChanged();
                        }
                        if(schoolMaterial != null && schoolMaterial.getAdapter() != null){
                            schoolMaterial.getAdapter().clearChecked();
                            schoolMaterial.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            };
            if(TextUtils.isEmpty(buffer.toString())){
                ToastUtils.getInstance(App.getContext()).show("请选择材料");
            }else {
                startFragment(fragment);
            }
        }
    }

    /**
     * Joins the checked names of the self, other and school tabs, each followed by a comma. With
     * nothing checked it returns "".
     */
    private String parseNames() {
        List<String> checkedselfName = null;
        if(selfMaterial !=null && selfMaterial.getAdapter()!=null)
            checkedselfName = selfMaterial.getAdapter().getCheckedName();

        List<String> checkedotherName = null;
        if(otherMaterial !=null && otherMaterial.getAdapter()!=null)
            checkedotherName = otherMaterial.getAdapter().getCheckedName();

        List<String> checkedSchoolName = null;
        if(schoolMaterial !=null && schoolMaterial.getAdapter()!=null)
            checkedSchoolName = schoolMaterial.getAdapter().getCheckedName();

        List<String> allcheckedName = new ArrayList<>();
        if (checkedselfName != null) {
            allcheckedName.addAll(checkedselfName);
        }
        if (checkedotherName != null) {
            allcheckedName.addAll(checkedotherName);
        }
        if (checkedSchoolName != null) {
            allcheckedName.addAll(checkedSchoolName);
        }
        StringBuffer allNames = new StringBuffer();
        for (int i = 0; i < allcheckedName.size(); i++) {
            allNames.append(allcheckedName.get(i)+",");
        }
        return allNames.toString();
    }

    /**
     * Joins the checked paths in the same way and order as parseNames.
     */
    private String parsePaths() {
        List<String> checkedselfName = null;
        if(selfMaterial !=null && selfMaterial.getAdapter()!=null)
            checkedselfName = selfMaterial.getAdapter().getCheckedPath();

        List<String> checkedotherName = null;
        if(otherMaterial !=null && otherMaterial.getAdapter()!=null)
            checkedotherName = otherMaterial.getAdapter().getCheckedPath();

        List<String> checkedSchoolName = null;
        if(schoolMaterial !=null && schoolMaterial.getAdapter()!=null)
            checkedSchoolName = schoolMaterial.getAdapter().getCheckedPath();

        List<String> allcheckedName = new ArrayList<>();
        if (checkedselfName != null) {
            allcheckedName.addAll(checkedselfName);
        }
        if (checkedotherName != null) {
            allcheckedName.addAll(checkedotherName);
        }
        if (checkedSchoolName != null) {
            allcheckedName.addAll(checkedSchoolName);
        }
        StringBuffer allNames = new StringBuffer();
        for (int i = 0; i < allcheckedName.size(); i++) {
            allNames.append(allcheckedName.get(i)+",");
        }
        return allNames.toString();
    }

    private void delete() {
        // deledeId is computed twice, once to test for an empty selection and once for the
        // request. Both calls read the adapter captured from the current tab.
        if(deledeId().equals("")){
            ToastUtils.getInstance(App.getContext()).show("请选择材料");
        }else {
            WebService.getInsance(App.getContext()).batchDeleteMaterial(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoadingDialog();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoadingDialog();
                    ToastUtils.getInstance(App.getContext()).show("连接失败");
                }

                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    dismissLoadingDialog();
                    System.out.println("我的资源:" + String.valueOf(response.getResult()));
                    // Checked items are removed locally only on a true result. A false result or a
                    // connection error leaves the list and its checks as they were.
                    if(response.getResult()){
                        ToastUtils.getInstance(App.getContext()).show("删除成功");
                        refeshPage();
                    }else {
                        ToastUtils.getInstance(App.getContext()).show("删除失败");
                    }
                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid()+"", deledeId());
        }
    }

    /**
     * Joins the adapter's checked ids with no trailing comma: ["7"] gives "7", ["7","9"] gives
     * "7,9", and no checked ids give "".
     */
    private String deledeId() {
        String ID = "";
        List<String> checked = adapter.getChecked();
        if (checked.size() == 1) {
            ID = checked.get(0).toString();
        } else {
            deleteMaterials = new ArrayList<>();
            for (int i = 0; i < checked.size(); i++) {
                if (i == 0) {
                    ID += checked.get(i);
                } else {
                    ID += "," + checked.get(i);
                }
            }
        }
        return ID;
    }

    /**
     * Collects the checked items first and removes them in a second loop, so the list is never
     * changed during the for-each over it. The items are removed from the list that getDatas
     * returns, and then notifyDataSetChanged redraws the grid.
     */
    private void refeshPage() {
        deleteMaterials = new ArrayList<>();
        List<Material> materials = adapter.getDatas();
        for (Material material : materials) {
            if (material.isCheck()) {
                deleteMaterials.add(material);
            }
        }
        List<Material> datas = adapter.getDatas();
        if (deleteMaterials.size() > 0) {
            for (Material material : deleteMaterials) {
                datas.remove(material);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasActionBar(){
        return true;
    }

    @Override
    protected boolean hasIndicator() {
        return true;
    }

    @Override
    public void setTitle(String title) {
        // The title passed in is ignored. The single-user layout shows either the own-resources
        // string or the user's name followed by resource strings; otherwise the title is the point
        // description with a fixed suffix.
        if(isOnlyPerson()){
            if(isSelf){
                super.setTitle(ResUtils.getString(R.string.my_resources));
            }else{
                // This needs users to be non-null, which only the three-argument constructor
                // provides.
                super.setTitle(users.getUserName()+ResUtils.getString(R.string.de)+ResUtils.getString(R.string.resources));
            }
        }else {
            super.setTitle(Description +" 知识点的材料");
        }
    }
}
