/*
 * Lists the members of one structure, whose id comes from the constructor, lets the user tick
 * members, and sends the ticked ids to the server when the action-bar "sure" text is tapped. Ticks
 * live in mChecked, keyed by member id. Rows whose role is 1 are added to it while they are drawn,
 * so those members start ticked. Confirming runs addMembers, which rejects an empty selection,
 * joins the ids with commas through parseId and posts them. A true result closes the fragment with
 * isSuccess in the result bundle.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.StructureMember;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectStrcutureMemberFragment extends RequestFragment<StructureMember> implements AdapterView.OnItemClickListener {

    private ExSwipeRefreshLayout mPullToRefresh;
    private ListView mListView;
    /**
     * Read once when the fragment is built. It supplies the uid for both the member list request
     * and the update request.
     */
    private Users users = App.getInstance(getActivity()).getLoginUsers();
    private String structureId;
    private MyAdapter myAdapter;
    /**
     * Insertion order decides the order of the ids in the string sent to the server.
     */
    private LinkedHashMap<Long,StructureMember> mChecked = new LinkedHashMap<>();

    /**
     * A null id is accepted, but then onActivityPrepared skips the first request and the list
     * stays empty.
     */
    public SelectStrcutureMemberFragment(String id) {
        this.structureId = id;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homework_layout, container, false);
        mPullToRefresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefresh;
    }

    @Override
    protected void requestData(ObjectRequest<StructureMember, QXResponse<List<StructureMember>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getStrcutureMembers(request, users.getColUid() + "", structureId, pagination.getPageNo() + "");
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.department_head);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setRightText(getString(R.string.sure));
        // Only the right-side text triggers the update, through MyClickListener.
        getRightText().setOnClickListener(new MyClickListener());
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(this);
        if (structureId != null) {
            requestFirstData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StructureMember item = myAdapter.getItem(position);
        if (item != null) {
            if (mChecked.containsKey(item.getId())){
                // Role is reset to 0 before the member is removed, because getView re-adds any
                // role-1 member on the next redraw.
                item.setRole(0);
                mChecked.remove(item.getId());
            }else{
                mChecked.put(item.getId(), item);
            }
            myAdapter.notifyDataSetChanged();
        }
    }




    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == getRightText()) {
                addMembers();
            }
        }
    }

    /**
     * Joins the selected ids with commas and drops the trailing one. For example, ids 3 and 9
     * build "3,9," and return "3,9". An empty map would make charAt(-1) throw, so callers must
     * check first, as addMembers does.
     */
    private String parseId() {
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<Long,StructureMember> entries : mChecked.entrySet()) {
            Long key = entries.getKey();

            stringBuffer.append(key + ",");
        }
        if (',' == stringBuffer.charAt(stringBuffer.length() - 1)) {
            stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    private void addStrucureChargeMember(String ids) {
        // The loading dialog opens when the request starts and closes on both success and error.
        ObjectRequest<Boolean, QXResponse<Boolean>> objectRequest = new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // Only a true result counts as success. Success closes the fragment
                // with isSuccess=true, and a null or false result shows the failure toast.
                Boolean result = response.getResult();
                if (Boolean.TRUE.equals(result)) {
                    EXToastUtils.getInstance(getActivity()).show("设置成功");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuccess", true);
                    finishForResult(bundle);
                } else {
                    EXToastUtils.getInstance(getActivity()).show("设置失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                // On a network or server error, the Volley error message is shown as a toast.
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        };
        WebService.getInsance(getActivity()).addStrucureChargeMember(objectRequest, users.getColUid() + "", structureId, ids);
    }

    /**
     * Shows "请选择成员" when nothing is ticked. Otherwise it sends the joined ids, but only if the
     * string is not empty.
     */
    private void addMembers() {
        if (mChecked.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show("请选择成员");
        } else {
            String s = parseId();
            if (!"".equals(s)) {
                addStrucureChargeMember(s);
            }
        }

    }

    private static class ViewHolder {
        CircleImageView image;
        TextView tv_name;
        CheckBox checkBox;
    }

    /**
     * Draws each member's name, avatar and tick. Drawing also seeds mChecked with members who
     * already have role 1.
     */
    private class MyAdapter extends EXBaseAdapter<StructureMember> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.structure_select_item_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                viewHolder.image = (CircleImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            StructureMember item = getItem(position);
            viewHolder.tv_name.setText(item.getUser().getName());
            // Glide loads the avatar URL into the round image view asynchronously.
            Glide.with(SelectStrcutureMemberFragment.this.getActivity()).load(item.getUser().getAvatar()).into(viewHolder.image);
            // A member already holding role 1 is added to the selection the first time its row is
            // drawn. The containsKey check keeps the entry that is already there.
            if (item.getRole() == 1) {
                if (!mChecked.containsKey(item.getId())){
                    mChecked.put(item.getId(), item);
                }

            }
            // The checkbox follows mChecked on every bind, so a recycled view shows the right
            // state.
            if (mChecked.containsKey(item.getId())) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }
}
