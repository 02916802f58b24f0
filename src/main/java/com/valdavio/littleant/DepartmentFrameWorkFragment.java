/*
 * Lets the user pick departments from an organization tree loaded from the server. init fetches
 * the root, parseData flattens its descendants into allStructure on a background thread, and
 * initViews adds one DepartmentView row for each entry. Clicks update the shared mChecked map, and
 * notifyData then syncs every checkbox to it. In TYPE_ALL several departments may be checked, but
 * only one for each parent and level. In TYPE_SUPER at most one is checked. The complete button
 * either hands the ids and names to onSetFinish, or saves them on the server first.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.DepartmentView;
import com.lm.artifex.mupdfdemo.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构设置
 */
public class DepartmentFrameWorkFragment extends BaseFragment implements View.OnClickListener {

    /**
     * TYPE_ALL allows several checked departments whose result goes back through onSetFinish.
     * TYPE_SUPER allows a single parent department, which is sent to the server.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_SUPER = 2;


    private int type = 0;

    private TextView tv_name;
    private CheckBox ck_root;
    private LinearLayout ll_department;

    /**
     * Holds the flattened tree in depth-first order, so each node is followed by its descendants.
     * It is filled by parseData and parseChildren, and initViews adds one row for each entry in
     * that order.
     */
    private ArrayList<Structure> allStructure = new ArrayList<>();


    /**
     * Holds departments that are already chosen; they are pre-checked only in TYPE_ALL. It may be
     * replaced with null through the setter, and initViews checks for that.
     */
    private ArrayList<Structure> existStructure = new ArrayList<>();

    /**
     * Checked departments keyed by id. Insertion order is kept, so parseId and parseName list them
     * in the order they were checked. In TYPE_SUPER this map holds at most one entry.
     */
    private LinkedHashMap<Long, Structure> mChecked = new LinkedHashMap<>();
    private Users user = App.getInstance(getActivity()).getLoginUsers();
    /**
     * Passed as the second id argument to updateStructureParent in changeSuperStructure.
     */
    private String structureId;

    /**
     * Depth counter shared by parseData and the recursive parseChildren; it is reset to 0 for each
     * top-level child.
     */
    private int lever;
    private String memberId;
    /**
     * When true, the complete button saves through setMultiStructure instead of calling complete.
     */
    private boolean isEdit;

    /**
     * Used for the local flow; isEdit stays false and memberId stays null.
     */
    public DepartmentFrameWorkFragment(int type, String structureId) {
        this.type = type;
        this.structureId = structureId;
    }

    /**
     * memberId is sent to updateMemberStructures when isEdit is true.
     */
    public DepartmentFrameWorkFragment(int type,boolean isEdit, String structureId,String memberId) {
        this.type = type;
        this.structureId = structureId;
        this.memberId=memberId;
        this.isEdit=isEdit;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.department_framwork_layout, container, false);
        ll_department = (LinearLayout) view.findViewById(R.id.ll_department);

        ck_root = (CheckBox) view.findViewById(R.id.ck_root);
        tv_name = (TextView) view.findViewById(R.id.tv_name);

