/*
 * Abstract Android fragment that shows a contact list with a search box, an alphabet side bar, an
 * optional header row, pull-to-refresh and, when a subclass enables it, row selection. Subclasses
 * turn features on by overriding the boolean hooks and must implement onItemClick(int, Contact);
 * contacts arrive through addContacts, and typing filters them from mAllContacts. In checked mode
 * (hasShowChecked) picks live in mCheckMaps keyed by uid and are mirrored in a horizontal
 * RecyclerView strip, while the adapter's selected positions are rebuilt from that map whenever
 * the rows change. Three frames (content list, drill-down structure, search results) are switched
 * so that one is visible at a time, and back() walks them in reverse. onActivityPrepared uses the
 * views that onCreateContentView looks up.
 */
package com.valdavio.littleant.contacts;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.EXSelectUserByStuctureFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.SearchUserContactsFragment;
import com.valdavio.littleant.SelectUserByStuctureAdapter;
import com.valdavio.littleant.SelfGroupChatFragment;
import com.valdavio.littleant.adapter.BaseRecyclerAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class ContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {
    private EditText mSearch;
    private ImageView mClear;
    private SideBar mSideBar;
    private TextView mDialog;
    private ListView mListView;
    protected View mSearchContainer;
    protected ExSwipeRefreshLayout mRefreshLayout;
    protected ContactsAdapter mAdapter;
    /**
     * Full, unfiltered list of every contact added; the adapter may show only a filtered subset,
     * and local search always filters from here.
     */
    protected ArrayList<Contact> mAllContacts = new ArrayList<Contact>();

    private FrameLayout fl_content;
    private FrameLayout fl_search;
    private FrameLayout fl_structure;
    private BaseFragment structureFragment;// 下钻的tab
      private SearchUserContactsFragment searchFragment;
    private TextView sure;
    private TextView selectNum;
    /**
     * Users picked in checked mode, keyed by uid. Insertion order is kept, so notifyRecycle
     * rebuilds the strip in pick order. The same map is handed to the SearchUserContactsFragment
     * constructor.
     */
    private Map<Long, Users> mCheckMaps = new LinkedHashMap<Long, Users>();
    private boolean isIntoStucture;// 是否进入下钻


    private LinearLayout recyclerViewLayout;
    private TextView recyclerViewText;
    private RecyclerView recyclerView;
    private SelectUserByStuctureAdapter horizotalAdapter;
    /**
     * Logged-in user; its type decides in onAfterTextChanged whether typing drives the search
     * frame or the local filter.
     */
    private Users user = App.getInstance(getActivity()).getLoginUsers();
    private LinearLayout selectLayout;

    /**
     * selectNum is looked up in onCreateContentView, so this can only run after that view exists.
     */
    protected void setSelectNum(int num){
        selectNum.setText(getResources().getString(R.string.already_selected)+" :"+num+"人");
    }
    protected boolean hasSelectLayout() {
        return false;
    }
    protected void onClickSureView(){};

    protected void onClickHeaderView(){
        startFragment(new SelfGroupChatFragment());
    };
    /**
     * Only the confirm view is handled here; any other click routed to this listener is ignored.
     */
    @Override public void onClick(View v) {
        if (v==sure){
            onClickSureView();
        }
    }

    /**
     * Gives every strip item the same margin on all four sides. With dp_3 used for both values,
     * two neighbouring items end up 2 × dp_3 apart horizontally, and each item has dp_3 above and
     * below.
     */
    class MySpaceItemSpan extends RecyclerView.ItemDecoration {
        private int landscape;// 水平间距
        private int longitudinal;// 垂直间距

        public MySpaceItemSpan(int landscape, int longitudinal){
            this.landscape = landscape;
            this.longitudinal = longitudinal;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = longitudinal;
            outRect.bottom = longitudinal;
            outRect.left =landscape;
            outRect.right =landscape;

        }
    }
    public EditText getSearch(){
        return mSearch;
    }
    /**
     * Two paths. A teacher-type user in checked mode gets frame switching, with the search
     * delegated to searchFragment; everyone else gets an in-place filter of the main list.
     */
    public void onAfterTextChanged(){
        if (hasShowChecked()&&"TEAC".equals(user.getColUtype())){
            String text = mSearch.getText().toString();
            // Empty text returns to whichever frame was active before searching: the drill-down
            // frame if one was opened through replaceStructure, otherwise the plain list.
            if (text.length() == 0){
                if (isIntoStucture){
                    fl_search.setVisibility(View.GONE);
                    fl_content.setVisibility(View.GONE);
                    fl_structure.setVisibility(View.VISIBLE);
                }else{
                    fl_search.setVisibility(View.GONE);
                    fl_structure.setVisibility(View.GONE);
                    fl_content.setVisibility(View.VISIBLE);
                }
            }else{
                fl_content.setVisibility(View.GONE);
                fl_structure.setVisibility(View.GONE);
                fl_search.setVisibility(View.VISIBLE);
                searchFragment.search(text);
            }
        }else{
            // Local filter path. The clear icon is only shown while there is text to clear.
            String content = mSearch.getText().toString();
            if ("".equals(content)){
                mClear.setVisibility(View.INVISIBLE);
            }else{
                mClear.setVisibility(View.VISIBLE);
            }
            // The selected Contact objects are captured before the rows are replaced, because the
            // selected positions will point at different rows afterwards.
            List<Contact> selected = new ArrayList<Contact>();
            for (Integer i : mAdapter.getSelectedPositions()) {
                // A stale position past the end of the current rows is skipped. For example,
                // position 3 when only 2 rows are shown is ignored.
                if (i < mAdapter.getDatas().size()) {
                    selected.add(mAdapter.getItem(i));
                }
            }
            if(content.length() > 0){
                ArrayList<Contact> fileterList = (ArrayList<Contact>) search(content);
                mAdapter.clearAdd(fileterList);
            }else{
                mAdapter.clearAdd(mAllContacts);
            }
            // Selected positions are indexes into the rows shown, so they are rebuilt for the new
            // rows. In checked mode mCheckMaps also keeps the picks that the filter hides.
            mAdapter.getSelectedPositions().clear();
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                Contact c = mAdapter.getDatas().get(i);
                // Checked mode matches rows by uid against mCheckMaps. Otherwise rows are matched
                // by equals against the objects captured above.
                if (hasShowChecked() ? mCheckMaps.containsKey(((Users) c).getColUid()) : selected.contains(c)) {
                    mAdapter.getSelectedPositions().add(i);
                }
            }
            // Jumps back to the first row so that new filter results start from the top.
            mListView.setSelection(0);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * Wires the listeners and creates the adapter with the selectAble flag. In checked mode it
     * also builds the search fragment, whose callbacks keep the strip in step with the picks made
     * inside search results.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        initListener();

        mAdapter = new ContactsAdapter(selectAble());
        mListView.setAdapter(mAdapter);

        if (hasShowChecked()) {
            searchFragment = new SearchUserContactsFragment(mCheckMaps){
                // After the search fragment handles the tap, the strip is shown or hidden to match
                // the new size of the map.
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    super.onItemClick(parent, view, position, id);
                    ContactsFragment.this.setRecyclerViewLayoutShow();
                }
                // The strip is toggled by whether mCheckMaps holds the uid at the moment of this
                // call: if present, the user is taken off the strip; if not, the user is added.
                @Override public void onItemClickFinish(Users user) {
                    if (ContactsFragment.this.mCheckMaps.containsKey(user.getColUid())){
                        horizotalAdapter.remove(user);
                    }else{
                        horizotalAdapter.add(user);
                    }
                    horizotalAdapter.notifyDataSetChanged();
                }
                // Only users not already on the strip are added (contains uses equals), so a
                // check-all over partly picked results adds no duplicates.
                @Override public void onCheckAll(List<Users> users) {
                    for (int i = 0; i < users.size(); i++) {
                        if (!horizotalAdapter.getDatas().contains(users.get(i))){
                            horizotalAdapter.add(users.get(i));
                        }
                    }
                    horizotalAdapter.notifyDataSetChanged();
                }

                @Override public void onCancelCheckAll(List<Users> users) {
                    for (int i = 0; i < users.size(); i++) {
                        if (horizotalAdapter.getDatas().contains(users.get(i))){
                            horizotalAdapter.remove(users.get(i));
                        }
                    }
                    horizotalAdapter.notifyDataSetChanged();
                }
            };
            // The search fragment goes into fl_search_container through the activity's fragment
            // manager; commitAllowingStateLoss lets the commit run even after the activity state
            // has been saved.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_search_container, searchFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean hasCreateNotes() {
        return false;
    }

    /**
     * Only the new contacts are passed to the adapter; the accumulated list is kept in mAllContacts.
     */
    public <T extends Contact> void addContacts(List<T> contacts) {
        // mAllContacts is appended to, not replaced, so a full reload should be preceded by
        // clearContacts.
        mAllContacts.addAll(contacts);
        mAdapter.add(new ArrayList<Contact>(contacts));
    }

    /**
     * Only the row data is cleared; mCheckMaps and the adapter's selected positions are left as
     * they are.
     */
    public void clearContacts() {
        mAllContacts.clear();
        mAdapter.clear();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.contacts_layout, container, false);
        mSearchContainer = root.findViewById(R.id.layoutContainer);
        // When searchAble() is false the whole search bar is removed from layout, so no text can
        // reach the filter.
        mSearchContainer.setVisibility(searchAble() ? View.VISIBLE : View.GONE);

        mRefreshLayout = (ExSwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forwards to the overridable onRefresh hook and passes the layout in, so the hook
                // has access to it.
                ContactsFragment.this.onRefresh(mRefreshLayout);
            }
        });
        mSideBar = (SideBar) root.findViewById(R.id.sidrbar);
        mDialog = (TextView) root.findViewById(R.id.dialog);
        // The side bar shows the letter under the finger in mDialog.
        mSideBar.setTextView(mDialog);

        mClear = (ImageView) root.findViewById(R.id.ivClearText);
        mSearch = (EditText) root.findViewById(R.id.et_search);

        mListView = (ListView) root.findViewById(R.id.lv_contacts);
       selectLayout = (LinearLayout) root.findViewById(R.id.selectLayout);
        selectNum= (TextView) root.findViewById(R.id.selectNum);
        // The selection bar starts with a count of 0; subclasses update it through setSelectNum.
        if (hasSelectLayout()){
            selectLayout.setVisibility(View.VISIBLE);
            setSelectNum(0);
        }else{
            selectLayout.setVisibility(View.GONE);
        }

       sure= (TextView) root.findViewById(R.id.sure);
       // The confirm listener is attached even when the selection bar is hidden.
       sure.setOnClickListener(this);
        mListView.setDividerHeight(0);
        // A header row shifts every ListView position by one, which is why onItemClick subtracts,
        // and the side bar adds, getHeaderViewsCount().
        if (hasHeaderView()) {
            View view = onCreateHeaderView();
            mListView.addHeaderView(view);
        }

        boolean has = hasShowChecked();
        this.fl_content = (FrameLayout)root.findViewById(R.id.fl_content_select);
        this.fl_structure = (FrameLayout)root.findViewById(R.id.fl_structure_ex_select);
        this.fl_search = (FrameLayout)root.findViewById(R.id.fl_search_container);
        recyclerViewLayout = (LinearLayout) root.findViewById(R.id.recyclerViewLayout);
        recyclerViewText = (TextView) root.findViewById(R.id.recyclerViewText);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        // Horizontal strip that shows the users currently picked in checked mode.
        horizotalAdapter = new SelectUserByStuctureAdapter(getActivity());
        // One dp_3 size is used for both the horizontal and vertical spacing of the strip.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_3);
        recyclerView.addItemDecoration(new MySpaceItemSpan(dimensionPixelSize, dimensionPixelSize));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(horizotalAdapter);
        if (has){
            // Tapping a strip item unpicks that user everywhere: the main list's selected
            // position, mCheckMaps, the strip itself, and whichever drill-down or search frame is
            // visible.
            horizotalAdapter.setOnHolderItemClickListener(new BaseRecyclerAdapter.OnHolderItemClickListener() {
                @Override public void onHolderItemClick(int position) {
                    Users item = horizotalAdapter.getItem(position);
                    List<Contact> datas = mAdapter.getDatas();
                    int size = datas.size();
                    // Finds the first row with the same uid and drops its selected position. The
                    // loop stops at that first match.
                    for (int i = 0; i < size; i++) {
                        Users users =(Users) datas.get(i);
                        if (item.getColUid()== users.getColUid()){
                            Set<Integer> selectedPositions = mAdapter.getSelectedPositions();
                            selectedPositions.remove(i);
                            break;
                        }
                    }
                    // The user is removed from the map and the strip only if the map still holds
                    // the uid, so the two stay in step.
                    if (mCheckMaps.containsKey(horizotalAdapter.getItem(position).getColUid())) {
                        mCheckMaps.remove(horizotalAdapter.getItem(position).getColUid());
                        horizotalAdapter.remove(horizotalAdapter.getItem(position));
                    }
                    horizotalAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    // If that was the last pick, this plays the hide animation for the strip.
                    setRecyclerViewLayoutShow();
                    // The drill-down fragment is told which uid was unchecked, so its own check
                    // marks match the strip.
                    if (structureFragment!=null&& fl_structure.getVisibility() == View.VISIBLE) {
                        if (structureFragment instanceof EXSelectUserByStuctureFragment){
                            ((EXSelectUserByStuctureFragment) structureFragment).onCheckedClick(item.getColUid());
                        }
                    }
                    // The search results are only refreshed while they are on screen.
                    if (fl_search.getVisibility() == View.VISIBLE) {
                        searchFragment.notifyDataSetChanged();
                    }
                }
            });
        }
        return root;
    }

    /**
     * Builds the header row. Tapping the group-chat part calls onClickHeaderView, and the title is
     * replaced only when getHeaderTitle() is non-empty, so the default keeps the layout's own
     * text.
     */
    protected View onCreateHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.user_contace_header_new_layout, mListView, false);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.title);
       LinearLayout ll_chatGruop = (LinearLayout) headerView.findViewById(R.id.ll_chatgroup);
        ll_chatGruop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onClickHeaderView();
            }
        });
        if (!"".equals(getHeaderTitle())) {
            headerTitle.setText(getHeaderTitle());
        }
        return headerView;
    }

    protected String getHeaderTitle() {
        return "";
    }

    protected boolean hasHeaderView() {
        return false;
    }

    /**
     * Passed to the adapter constructor and read in onItemClick; when false, taps never change the
     * selection.
     */
    protected boolean selectAble() {
        return false;
    }

    protected boolean searchAble() {
        return true;
    }

    /**
     * Switches on the map, the strip, the search fragment and the frame switching. It is read at
     * many points, so an override should return the same value throughout.
     */
    protected boolean hasShowChecked(){
        return false;
    }

    /***
     * 设置监听
     */
    private void initListener() {
        // Clearing the text fires the text watcher, which restores the full list or frame through
        // onAfterTextChanged.
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearch.setText("");
            }
        });
        mSearch.addTextChangedListener(new SearchTextWatcher());
        mSideBar.setOnTouchingLetterChangedListener(new OnLetterChangedListener());
        mListView.setOnItemClickListener(this);
    }

    /**
     * Only afterTextChanged does any work, so the filter runs once per edit, on the final text.
     */
    private final class SearchTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        @Override
        public void afterTextChanged(Editable e) {
            onAfterTextChanged();
        }

    }

    private final class OnLetterChangedListener implements SideBar.OnTouchingLetterChangedListener{
        @Override
        public void onTouchingLetterChanged(String s) {
            // The first character of the touched letter selects the section; -1 means no contact
            // sits under that letter, and the tap is then ignored.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                // The adapter index is shifted by the header count. For example, if the first "B"
                // row is adapter index 5 and there is one header, the list scrolls to position 6.
                int headerViewsCount = mListView.getHeaderViewsCount();
                if (headerViewsCount == 0) {
                    mListView.setSelection(position);
                } else {
                    mListView.setSelection(position + headerViewsCount);
                }
            }
        }
    }

    /**
     * Case-insensitive substring match against the name, the sort key with its spaces removed, and
     * both spelling fields of getSortToken(). The query itself keeps its spaces, so "li ming"
     * cannot match a sort key "Li Ming" (stored as "liming") through that field, while "liming"
     * can. Contacts with a null name are never returned.
     */
    private List<Contact> search(String str){
        List<Contact> filterList = new ArrayList<Contact>();//过滤后的list
        for (Contact contact : mAllContacts) {
            if (contact.getName() != null)
                if ((contact.getName().toLowerCase(Locale.CHINESE)).contains(str.toLowerCase(Locale.CHINESE))
                        || (contact.getSortKey().toLowerCase(Locale.CHINESE)).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE))
                        || contact.getSortToken().simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
                        || contact.getSortToken().wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))) {
                    // The contains check (equals) keeps only the first of any equal contacts, in
                    // mAllContacts order.
                    if (!filterList.contains(contact)) filterList.add(contact);

                }
        }
        return filterList;
    }
    /**
     * Only read when selectAble() is true. When false, each tap replaces the previous pick.
     */
    protected boolean isMultiselect() {
        return true;
    }

    /**
     * Works in two stages: first the selection state is updated if selectAble(), then the abstract
     * onItemClick is always called with the adapter index. A tap on the header row (position 0)
     * skips both stages.
     */
    @Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectAble()) {
            // With a header, ListView position p is adapter index p - 1. For example, tapping
            // position 3 toggles adapter index 2.
            if (mListView.getHeaderViewsCount() > 0) {
                if (position > 0) {
                    Users item = (Users) mAdapter.getItem(position - 1);
                    if (isMultiselect()) {
                        // Multi-select toggles the row: a selected row is deselected and its user
                        // leaves the map, otherwise it is added.
                        if (mAdapter.getSelectedPositions().contains(position - 1)) {//如果之前选择过，就取消选择
                            mAdapter.getSelectedPositions().remove(position - 1);
                            checkedRemove(item);
                        } else {									//否则添加选择
                            mAdapter.getSelectedPositions().add(position - 1);
                            checkedPut(item);
                        }
                    } else {//单选时先清空再选中
                        mAdapter.getSelectedPositions().clear();
                        checkedClear();
                        mAdapter.getSelectedPositions().add(position - 1);
                        checkedPut(item);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Rows are cast to Users, so a selectable list must hold Users items.
                Users item = (Users) mAdapter.getItem(position);
                if (isMultiselect()) {
                    if (mAdapter.getSelectedPositions().contains(position)) {
                        mAdapter.getSelectedPositions().remove(position);
                        checkedRemove(item);
                    } else {
                        mAdapter.getSelectedPositions().add(position);
                        checkedPut(item);
                    }
                } else {
                    mAdapter.getSelectedPositions().clear();
                    checkedClear();
                    mAdapter.getSelectedPositions().add(position);
                    checkedPut(item);
                }
                mAdapter.notifyDataSetChanged();
            }
            // Shows or hides the strip to match the map after the change.
            setRecyclerViewLayoutShow();
        }

        if (mListView.getHeaderViewsCount() > 0) {
            if (position > 0) {
                // parent.getAdapter() is the header-wrapping adapter, so the raw position is used
                // for the lookup, while the subclass receives the index without the header.
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                onItemClick(position - 1, contact);
            }
        } else {
            Contact contact = mAdapter.getItem(position);
            onItemClick(position, contact);
        }

    }
    protected abstract void onItemClick(int position, Contact user);

    protected void onRefresh(SwipeRefreshLayout refresh) {
    }

    public void autoRefresh() {
        mRefreshLayout.autoRefresh();
    }
    /**
     * The picked-user helpers only act in checked mode, and they update the map and the strip
     * together.
     */
    private void checkedPut(Users users) {
        if (hasShowChecked()) {
            mCheckMaps.put(users.getColUid(), users);
            horizotalAdapter.add(users);
        }
    }
    private void checkedClear() {
        if (hasShowChecked()) {
            mCheckMaps.clear();
            horizotalAdapter.clear();
        }
    }
    /**
     * The strip is only touched when the map really held the uid, so a double removal cannot
     * desync them.
     */
    private void checkedRemove(Users users) {
        if (hasShowChecked()) {
            if (mCheckMaps.containsKey(users.getColUid())) {
                mCheckMaps.remove(users.getColUid());
                horizotalAdapter.remove(users);
            }
        }
    }
    /**
     * Returns the field itself, so changes made by a caller act directly on this fragment's picks;
     * call notifyRecycle afterwards to redraw.
     */
    public Map<Long, Users> getCheckMaps() {
        return mCheckMaps;
    }

    /**
      * 根据已选中的用户刷新列表和横向选中栏
      */
    public void notifyRecycle() {
        // Rebuilds the strip from the map in pick order, then recomputes the list's selected
        // positions by uid, so rows hidden by a filter stay picked but unmarked.
        if(hasShowChecked()) {
            Set<Map.Entry<Long, Users>> entries = mCheckMaps.entrySet();
            horizotalAdapter.clear();
            for (Map.Entry<Long, Users> entry : entries) {
                Users value = entry.getValue();
                horizotalAdapter.add(value);

            }
            List<Contact> datas = mAdapter.getDatas();
            Set<Integer> selectedPositions = mAdapter.getSelectedPositions();
            selectedPositions.clear();
            int size = datas.size();
            for (int i = 0; i <size; i++) {
                Users users = (Users) datas.get(i);
                if (mCheckMaps.containsKey(users.getColUid())){
                    selectedPositions.add(i);
                }
            }
            mAdapter.notifyDataSetChanged();
            horizotalAdapter.notifyDataSetChanged();
            setRecyclerViewLayoutShow();
        }
    }
    /**
     * 设置下钻的下一个 Fragment
     *
     */
    public void replaceStructure(BaseFragment fragment){
        // The drill-down frame becomes the only visible one, and isIntoStucture makes later empty
        // searches and back presses return to it.
        fl_structure.setVisibility(View.VISIBLE);
        fl_content.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        structureFragment = fragment;
        ft.replace(R.id.fl_structure_ex_select, fragment).commitAllowingStateLoss();
        isIntoStucture = true;
    }

    /**
   * 界面返回的设置，先隐藏，到了第一个界面直接退出操作
   */
    @Override public boolean back() {
        // First resyncs the list's selected positions from mCheckMaps by uid, since picks may have
        // changed inside the drill-down or search frames, then steps back one frame. It returns
        // true on every path, including after finish().
        Utils.closeSoftKeyboard(getActivity());
        if (mCheckMaps.size()!=0) {
            mAdapter.getSelectedPositions().clear();
            for (Map.Entry<Long, Users> entries : mCheckMaps.entrySet()) {
                // Nested scan: every pick is compared with every row, so the cost grows with picks
                // × rows.
                for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                    Users contact = (Users) mAdapter.getDatas().get(i);
                    if (contact.getColUid() == entries.getKey()) {
                        if (i<mAdapter.getDatas().size()){
                            mAdapter.getSelectedPositions().add(i);
                        }
                    }
                }
            }
        } else {
            mAdapter.getSelectedPositions().clear();
        }
        mAdapter.notifyDataSetChanged();
        if (isIntoStucture){ //当在下钻里面进行退出时需要具体是否有搜索操作，如果有是需要 搜索栏栏进行关闭的

            // Reached while the search frame covers the drill-down. The drill-down fragment
            // receives the current map before it is shown again; instanceof is false for a null
            // fragment.
            if (this.fl_structure.getVisibility() == View.GONE ){
                if (structureFragment instanceof  EXSelectUserByStuctureFragment){//下钻的fragment 这里面存在着数据的记录，所以要进行数据的赋值
                    ((EXSelectUserByStuctureFragment) structureFragment).setmCheckMaps(mCheckMaps);
                }
            }
            if (this.fl_structure.getVisibility() == View.VISIBLE){
                // false from the drill-down fragment means it has no level left to go back to, so
                // control returns to the main list and drill-down mode ends.
                boolean back = structureFragment.back();
                if (!back){
                    fl_structure.setVisibility(View.GONE);
                    fl_content.setVisibility(View.VISIBLE);
                    isIntoStucture = false;
                    // Clearing the text fires the watcher, which runs onAfterTextChanged on the
                    // now-empty query.
                    mSearch.setText("");
                }
            }else {
                fl_search.setVisibility(View.GONE);
                fl_structure.setVisibility(View.VISIBLE);
                mSearch.setText("");
            }
        }else {
            if (fl_search.getVisibility()==View.VISIBLE){
                fl_search.setVisibility(View.GONE);
                fl_content.setVisibility(View.VISIBLE);
                mSearch.setText("");
            }else{
                // Only reached when neither the drill-down nor the search frame is open.
                finish();
            }
        }
        return true;
    }
    /**
     * With picks, the strip slides in only when it was hidden, and the count text is always
     * refreshed. With no picks, the up animation plays and the strip is hidden and its text
     * cleared when the animation ends.
     */
    public void setRecyclerViewLayoutShow(){
        if (hasShowChecked()){
            if (mCheckMaps.size()!=0){
                if (recyclerViewLayout.getVisibility()==View.GONE){ Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.select_strucure_down);
                    recyclerViewLayout.startAnimation(popContentAnimation);
                    recyclerViewLayout.setVisibility(View.VISIBLE);
                }
                recyclerViewText.setText("已选择 (" +mCheckMaps.size()+" 人)");
            } else{
                Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.select_strucure_up);
                recyclerViewLayout.startAnimation(popContentAnimation);
                popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                    }
                    @Override public void onAnimationEnd(Animation animation) {
                        recyclerViewLayout.setVisibility(View.GONE);
                        recyclerViewText.setText("");
                    }
                    @Override public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }
    /**
     * 当使用全选之后的作相关的处理，判断是在某个界面的下
     *
     */
    public void checkAll(){
        // Acts on whichever frame is visible. The main list picks every shown row; the drill-down
        // and search frames handle check-all themselves.
        if (this.fl_content.getVisibility()==View.VISIBLE){
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                Users users = (Users) mAdapter.getDatas().get(i);
                // Each containment check keeps the map, the positions and the strip free of
                // duplicates when some rows were already picked.
                if (!mCheckMaps.containsKey(users.getColUid())){
                    mCheckMaps.put(users.getColUid(),users);
                }
                if (!mAdapter.getSelectedPositions().contains(i)){
                    mAdapter.getSelectedPositions().add(i);
                }
                if (!horizotalAdapter.getDatas().contains(users)){
                    horizotalAdapter.add(users);
                }
            }
            horizotalAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            setRecyclerViewLayoutShow();
        }else if (this.fl_content.getVisibility()==View.GONE&&structureFragment!=null&& fl_structure.getVisibility()==View.VISIBLE){
            if (structureFragment instanceof EXSelectUserByStuctureFragment){
                ((EXSelectUserByStuctureFragment) structureFragment).checkAll();
            }
        }else if (this.fl_search.getVisibility() ==View.VISIBLE&&fl_content.getVisibility()==View.GONE&&fl_structure
                .getVisibility()==View.GONE){
            // After the search fragment checks its results, the strip's visibility is refreshed
            // here.
            searchFragment.checkAll();
            setRecyclerViewLayoutShow();
        }
    }

    /***
     * 取消全选时的相关处理，判断是在某个界面的下
     */
    public void cancelCheck(){
        // Mirror of checkAll. Only the rows currently shown are unpicked, so picks hidden by a
        // filter remain in mCheckMaps.
        if (this.fl_content.getVisibility()==View.VISIBLE){
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                Users users = (Users) mAdapter.getDatas().get(i);
                if (mCheckMaps.containsKey(users.getColUid())){
                    mCheckMaps.remove(users.getColUid());
                }
                if (mAdapter.getSelectedPositions().contains(i)){
                    // i is boxed to an Integer, so this removes the value i from the set rather
                    // than an element at an index.
                    mAdapter.getSelectedPositions().remove(i);
                }
                if (horizotalAdapter.getDatas().contains(users)){
                    horizotalAdapter.remove(users);
                }
            }
            horizotalAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            setRecyclerViewLayoutShow();
        }else if (this.fl_content.getVisibility()==View.GONE&&structureFragment!=null&& fl_structure.getVisibility()==View.VISIBLE){
            if (structureFragment instanceof EXSelectUserByStuctureFragment){
                ((EXSelectUserByStuctureFragment) structureFragment).cancelCheck();
            }
        }else if (this.fl_search.getVisibility() ==View.VISIBLE&&fl_content.getVisibility()==View.GONE&&fl_structure
                .getVisibility()==View.GONE){
            searchFragment.cancelCheck();
            setRecyclerViewLayoutShow();
        }
    }
}
