/*
 * Searches for teachers by keyword within the school of a given Structure and shows the paged
 * results in a list that has a search box as its header. Tapping the search button reads the
 * trimmed input into searchContent, clears the list, sets isSearch and starts a new request.
 * requestData, called with a request and a Pagination, turns searchContent into a JSON query and
 * resets the page when isSearch is set. Tapping a result opens EditMemberFragment to add that
 * teacher, and a reported success is passed back to this screen's caller on back().
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.PBTeacher;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.keyboard.utils.Utils;
import com.utils.ExUploadImageUtils;

import java.util.List;

/**
 * 搜索老师Fragment
 *
 */
public class FindMemberFragment extends RequestFragment<JSONObject> implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    private LinearLayout ll_search;
    private EditText et_search;
    private TextView tv_search;
    private MyAdapter myAdapter;
    private InputMethodManager imm;
    private String searchContent;
    /**
     * Supplies the schoolId for every query and is handed on to EditMemberFragment, so it must not
     * be null.
     */
    private Structure structure;
    /**
     * Read once when the fragment object is created; its uid is sent with every search request.
     */
    private Users users = App.getInstance(getActivity()).getLoginUsers();
    /**
     * Set once EditMemberFragment reports a successful add; back() then returns an isRefresh
     * result instead of simply finishing.
     */
    private boolean isRefresh = false;
    private ExSwipeRefreshLayout mPullToRefresh;
    /**
     * A one-shot flag: requestData consumes it and clears it, so only the first request after a
     * search restarts at page 1.
     */
    boolean isSearch = false;

    public FindMemberFragment(Structure structure) {
        this.structure = structure;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The search views live in a separate header layout added to the list, which offsets item
        // positions by the header count (see onItemClick).
        View root = inflater.inflate(R.layout.find_members_layout, container, false);
        mPullToRefresh = (ExSwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        mListView =  (ListView) root.findViewById(R.id.list_view);
        View headerView = inflater.inflate(R.layout.find_user_header_layout,null);
        ll_search = (LinearLayout) headerView.findViewById(R.id.ll_search);
        et_search = (EditText) headerView.findViewById(R.id.et_search);
        tv_search = (TextView) headerView.findViewById(R.id.tv_search);
        mListView.addHeaderView(headerView);
        ll_search.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        return root;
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
    protected void requestData(ObjectRequest<JSONObject, QXResponse<List<JSONObject>>> request,
                               Pagination pagination) {
        // Without this reset, a new search would continue from the old paging. For example, after
        // page 3 of results for "li" has loaded, searching "wang" sends page 1, not page 4.
        if(isSearch){
            pagination.setPageNo(1);
            if(hasFooterView()){
                mFooter.setVisibility(View.GONE);
            }
            isSearch = false;
        }
        // The uid and page number are turned into strings by appending an empty string.
        WebService.getInsance(getActivity()).searchStructureUsers(request,users.getColUid() + "",
                getSearchJsonString(), pagination.getPageNo() + "");
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        et_search.requestFocus();
        // Swipe-to-refresh is turned off, so the pull gesture starts no request.
        mPullToRefresh.setCanRefresh(false);
        mPullToRefresh.setEnabled(false);
        mPullToRefresh.setFocusable(false);
        // The soft keyboard is opened from a runnable posted with a 100 ms delay rather than
        // directly while the fragment is being prepared.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(FindMemberFragment.this.et_search);
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is closed on every click first, so tapping the search row closes and then
        // reopens it, while tapping the search button leaves it closed.
        Utils.closeSoftKeyboard(et_search);
        if (view == ll_search) {
            showKeyboard();
        } else if (view == tv_search) {
            search();//单击以后搜索
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions count the header view. With one header, a tap at position 1 reads adapter
        // item 0.
        int headerViewCount = mListView.getHeaderViewsCount();
        JSONObject item = myAdapter.getItem(position - headerViewCount);
        if (item != null) {
            PBTeacher teacher = item.getObject("teacher",
                    PBTeacher.class);
            // Rows without a teacher or user cannot be added, so the tap is ignored.
            if (teacher == null || teacher.getUser() == null) {
                return;
            }
            long uid = teacher.getUser().getColUid();
            startFragment(new EditMemberFragment(EditMemberFragment.TYPE_ADD, structure, uid
                    + "", teacher.getUser()) {
                // The anonymous subclass captures the child's result. A true isAdd marks this
                // screen for refresh, and it relies on the child passing a non-null Bundle.
                @Override
                protected void finishForResult(Bundle data) {
                    super.finishForResult(data);
                    boolean isAdd = data.getBoolean("isAdd", false);//判断是否添加老师成功
                    if (isAdd) {
                        FindMemberFragment.this.isRefresh = true;
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showKeyboard() {
        // The InputMethodManager is fetched lazily and shared with HideInputSoftKeyBoard, so
        // whichever method runs first caches it.
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void HideInputSoftKeyBoard() {
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(this.et_search.getWindowToken(), 0);
    }

    @Override
    public boolean back() {
        // The keyboard is hidden before leaving. Returning true reports the back press as handled
        // in both branches.
        HideInputSoftKeyBoard();
        if (isRefresh) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRefresh", true);
            finishForResult(bundle);
        } else {
            finish();
        }
        return true;
    }

    private void search() {
        // The flag is set only for a non-empty search, so that search's request restarts at page
        // 1.
        // Input is trimmed, so whitespace-only text counts as empty and only shows the toast.
        String content = et_search.getText().toString().trim();
        if (!TextUtil.isEmpty(content)) {
            searchContent = content;
            myAdapter.clear();//进行search要先清空
            isSearch = true;
            requestFirstData();
        } else {
            EXToastUtils.getInstance(getActivity()).show("请输入老师id或名字");
        }
    }

    private String getSearchJsonString() {
        // Builds the query body from the current searchContent and school. For input "li" it gives
        // an object with keywords "li", the structure's schoolId, and userType "TEAC".
        JSONObject item = new JSONObject();
        item.put("keywords", searchContent);
        item.put("schoolId", structure.getSchoolId());
        item.put("userType", "TEAC");
        return item.toJSONString();
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.Add_staff);
    }

    @Override
    protected String onCreateEmptyMessage() {
        return ResUtils.getString(R.string.no_data);
    }

    /**
     * List adapter for the search results. Each row is a JSON object whose "teacher" field maps to
     * PBTeacher and whose "clazzes" field holds a PBClazz array.
     */
    private class MyAdapter extends EXBaseAdapter<JSONObject> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Uses the view-holder pattern: a new row is inflated and its child views are cached
            // in a Holder tag, while a recycled row reuses the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.search_item, parent, false);
                holder = new Holder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.tv_clazz = (TextView) convertView.findViewById(R.id.tv_class);
                holder.image = (CircleImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            JSONObject item = getItem(position);
            PBTeacher teacher = item.getObject("teacher",
                    PBTeacher.class);

            // Only the grade name of the first class is shown. When there are no classes, the
            // class text is cleared.
            final List<PBClazz> pbClazzes = JSON.parseArray(
                    item.getString("clazzes"), PBClazz.class);
            if (teacher != null) {
                if (teacher.getUser() != null) {
                    holder.tv_name.setText(teacher.getUser().getName());
                    ExUploadImageUtils.getInstance(FindMemberFragment.this.getActivity()).display(teacher.getUser().getAvatar(),
                            holder.image);
                }

                // The subject is cleared when there is no course, so a recycled row does not show
                // the previous teacher's subject.
                if (teacher.getCourse() != null) {
                    holder.tv_subject.setText(teacher.getCourse().getName());
                } else {
                    holder.tv_subject.setText("");
                }
                if (teacher.getUser() != null) {
                    // Loads the avatar again with header_default as the placeholder image.
                    ExUploadImageUtils.getInstance(parent.getContext()).
                            display(teacher.getUser().getAvatar(), holder.image, R.drawable.header_default);
                }
            }

            if (pbClazzes != null && pbClazzes.size() != 0) {
                holder.tv_clazz.setText(pbClazzes.get(0).getGrade().getName());
            } else {
                holder.tv_clazz.setText("");
            }

            return convertView;
        }
    }

    /**
     * Caches the four child views of a search_item row so recycled rows skip the lookups by id.
     */
    static class Holder {
        public TextView tv_name;
        public TextView tv_subject;
        public TextView tv_clazz;
        public CircleImageView image;
    }
}