        // The root checkbox carries the root Structure as its tag only after init's response, so
        // clicks before that change nothing.
        ck_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = ck_root.getTag();
                if (tag instanceof Structure) {
                    // In TYPE_SUPER, checking the root makes it the only selection, and unchecking
                    // it clears everything.
                    if (type == TYPE_SUPER) {
                        if (ck_root.isChecked()) {
                            mChecked.clear();
                            mChecked.put(((Structure) tag).getId(), ((Structure) tag));
                        } else {
                            mChecked.clear();
                        }
                        notifyData();
                    }else  if(type==TYPE_ALL){

                        // In TYPE_ALL the root is toggled on its own. notifyData is not called
                        // because the checkbox already shows its new state, and singleChoice is
                        // not applied to the root.
                        if(ck_root.isChecked()){
                            mChecked.put(((Structure) tag).getId(), ((Structure) tag));
                        }else{
                            mChecked.remove(((Structure) tag).getId());
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The title depends on type; any other type value leaves the title unset.
        if (type == TYPE_ALL) {
            setTitle(getString(R.string.setup_department));
        } else if (type == TYPE_SUPER) {
            setTitle(getString(R.string.set_the_parent_department));
        }
        setRightText(getString(R.string.complete));
        getRightText().setOnClickListener(this);
        // Starts the tree fetch; the rows appear only after the background flattening finishes.
        init();
    }

    @Override
    public void onClick(View v) {
        // Each DepartmentView has its Structure as its tag; the cast below depends on that.
        if (v instanceof DepartmentView) {
            Structure structure = (Structure) v.getTag();
            if (type == TYPE_ALL) {
                // TYPE_ALL toggles the clicked department. A newly added one goes through
                // singleChoice, which drops any other checked department at its level under the
                // same parent.
                if (mChecked.containsKey(structure.getId())) {
                    mChecked.remove(structure.getId());
                } else {
                    mChecked.put(structure.getId(), structure);
                    Structure s2 = mChecked.get(structure.getId());
                    singleChoice(s2);
                }
            } else if (type == TYPE_SUPER) {
                // TYPE_SUPER keeps at most one entry. Clicking the checked department clears the
                // selection, and clicking another one replaces it.
                if (mChecked.containsKey(structure.getId())) {
                    mChecked.clear();
                } else {
                    mChecked.clear();
                    mChecked.put(structure.getId(), structure);
                }
            }
            // Refreshes all checkboxes from mChecked after every row click.
            notifyData();
        } else if (v == getRightText()) {

                //完成按钮 是否进行本地操作
                if(isEdit)
                {

                    // The edit path saves on the server right away and needs at least one checked
                    // department.
                    if(mChecked.size()!=0)
                    {
                           String newId= parseId();
                        setMultiStructure(newId);
                    }else
                    {
                        EXToastUtils.getInstance(getActivity()).show("请选择部门");
                    }

                }else
                {
                    // The local path hands back the checked ids and names, or for TYPE_SUPER
                    // sends the new parent to the server first.
                    complete();

                }




        }
    }


    /**
     * 第一次单选或者第二次单选的时候
     * 如果第二次单选发现父元素相同，相同级别存在就消除第一次选中
     * @param structure 被点击的structure
     */
    private void singleChoice(Structure structure) {



        // Example: if department 10 (level 2, parent 4) is checked and the user adds 11 (level 2,
        // parent 4), then 10 is removed and 11 stays. Entries at level 0 or with no parent object
        // are never removed.
        long id=structure.getId();
       int lever= structure.getLever();

        long parentId= structure.getParentId();

       Structure parent= structure.getParent();
        // With no parent object, a toast is shown and nothing is removed, but the clicked
        // department stays checked.
        if(parent!=null)
        {
            Log.d("kk","parentId:"+parentId+"||"+parent.getName()+"/name:"+structure.getName());
            // Removals are collected first and applied after the loop, because removing from
            // mChecked while iterating its entrySet would throw ConcurrentModificationException.
            ArrayList<Structure> removeStructures=new ArrayList<>();
            for (Map.Entry<Long, Structure> entries : mChecked.entrySet()) {
                Long key = entries.getKey();
                Structure value = entries.getValue();

                int lever1=value.getLever();
                Structure listParent=value.getParent();

                long parentId1= value.getParentId();
                if(listParent!=null)
                {
                    if (key != id && lever1 != 0) {
                        // 相同级别 相同父级存在
                        if (lever == lever1 && parentId1 == parentId) {
                            removeStructures.add(value);
                            continue;
                        }
                    }
                    Log.d("kk","listParentId:"+parentId1+"||"+listParent.getName()+"/name:"+value.getName());
                }
            }
            if (removeStructures.size() != 0) {

                for (int i = 0,size=removeStructures.size(); i < size; i++) {
                    Structure deleteStructure=removeStructures.get(i);
                    mChecked.remove(deleteStructure.getId());
                }


                // Runs only when something was removed; onClick calls notifyData again in any
                // case.
                notifyData();
            }

        }else{
            EXToastUtils.getInstance(getActivity()).show("parentNull");
        }

    }

    public void setExistStructure(ArrayList<Structure> existStructure) {
        this.existStructure = existStructure;
    }

    private void init() {
        // The request sends the login user's uid as a string together with the literal "-1".
        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Structure result = response.getResult();
                // The root's name is shown and the root is stored as ck_root's tag, where the root
                // click handler and notifyData read it. A root without children adds no rows.
                if (result != null) {
                    tv_name.setText(result.getName());
                    ck_root.setTag(result);
                    List<Structure> children = result.getChildren();
                    if (children != null && children.size() != 0) {
                        parseData(children);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissLoadingDialog();
                EXToastUtils.getInstance(getActivity()).show(volleyError.getMessage());
            }
        }, user.getColUid() + "", "-1");
    }

    /**
     * 解析数据
     *
     * @param result
     */
    private void parseData(final List<Structure> result) {

        // Flattening runs in doInBackground. initViews runs in onPostExecute, so rows are added
        // only after allStructure is complete.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                for (int i = 0, size = result.size(); i < size; i++) {
                    // Each top-level child starts at level 0 before its subtree is walked.
                    lever = 0;
                    Log.d("kk","i:"+i);
                    Structure structure = result.get(i);
                    structure.setLever(lever);
                    allStructure.add(structure);
                    parseChildren(structure);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                initViews();
            }
        }.execute();


    }


    /**
     * Appends the structure's descendants to allStructure depth-first and sets the level of each.
     */
    private void parseChildren(Structure structure) {

        List<Structure> childrens = structure.getChildren();
        // A leaf takes its level from the entry in allStructure whose id equals its parentId, plus
        // one. If no such entry is present, its level is left unchanged.
        if (childrens == null || childrens.size() == 0) {
            for (int i = 0, size = allStructure.size(); i < size; i++) {
                long parentId = structure.getParentId();
                Structure struct = allStructure.get(i);

                if (struct.getId() == parentId) {
                    structure.setLever(struct.getLever() + 1);
                }
            }
        } else {
            // The shared counter is raised before the children are labelled, so all children of
            // this node get the same value.
            lever++;
            for (int i = 0, size = childrens.size(); i < size; i++) {
                Structure children = childrens.get(i);
                Log.d("kk","children:name"+children.getName()+"lever:"+lever + "parent:" + structure.getName());
                children.setLever(lever);
                allStructure.add(children);
                // For each child, the parent node's own level is recomputed from its parent's
                // entry in allStructure, if that entry is present.
                for (int j = 0, jSize = allStructure.size(); j < jSize; j++) {
                    long parentId = structure.getParentId();
                    Structure struct = allStructure.get(j);

                    if (struct.getId() == parentId) {
                        structure.setLever(struct.getLever() + 1);
                    }
                }

                // Recursing right after adding the child places the child's whole subtree directly
                // after it in allStructure.
                parseChildren(children);
            }
        }

    }

    private void initViews() {
        // Stops if the fragment has lost its activity, or the activity is finished, by the time
        // the background work ends.
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity()))
            return;
        for (int i = 0, size = allStructure.size(); i < size; i++) {
            Structure structure = allStructure.get(i);
            // Each row gets the whole flattened list as well as its own Structure.
            DepartmentView departmentView = new DepartmentView(getActivity(), structure, allStructure);
            ll_department.addView(departmentView);
            departmentView.setOnClickListener(this);
        }
        // In TYPE_ALL the departments that are already chosen are pre-checked.
        if (type == TYPE_ALL) {
            if (existStructure != null) {
                for (int i = 0, size = existStructure.size(); i < size; i++) {
                    Structure structure = existStructure.get(i);
                    mChecked.put(structure.getId(), structure);
                }
                notifyData();
                // Levels are copied by id from the parsed tree onto the pre-checked objects.
                // mChecked holds these same objects, so singleChoice compares the right levels for
                // them.
                for (int i = 0, size = existStructure.size(); i < size; i++) {
                    Structure structure = existStructure.get(i);
                    long id = structure.getId();
                    for (int j = 0, len = allStructure.size(); j < len; j++) {
                        Structure existStru = allStructure.get(j);
                        long existId = existStru.getId();
                        if (id == existId) {
                            structure.setLever(existStru.getLever());
                        }
                    }
                }
            }
        }
    }

    /**
     * 通知数据
     */
    private void notifyData() {

        // Rows are matched to mChecked by the id of their Structure tag.
        for (int i = 0, count = ll_department.getChildCount(); i < count; i++) {
            View child = ll_department.getChildAt(i);
            Object tag = child.getTag();
            if (child instanceof DepartmentView && tag instanceof Structure) {
                boolean b = mChecked.containsKey(((Structure) tag).getId());
                ((DepartmentView) child).setCheck(b);
            }
        }
        // The root checkbox is synced too, but only after the root Structure has been stored as
        // its tag.
        Object tag = ck_root.getTag();
        if (tag instanceof Structure) {
            long l = ((Structure) tag).getId();
            ck_root.setChecked(mChecked.containsKey(l));
        }
    }

    /**
     * Local completion: TYPE_SUPER sends the new parent to the server, and TYPE_ALL closes the
     * fragment and reports the checked ids and names.
     */
    private void complete() {
        String newId = "";
        // 返回
        if (mChecked.size() != 0) {
            newId = parseId();
            // newId is empty only when type is neither TYPE_ALL nor TYPE_SUPER; in that case
            // nothing happens.
            if (!"".equals(newId)) {
                if (type == TYPE_SUPER) {
                    changeSuperStructure(newId);
                } else if (type == TYPE_ALL) {
                    // The fragment is finished first, and then onSetFinish receives the
                    // comma-joined ids and the space-joined names.
                    finish();
                    String names=parseName();
                    onSetFinish(newId,names);
                }
            }
        } else {
            EXToastUtils.getInstance(getActivity()).show("请选择部门");
        }
    }

    /**
     * TYPE_SUPER has a single key, so the result is that id, for example "7". TYPE_ALL joins ids
     * in insertion order, so checking 3 then 7 gives "3,7".
     */
    private String parseId() {
        String newId = "";
        StringBuffer stringBuffer = new StringBuffer();
        if (type == TYPE_SUPER) {

            for (Map.Entry<Long, Structure> entries : mChecked.entrySet()) {
                Long key = entries.getKey();
                stringBuffer.append(key);
            }
            newId = stringBuffer.toString();
        } else if (type == TYPE_ALL) {
            for (Map.Entry<Long, Structure> entries : mChecked.entrySet()) {
                Long key = entries.getKey();
                stringBuffer.append(key + ",");
            }
            // Removes the trailing comma. charAt does not fail here because callers reach this
            // only with a non-empty mChecked.
            if (',' == stringBuffer.charAt(stringBuffer.length() - 1)) {
                stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            newId = stringBuffer.toString();
        }
        return newId;
    }

    /**
     * Joins names with single spaces in insertion order; for example, "Sales" and "HR" give "Sales
     * HR".
     */
    private String parseName() {
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<Long, Structure> entries : mChecked.entrySet()) {
            Structure value = entries.getValue();
            String name = value.getName();
            stringBuffer.append(name + " ");
        }
        // The length check keeps charAt from running on an empty buffer when mChecked is empty.
        if (stringBuffer.length() > 0 && ' ' == stringBuffer.charAt(stringBuffer.length() - 1)) {
            stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    private void changeSuperStructure(String newId) {
        // The login uid is converted to a string by concatenating it with "".
        String userId = "" + App.getInstance(getActivity()).getLoginUsers().getColUid();

        WebService.getInsance(getActivity()).updateStructureParent(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
            // On true, the parent is saved and the chosen name is returned to the caller; on
            // false, only a failure toast is shown.
            if (result) {
                EXToastUtils.getInstance(getActivity()).show("更改成功");
                Bundle bundle = new Bundle();
                String s = parseName();
                bundle.putString("name", s);
                bundle.putBoolean("isSuccess", true);
                // The returned bundle carries the selected name under "name" and true under
                // "isSuccess".
                finishForResult(bundle);
            } else {
                EXToastUtils.getInstance(getActivity()).show("更改失败");
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            super.onErrorResponse(volleyError);
            dismissLoadingDialog();
            EXToastUtils.getInstance(getActivity()).show(volleyError.getMessage());
        }
    }

    ,

    userId, structureId, newId);

}

    /**
     * The request sends the login uid, the comma-joined department ids and memberId, in that
     * order.
     */
    private void setMultiStructure(final String newId) {
        String userId = "" + App.getInstance(getActivity()).getLoginUsers().getColUid();
        WebService.getInsance(getActivity()).updateMemberStructures(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
                if (result) {
                    EXToastUtils.getInstance(getActivity()).show(getString(R.string.set_successfully));
                    // On success the order matches complete: finish first, then report the ids and
                    // names through onSetFinish.
                    finish();
                    String name=parseName();
                    onSetFinish(newId,name);
                } else {
                    EXToastUtils.getInstance(getActivity()).show(getString(R.string.set_to_fail));
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissLoadingDialog();
                EXToastUtils.getInstance(getActivity()).show(volleyError.getMessage());
            }
        }, userId, newId, memberId);
    }


    /**
     * Does nothing here. Callers override it to receive the comma-joined ids and the space-joined
     * names after a successful TYPE_ALL or edit completion.
     */
    public void onSetFinish(String structureIds,String structureNames){};

}
