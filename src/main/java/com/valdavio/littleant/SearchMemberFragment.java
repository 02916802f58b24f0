/*
 * Searches the teachers of one school structure by id or name and lists the matches below a search
 * header. A tap on the search text trims the input, clears the list and asks the base request
 * fragment for page one. requestData then sends the login user's uid, a JSON filter built from the
 * structure and the keywords, and the page number. Tapping a result opens an edit screen when
 * isCanModify is set, and the teacher's own space otherwise. A successful add in that edit screen
 * sets isRefresh, which back() hands to the caller in its result bundle.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.bumptech.glide.Glide;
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

public class SearchMemberFragment extends RequestFragment<JSONObject> implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Login user, read when the fragment is built; its colUid is sent with every search request.
     */
    private Users users = App.getInstance(getActivity()).getLoginUsers();
    private LinearLayout ll_search;
    private EditText et_search;
    private TextView tv_search;
    private ListView mListView;
    private ExSwipeRefreshLayout mPullToRefresh;
    private MyAdapter myAdapter;
    /**
     * Set only when the edit screen reports isAdd, and read by back() to decide whether the caller
     * gets an isRefresh result.
     */
    private boolean isRefresh = false;
    /**
     * Last non-empty trimmed keyword; getSearchJsonString reads it, so later pages reuse the same
     * search.
     */
    private String searchContent;
    boolean isSearch = false;
    private InputMethodManager imm;

    /**
     * Supplies schoolId and id for the search filter and is passed on to the edit screen.
     */
    private Structure structure;
    /**
     * Chooses what a tap on a result opens: the edit screen when true, the member's own space when
     * false.
     */
    private boolean isCanModify;

    public SearchMemberFragment(Structure structure, boolean isCanModify) {
        this.structure = structure;
        this.isCanModify = isCanModify;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.find_members_layout, container, false);
        mPullToRefresh = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) view.findViewById(R.id.list_view);
        // The search box lives in a list header, so it scrolls with the results and shifts every
        // item position by one.
        View headView = inflater.inflate(R.layout.find_user_header_layout, null);
        ll_search = (LinearLayout) headView.findViewById(R.id.ll_search);
        et_search = (EditText) headView.findViewById(R.id.et_search);
        tv_search = (TextView) headView.findViewById(R.id.tv_search);
        mListView.addHeaderView(headView);
        ll_search.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        return view;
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
    protected void requestData(ObjectRequest<JSONObject, QXResponse<List<JSONObject>>> request, Pagination pagination) {
        // Uid and page number are sent as decimal strings, e.g. uid 42 on page 2 becomes "42" and
        // "2".
        WebService.getInsance(getActivity()).searchStructureUsers(request, users.getColUid() + "", getSearchJsonString(), pagination.getPageNo() + "");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);

        et_search.requestFocus();

        // Pull-to-refresh is turned off, so the list is filled by search() rather than by a swipe.
        mPullToRefresh.setCanRefresh(false);
        mPullToRefresh.setEnabled(false);
        mPullToRefresh.setFocusable(false);
        // The keyboard is opened in a post delayed by 100 ms after focus is requested, not in the
        // same pass.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(et_search);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // Only the search text starts a search, and the keyboard closes before the request goes
        // out.
        if (v == tv_search) {
            Utils.closeSoftKeyboard(et_search);
            search();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item positions include the header row, so the header count is subtracted: with one
        // header, position 1 maps to adapter index 0.
        int headerViewsCount = mListView.getHeaderViewsCount();
        JSONObject item = myAdapter.getItem(position - headerViewsCount);
        if (item != null) {
            PBTeacher teacher = item.getObject("teacher", PBTeacher.class);
            // Rows whose teacher or user is missing do nothing when tapped.
            if (teacher != null && teacher.getUser() != null) {
                long colUid = teacher.getUser().getColUid();
                if (isCanModify) {
                    // The anonymous subclass catches the edit screen's result; only an isAdd of
                    // true changes state here, and an absent key counts as false.
                    startFragment(new EditMemberFragment(EditMemberFragment.TYPE_EDIT, structure, colUid + "", teacher.getUser(), false) {
                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            boolean isAdd = bundle.getBoolean("isAdd", false);
                            if (isAdd) {
                                isRefresh = true;
                            }
                        }
                    });
                } else {
                    startFragment(new MySelfSpaceFragment(teacher.getUser()));
                }
            }
        }
    }

    @Override
    public boolean back() {
        // Closing the keyboard is posted, so it runs after this call returns.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(getActivity());
            }
        });

        // A caller only gets a result bundle when an add happened during this visit; otherwise the
        // screen simply finishes.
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
        isSearch = true;
        // Surrounding spaces are trimmed, so a blank query counts as empty: it shows a prompt
        // toast, sends nothing and leaves the current rows in place.
        String content = et_search.getText().toString().trim();
        if (!TextUtil.isEmpty(content)) {
            searchContent = content;
            // Old rows are cleared before page one is requested, so new results do not append to
            // the previous search.
            myAdapter.clear();
            requestFirstData();
        } else {
            EXToastUtils.getInstance(getActivity()).show("请输入老师id或名字");
        }
    }

    /**
     * Builds the filter sent with each page: e.g. keywords li, school 3 and structure 7 give a
     * JSON object holding those three values plus userType TEAC, which is the same for every
     * search.
     */
    private String getSearchJsonString() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("keywords", searchContent);
        jsonObject.put("schoolId", structure.getSchoolId());
        jsonObject.put("userType", "TEAC");
        jsonObject.put("structureId", structure.getId());
        return jsonObject.toJSONString();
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
     * Binds each JSON result, which carries a teacher object and a clazzes array, to one
     * search_item row.
     */
    private class MyAdapter extends EXBaseAdapter<JSONObject> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are inflated once and their child views kept in a Holder tag, so recycled rows
            // skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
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
            Log.d("kk", "item:" + item.toString());
            // The teacher object is mapped to PBTeacher for the name, the course and the avatar.
            PBTeacher teacher = item.getObject("teacher", PBTeacher.class);
            // clazzes holds a JSON array string. Only its first element's grade name is shown, and
            // a null or empty list clears the class text.
            List<PBClazz> results = JSON.parseArray(item.getString("clazzes"), PBClazz.class);
            if (teacher != null) {
                if (teacher.getUser() != null) {
                    holder.tv_name.setText(teacher.getUser().getName());
                    // The avatar is loaded with Glide here and loaded again below through
                    // ExUploadImageUtils, with R.drawable.header_default passed as well.
                    Glide.with(getActivity()).load(teacher.getUser().getAvatar()).into(holder.image);
                }
                if (teacher.getCourse() != null) {
                    holder.tv_subject.setText(teacher.getCourse().getName());
                } else {
                    // Clearing the text matters because the row may be a recycled view holding
                    // another teacher's course.
                    holder.tv_subject.setText("");
                }
                if (teacher.getUser() != null) {
                    ExUploadImageUtils.getInstance(parent.getContext()).display(teacher.getUser().getAvatar(), holder.image, R.drawable.header_default);
                }
            }
            if (results != null && results.size() != 0) {
                holder.tv_clazz.setText(results.get(0).getGrade().getName());
            } else {
                holder.tv_clazz.setText("");
            }
            return convertView;
        }
    }

    /**
     * Child views of one result row, cached as the row's tag.
     */
    static class Holder {
        public TextView tv_name;
        public TextView tv_subject;
        public TextView tv_clazz;
        public CircleImageView image;
    }
}
