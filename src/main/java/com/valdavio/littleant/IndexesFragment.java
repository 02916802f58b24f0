/*
 * Searches live sessions by keyword, lists the results and opens a session's web page on tap.
 * Tapping the search icon with non-empty text stores it as searchContent, clears the shown list,
 * sets isSearch and calls requestFirstData. The inherited RequestFragment cycle then calls
 * requestData, which resets paging to page 1 for a new search and asks WebService for matches for
 * the logged-in user. MyAdapter colours each field that contains searchContent, and a row tap
 * opens a WebViewFragment for that live id.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.SearchLiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class IndexesFragment<E> extends RequestFragment<E> implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageView imBack;
    private ImageView imSearch;
    private EditText etContent;
    /**
     * The last submitted, trimmed query; it drives both the request and the highlighting.
     */
    private String searchContent;
    /** Set by a new search, so that its request restarts at page 1. */
    protected boolean isSearch;
    /**
     * Fetched lazily by either keyboard helper and reused afterwards.
     */
    private InputMethodManager imm;
    private ExSwipeRefreshLayout refreshLayout;
    private ListView lv;
    private MyAdapter mAdapter;

    /**
     * Kept in each row's tag so getView skips the findViewById calls on recycled rows.
     */
    static class Holder {
        public TextView name;
        public TextView school;
        public TextView subject;
        public TextView title;
        public CircleImageView image;
    }

    @Override
   protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected View onCreateAbsListView() {
        refreshLayout.setCanRefresh(true);
        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);
        return lv;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Uses container.getContext(), so container must be non-null here.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.lived_searche_layout, container,
                false);
        refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.refresh);
        lv = (ListView) view.findViewById(R.id.lv);
        // onActivityPrepared sets this same listener again on the view returned by
        // onCreateAbsListView.
        lv.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        /** 将search的actionbar加载进来 **/
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.search_actionbar, container, false);
        imBack = (ImageView) view.findViewById(R.id.logo);
        etContent = (EditText) view.findViewById(R.id.title);
        imSearch = (ImageView) view.findViewById(R.id.right_logo);
        imSearch.setOnClickListener(this);
        imBack.setOnClickListener(this);
        // Focus goes to the text field so the keyboard opened in onActivityPrepared types into it.
        etContent.requestFocus();
        return view;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        /** attach **/
        View view = onCreateAbsListView();
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnItemClickListener(this);
        }
        showInputSoftKeyBoard();
    }

    /**
     * Returns the field text untrimmed, which can differ from the searchContent last submitted.
     */
    protected String getSearchContent() {
        return etContent.getText().toString();

    }
    protected void showInputSoftKeyBoard() {
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the back icon
        // does.
        imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);

    }

    protected void HideInputSoftKeyBoard() {
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

    }

    @Override
    protected void requestData(ObjectRequest request, Pagination pagination) {
        // The query is the searchContent saved in onClick, not getSearchContent(). The given
        // Pagination is passed on.
        if (isSearch) {
            // The reset happens once per search; later page requests for the same query keep the
            // pagination as passed in.
            pagination.setPageNo(1);
            isSearch = false;
        }
        WebService.getInsance(App.getContext()).
                searchLiveInfosByKeywords(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", searchContent, pagination);
    }

    class MyAdapter extends EXBaseAdapter<SearchLiveInfo> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.school = (TextView) convertView.findViewById(R.id.school);
                holder.subject = (TextView) convertView.findViewById(R.id.subject);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (CircleImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            SearchLiveInfo info = getItem(position);
            String name = info.getTeacherName();
            String school = info.getSchoolName();
            String subject = info.getCourseName();
            String title = info.getLiveInfoTitle();

            // contains is case-sensitive: with query Li, the name Li Wei is coloured but li wei is
            // set as plain text.
            if (name.contains(IndexesFragment.this.searchContent)) {
                TextViewUtils.ChangeColor(holder.name, name, IndexesFragment.this.searchContent, "#9cc232");
            } else {
                holder.name.setText(name);
            }
            if (school.contains(searchContent)) {
                TextViewUtils.ChangeColor(holder.school, school, IndexesFragment.this.searchContent, "#9cc232");
            } else {
                holder.school.setText(school);
            }
            if (subject.contains(IndexesFragment.this.searchContent)) {
                TextViewUtils.ChangeColor(holder.subject, subject, IndexesFragment.this.searchContent, "#9cc232");
            } else {
                holder.subject.setText(subject);
            }
            if (title.contains(IndexesFragment.this.searchContent)) {
                TextViewUtils.ChangeColor(holder.title, title, IndexesFragment.this.searchContent, "#9cc232");
            } else {
                holder.title.setText(title);
            }
            App.getContext().getBitmapUtils().display(holder.image, info.getUser().getAvatar());
            Log.d("wtf", "name**"
                    + info.getTeacherName() + "school**"
                    + info.getSchoolName() + "subject**"
                    + info.getCourseName() + "title**"
                    + info.getLiveInfoTitle() + "LiveInfoId**"
                    + info.getLiveInfoId());

            return convertView;
        }

    }

    public void onClick(View v) {
        // Back hides the keyboard first, then finishes the fragment.
        if (v == imBack) {
            HideInputSoftKeyBoard();
            finish();
        } else if (v == imSearch) {

            String content = etContent.getText().toString().trim();
            // Empty or whitespace-only input shows a toast and starts no request.
            if(content!=null && !content.equals("") ) {
                searchContent = content;
                // This installs a fresh MyAdapter; the returned view is lv, whose adapter is then
                // found and cleared.
                View view = onCreateAbsListView();

                /**
                 * 判断此Adapter是否被包装，每一次点击搜索的时候清空里面的数据
                 */
                ListAdapter adapter = (ListAdapter) ((AdapterView) view).getAdapter();
                // A wrapped adapter is cleared through its wrapped EXBaseAdapter; otherwise the
                // adapter is cast to EXBaseAdapter directly.
                if (adapter instanceof WrapperListAdapter) {
                    List<E> datas = ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).getDatas();
                    if (datas.size() > 0) {
                        ((EXBaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter()).clear();
                    }
                } else {
                    List<E> datas = ((EXBaseAdapter) ((AdapterView) view).getAdapter()).getDatas();
                    if (datas.size() > 0) {
                        ((EXBaseAdapter) ((AdapterView) view).getAdapter()).clear();
                    }
                }
                // Must be set before requestFirstData so that requestData resets to page 1.
                isSearch = true;
                requestFirstData();
        }else{
                EXToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.input_content_cannot_be_empty));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mAdapter's list directly, and the live id becomes a string by
        // concatenation.
        String liveId = mAdapter.getDatas().
                get(position).getLiveInfoId() + "";
        enterVideoDetail(liveId);

    }

    private void enterVideoDetail(String liveId) {
        // The URL is VALDAVIO_PC + "/liveinfo/show/" + uid + "/" + liveId. For uid 23 and live 105
        // it ends in /liveinfo/show/23/105.
        startFragment(new WebViewFragment(
                App.VALDAVIO_PC + "/liveinfo/show/" +
                        App.getInstance(getActivity()).
                                getLoginUsers().getColUid() + "/" +
                        liveId));

    }

}
