/*
 * Abstract contact-list screen that shows a letter-indexed ListView of contacts and filters it as
 * the user types. In checked mode it also keeps a selection of people that is shared across four
 * stacked panels: the full list, an organisation-structure fragment, a recent-contacts fragment
 * and a search fragment. mCheckMaps holds that selection by user id, and the list adapter's
 * selected positions and the horizontal RecyclerView strip mirror it, so each change path updates
 * all three together. initType records which panel is the base, so clearing the search text or
 * pressing back returns to it. Subclasses tune behaviour through the boolean hooks and implement
 * onItemClick(int, Contact).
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
import com.valdavio.littleant.SelectRecentChatFragment;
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

public abstract class NewContactsFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Letter index bar; touching a letter scrolls the list through OnLetterChangedListener, and
     * mDialog is handed to it in onCreateContentView.
     */
    private SideBar mSideBar;
    private TextView mDialog;
    private ImageView mClear;
    private EditText mSearch;
    protected View mSearchContainer;

    /**
     * List adapter; its selected positions are indexes into the rows it currently shows, which may
     * be a filtered subset, not into mAllContacts.
     */
    protected ContactsAdapter mAdapter;
    protected ExSwipeRefreshLayout mRefreshLayout;

    /**
     * Unfiltered source of every contact passed to addContacts; search() filters this list, and
     * emptying the search box restores the adapter from it.
     */
    protected ArrayList<Contact> mAllContacts = new ArrayList<Contact>();

    /**
     * Created only in checked mode in onActivityPrepared, and given the same mCheckMaps instance
     * so both fragments read and write one selection.
     */
    private SearchUserContactsFragment searchFragment;


    /**
     * Footer with the selected count and the confirm button, shown only when hasSelectLayout()
     * returns true.
     */
    private LinearLayout selectLayout;
    private TextView selectNum;
    private ListView mListView;
    private TextView sure;

    /**
     * Strip of chosen users with its count label; setRecyclerViewLayoutShow slides it in while
     * mCheckMaps is non-empty and out when it empties.
     */
    private LinearLayout recyclerViewLayout;
    private RecyclerView recyclerView;
    private TextView recyclerViewText;

    /**
     * The four stacked panels; the switching code hides the others when it shows one, and the
     * visibility checks in checkAll, cancelCheck and back depend on that.
     */
    private FrameLayout fl_content;
    private FrameLayout fl_search;
    private FrameLayout fl_structure;

    private FrameLayout recent_contacts;

    /**
     * Backs the strip; checkedPut, checkedRemove and checkedClear keep it in step with mCheckMaps,
     * and notifyRecycle rebuilds it from the map.
     */
    private SelectUserByStuctureAdapter horizotalAdapter;
    /**
     * Set by replaceStructure and replaceRecentContacts; they stay null until then, which is why
     * checkAll and cancelCheck test them before delegating.
     */
    private BaseFragment structureFragment;
    private BaseFragment recentSelectFragment;



    /**
     * 0 is the contact list, 1 the organisation panel (set by replaceStructure), 2 the
     * recent-contacts panel (set by replaceRecentContacts); back() resets it to 0 when the child
     * panel is at its top level.
     */
    private int initType = 0; //当前展示
    /**
     * Keyed by user id, so the same person picked from two panels counts once; insertion order
     * lets notifyRecycle rebuild the strip in pick order.
     */
    private Map<Long,Users> mCheckMaps = new LinkedHashMap<Long, Users>(); //所有的选择
    /**
     * Only its user type is read, in onAfterTextChanged, to choose the panel-switching search
     * path.
     */
    private Users user = App.getInstance(getActivity()).getLoginUsers();

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this fragment as its click listener, in
        // onCreateContentView.
        if (v == sure) {
            onClickSureView();
        }
    }

    /**
     * Builds the footer text from the resource string plus the count; for example, num 3 gives the
     * label followed by " :3人". onCreateContentView calls it with 0 when the footer is shown.
     */
    protected void setSelectNum(int num) {
        selectNum.setText(getResources().getString(R.string.already_selected)+" :"+num+"人");
    }

    /**
     * Read once in onCreateContentView; returning true shows the footer with the count and the
     * confirm button.
     */
    protected boolean hasSelectLayout() {
        return false;
    }

    /**
     * Called when the confirm button is tapped; does nothing unless a subclass overrides it.
     */
    protected void onClickSureView() {
    }

    /**
     * Called from the header's chat-group row; by default it opens SelfGroupChatFragment.
     */
    protected void onClickHeaderView() {
        startFragment(new SelfGroupChatFragment());
    }

    public EditText getSearch() {
        return mSearch;
    }

    /**
     * Runs after every edit of the search box. For a teacher in checked mode it switches panels
     * and passes the text to searchFragment; otherwise it filters the main list in place.
     */
    public void onAfterTextChanged() {

        // hasShowChecked() being true also guarantees that searchFragment was created in
        // onActivityPrepared.
        if (hasShowChecked() && "TEAC".equals(user.getColUtype())) { //老师多选
            String text = mSearch.getText().toString();
            // Empty text returns to the base panel that initType names, so clearing a search made
            // over the organisation panel goes back to that panel, not to the list.
            if (text.length() == 0) {
                if (initType == 1) { //组织框架
                    fl_search.setVisibility(View.GONE);
                    fl_content.setVisibility(View.GONE);
                    recent_contacts.setVisibility(View.GONE);
                    fl_structure.setVisibility(View.VISIBLE);
                } else if (initType == 2) { //最近联系人
                    fl_search.setVisibility(View.GONE);
                    fl_content.setVisibility(View.GONE);
                    fl_structure.setVisibility(View.GONE);
                    recent_contacts.setVisibility(View.VISIBLE);
                } else {
                    fl_search.setVisibility(View.GONE);
                    fl_structure.setVisibility(View.GONE);
                    recent_contacts.setVisibility(View.GONE);
                    fl_content.setVisibility(View.VISIBLE);
                }

            } else {
                fl_content.setVisibility(View.GONE);
                fl_structure.setVisibility(View.GONE);
                recent_contacts.setVisibility(View.GONE);
                fl_search.setVisibility(View.VISIBLE);
                searchFragment.search(text);
            }
        } else {
            // Filtering path: shows the clear icon only while there is text, then swaps the
            // adapter rows and recomputes which rows are marked.
            String content = mSearch.getText().toString();
            if ("".equals(content)) {
                mClear.setVisibility(View.INVISIBLE);
            } else {
                mClear.setVisibility(View.VISIBLE);
            }

            // Capture the selected Contact objects before clearAdd replaces the rows, because the
            // same position will name a different row afterwards; stale positions beyond the
            // current rows are skipped.
            List<Contact> selected = new ArrayList<Contact>();
            for (Integer i : mAdapter.getSelectedPositions()) {
                if (i < mAdapter.getDatas().size()) {
                    selected.add(mAdapter.getItem(i));
                }
            }
            if (content.length() > 0) {
                // search() builds an ArrayList, so the cast holds.
                ArrayList<Contact> fileterList = (ArrayList<Contact>) search(content);
                mAdapter.clearAdd(fileterList);
            } else {
                mAdapter.clearAdd(mAllContacts);
            }
            // Selected positions are indexes into the rows shown, so they are rebuilt for the new
            // rows. In checked mode mCheckMaps also keeps the picks that the filter hides.
            mAdapter.getSelectedPositions().clear();
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                Contact c = mAdapter.getDatas().get(i);
                // In checked mode a row is marked by its user id in mCheckMaps, otherwise by
                // matching a captured Contact. Example: Bob selected at row 5 of the full list,
                // and a filter that leaves him at row 0, gives position 0 here.
                if (hasShowChecked() ? mCheckMaps.containsKey(((Users) c).getColUid()) : selected.contains(c)) {
                    mAdapter.getSelectedPositions().add(i);
                }
            }
            // Jump to the top, since the old scroll offset has no meaning in the new row set.
            mListView.setSelection(0);
        }
    }

    /**
     * Wires listeners and the adapter onto the views found in onCreateContentView, so those fields
     * must already be set when this runs.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        initListener();

        // The adapter receives selectAble() so it knows whether rows can show a selected state.
        mAdapter = new ContactsAdapter(selectAble());

        mListView.setAdapter(mAdapter);

        if (hasShowChecked()) {
            // The anonymous subclass mirrors the search fragment's picks into this fragment's
            // strip, since both share mCheckMaps but only this fragment owns the strip.
            searchFragment = new SearchUserContactsFragment(mCheckMaps) {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    super.onItemClick(parent, view, position, id);
                    //选择后刷新
                    setRecyclerViewLayoutShow();
                }

                @Override
                public void onItemClickFinish(Users user) {
                    // Whether the user is in mCheckMaps at this moment decides if the strip drops
                    // or gains them.
                    if (NewContactsFragment.this.mCheckMaps.containsKey(user.getColUid())) {
                        horizotalAdapter.remove(user);
                    } else {
                        horizotalAdapter.add(user);
                    }
                    horizotalAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCheckAll(List<Users> users) {
                    // Adds only users that are not already in the strip, so checking all twice
                    // leaves no duplicates; onCancelCheckAll removes only those present.
                    for (int i = 0; i < users.size(); i++) {
                        if (!horizotalAdapter.getDatas().contains(users.get(i))) {
                            horizotalAdapter.add(users.get(i));
                        }
                    }
                    horizotalAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelCheckAll(List<Users> users) {
                    for (int i = 0; i < users.size(); i++) {
                        if (horizotalAdapter.getDatas().contains(users.get(i))) {
                            horizotalAdapter.remove(users.get(i));
                        }
                    }
                    horizotalAdapter.notifyDataSetChanged();
                }
            };
            // The search fragment sits hidden in its container until onAfterTextChanged shows that
            // panel for non-empty text.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.new_fl_search_container, searchFragment).commitAllowingStateLoss();
        }

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean hasCreateNotes() {
        return false;
    }

    /**
     * Appends to both the master list and the adapter; the copy widens List<T> to the
     * ArrayList<Contact> the adapter takes. Contacts are not checked for duplicates.
     */
    public <T extends Contact> void addContacts(List<T> contacts) {
        mAllContacts.addAll(contacts);
        mAdapter.add(new ArrayList<Contact>(contacts));
    }

    /**
     * Empties both the master list and the adapter rows.
     */
    public void clearContacts() {
        mAllContacts.clear();
        mAdapter.clear();
    }

    /**
     * Inflates the layout, finds every view and applies the searchAble, hasSelectLayout,
     * hasHeaderView and hasShowChecked hooks. The strip is always set up, but its tap handler is
     * attached only in checked mode.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.new_contacts_layout, container, false);

        mSearchContainer = root.findViewById(R.id.new_layoutContainer);
        mSearchContainer.setVisibility(searchAble() ? View.VISIBLE : View.GONE);

        mRefreshLayout = (ExSwipeRefreshLayout) root.findViewById(R.id.new_pull_to_refresh);

        // Pull-to-refresh forwards to the onRefresh hook, passing the layout so a subclass can
        // work with it.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NewContactsFragment.this.onRefresh(mRefreshLayout);
            }
        });

        mSideBar = (SideBar) root.findViewById(R.id.new_sidrbar);
        mDialog = (TextView) root.findViewById(R.id.new_dialog);
        mSideBar.setTextView(mDialog);


        mClear = (ImageView) root.findViewById(R.id.new_ivClearText);
        mSearch = (EditText) root.findViewById(R.id.new_et_search);


        mListView = (ListView) root.findViewById(R.id.new_lv_contacts);

        selectLayout = (LinearLayout) root.findViewById(R.id.new_selectLayout);
        selectNum = (TextView) root.findViewById(R.id.new_selectNum);

        if (hasSelectLayout()) {
            selectLayout.setVisibility(View.VISIBLE);
            setSelectNum(0);
        } else {
            selectLayout.setVisibility(View.GONE);
        }
        sure = (TextView) root.findViewById(R.id.new_sure);
        sure.setOnClickListener(this);

        mListView.setDividerHeight(0);

        // A header shifts every ListView position by one, which onItemClick and
        // OnLetterChangedListener compensate for.
        if (hasHeaderView()) {
            View view = onCreateHeaderView();
            mListView.addHeaderView(view);
        }

        boolean has = hasShowChecked();

        fl_content = (FrameLayout) root.findViewById(R.id.new_fl_content_select);
        fl_structure = (FrameLayout) root.findViewById(R.id.new_fl_structure_ex_select);
        fl_search = (FrameLayout) root.findViewById(R.id.new_fl_search_container);
        recent_contacts = (FrameLayout) root.findViewById(R.id.recent_contacts);
        recyclerViewLayout = (LinearLayout) root.findViewById(R.id.new_recyclerViewLayout);
        recyclerViewText = (TextView) root.findViewById(R.id.new_recyclerViewText);

        recyclerView = (RecyclerView) root.findViewById(R.id.new_recyclerView);

        horizotalAdapter = new SelectUserByStuctureAdapter(getActivity());
        // The same dp_3 value pads all four sides of each strip item, so neighbouring items end up
        // twice that apart.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_3);
        recyclerView.addItemDecoration(new MySpaceItemSpan(dimensionPixelSize, dimensionPixelSize));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(horizotalAdapter);

        // Tapping a user in the strip deselects them everywhere: their list row, mCheckMaps, the
        // strip itself, and whichever child panel is visible.
        if (has) {
            horizotalAdapter.setOnHolderItemClickListener(new BaseRecyclerAdapter.OnHolderItemClickListener() {
                @Override
                public void onHolderItemClick(int position) {
                    Users item = horizotalAdapter.getItem(position);
                    List<Contact> datas = mAdapter.getDatas();
                    int size = datas.size();
                    // Stops at the first row whose user id matches; only the position mark is
                    // cleared here, and the map is handled below.
                    for (int i = 0; i < size; i++) {
                        Users users = (Users) datas.get(i);
                        //通讯录联系人
                        if (item.getColUid() == users.getColUid()) {
                            Set<Integer> selectedPositions = mAdapter.getSelectedPositions();
                            selectedPositions.remove(i);
                            break;
                        }
                    }
                    //组织架构的联系人
                    if (mCheckMaps.containsKey(horizotalAdapter.getItem(position).getColUid())) {
                        mCheckMaps.remove(horizotalAdapter.getItem(position).getColUid());
                        horizotalAdapter.remove(horizotalAdapter.getItem(position));
                    }
                    horizotalAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    setRecyclerViewLayoutShow();
                    //组织架构联系人
                    if (structureFragment != null && fl_structure.getVisibility() == View.VISIBLE && structureFragment instanceof EXSelectUserByStuctureFragment) {
                        ((EXSelectUserByStuctureFragment) structureFragment).onCheckedClick(item.getColUid());
                    }
                    //最近联系人
                    if (recentSelectFragment != null && recent_contacts.getVisibility() == View.VISIBLE && recentSelectFragment instanceof SelectRecentChatFragment) {
                        ((SelectRecentChatFragment) recentSelectFragment).onCheckedClick(item.getColUid());
                    }
                    //搜索联系人
                    if (fl_search.getVisibility() == View.VISIBLE) {
                        searchFragment.notifyDataSetChanged();
                    }
                }
            });
        }
        return root;
    }

    /**
     * Inflated against mListView for layout params without attaching it; the layout's own title
     * text stays unless getHeaderTitle() returns something non-empty.
     */
    protected View onCreateHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.user_contace_header_new_layout, mListView, false);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.title);
        LinearLayout ll_chatGruop = (LinearLayout) headerView.findViewById(R.id.ll_chatgroup);
        ll_chatGruop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    protected boolean selectAble() {
        return false;
    }

    protected boolean searchAble() {
        return true;
    }

    /**
     * Switches checked mode on: it enables checkedPut, checkedRemove and checkedClear, the search
     * fragment, strip taps and the teacher search path.
     */
    protected boolean hasShowChecked() {
        return false;
    }

    /**
     * The clear button just empties the text, which fires SearchTextWatcher, so onAfterTextChanged
     * does the reset work.
     */
    private void initListener() {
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
     * Maps a touched letter to the first adapter row in that section; -1 means no contact falls
     * under it, so nothing scrolls. Example: 'C' at adapter row 7 with one header scrolls to row
     * 8.
     */
    private final class OnLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                int headerViewsCount = mListView.getHeaderViewsCount();
                if (headerViewsCount == 0) {
                    mListView.setSelection(position);
                } else {
                    mListView.setSelection(position + headerViewsCount);
                }
            }
        }
    }

    private final class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Only afterTextChanged reacts, so filtering sees the finished text of each edit.
         */
        @Override
        public void afterTextChanged(Editable s) {
            onAfterTextChanged();
        }
    }

    /**
     * Item spacing for the strip: landscape pads left and right, longitudinal pads top and bottom.
     */
    class MySpaceItemSpan extends RecyclerView.ItemDecoration {
        private int landscape;
        private int longitudinal;

        public MySpaceItemSpan(int landscape, int longitudinal) {
            this.landscape = landscape;
            this.longitudinal = longitudinal;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = longitudinal;
            outRect.bottom = longitudinal;
            outRect.left = landscape;
            outRect.right = landscape;
        }
    }

    /**
     * Case-insensitive substring match of the query against the name, the sort key with spaces
     * removed, and the two spellings in the sort token. Contacts with a null name are skipped, and
     * results keep mAllContacts order with each contact at most once.
     */
    private List<Contact> search(String str) {
        List<Contact> filterList = new ArrayList<Contact>();
        for (Contact contact : mAllContacts) {
            if (contact.getName() != null) {
                if (contact.getName().toLowerCase(Locale.CHINESE)
                        .contains(str.toLowerCase(Locale.CHINESE)) //名称字符串
                        || contact.getSortKey().toLowerCase(Locale.CHINESE)
                        .replace(" ", "").contains(
                                str.toLowerCase(Locale.CHINESE)) //查找
                        || contact
                        .getSortToken()
                        .simpleSpell
                        .toLowerCase(Locale.CHINESE)
                        .contains(
                                str.toLowerCase(Locale.CHINESE))

                        || contact
                        .getSortToken()
                        .wholeSpell
                        .toLowerCase(Locale.CHINESE)
                        .contains(
                                str.toLowerCase(Locale.CHINESE))) {
                    if (!filterList.contains(contact)) {
                        filterList.add(contact);
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * True makes a tap toggle the row; false makes each tap replace the whole selection with that
     * one row.
     */
    protected boolean isMultiselect() {
        return true;
    }

    /**
     * First updates the selection when selectAble() is true, then always forwards to the abstract
     * onItemClick with an adapter-relative position. Example: with a header, tapping ListView
     * position 3 toggles adapter row 2 and calls onItemClick(2, contact); the header itself at 0
     * is ignored.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        if (selectAble()) {
            if (mListView.getHeaderViewsCount() > 0) {
                if (position > 0) {
                    Users item = (Users) mAdapter.getItem(position - 1);
                    if (isMultiselect()) {
                        if (mAdapter.getSelectedPositions().contains(
                                position - 1)) {
                            mAdapter.getSelectedPositions().remove(position - 1);
                            checkedRemove(item);
                        } else {
                            mAdapter.getSelectedPositions().add(position - 1);
                            checkedPut(item);
                        }
                    } else {
                        // Single-select: clearing the positions and the checked map first leaves
                        // exactly the tapped row chosen.
                        mAdapter.getSelectedPositions().clear();
                        checkedClear();
                        mAdapter.getSelectedPositions().add(position - 1);
                        checkedPut(item);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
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
            // Runs after every selection change so the strip's visibility and count follow
            // mCheckMaps.
            setRecyclerViewLayoutShow();
        }
        if (mListView.getHeaderViewsCount() > 0) {
            if (position > 0) {
                // With a header, ListView hands out its header-wrapping adapter, so the raw
                // position is used here and gives the same contact as mAdapter at position - 1.
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                onItemClick(position - 1, contact);
            }
        } else {
            Contact contact = mAdapter.getItem(position);
            onItemClick(position, contact);
        }
    }

    abstract protected void onItemClick(int position, Contact contact);

    /**
     * Called on pull-to-refresh; does nothing by default.
     */
    protected void onRefresh(SwipeRefreshLayout refresh) {
    }

    public void autoRefresh() {
        mRefreshLayout.autoRefresh();
    }

    /**
     * Records a pick in mCheckMaps and the strip; outside checked mode it does nothing, so only
     * the adapter positions change.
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
     * Removes from the strip only when the id was in the map, keeping the two in step.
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
     * Returns the field itself, so a caller's changes alter this fragment's selection; call
     * notifyRecycle afterwards to redraw.
     */
    public Map<Long, Users> getCheckMaps() {

        return mCheckMaps;
    }

    /**
     * Resynchronises the views after mCheckMaps changes elsewhere: rebuilds the strip in map
     * order, recomputes the list's selected positions by user id, then refreshes both adapters and
     * the strip layout.
     */
    public void notifyRecycle() {
        if (hasShowChecked()) {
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
            for (int i = 0; i < size; i++) {
                Users users = (Users) datas.get(i);
                if (mCheckMaps.containsKey(users.getColUid())) {
                    selectedPositions.add(i);
                }
            }

            mAdapter.notifyDataSetChanged();

            horizotalAdapter.notifyDataSetChanged();

            setRecyclerViewLayoutShow();
        }
    }

    /**
     * Shows the organisation panel with the given fragment; setting initType to 1 makes clearing
     * the search and back() return to it.
     */
    public void replaceStructure(BaseFragment fragment) { //老师多选组织架构

        fl_structure.setVisibility(View.VISIBLE);
        fl_content.setVisibility(View.GONE);
        recent_contacts.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        structureFragment = fragment;
        ft.replace(R.id.new_fl_structure_ex_select, fragment).commitAllowingStateLoss();
        initType = 1;
    }

    /**
     * Same as replaceStructure for the recent-contacts panel, with initType 2.
     */
    public void replaceRecentContacts(BaseFragment fragment) {
        recent_contacts.setVisibility(View.VISIBLE);
        fl_content.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_structure.setVisibility(View.GONE);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        recentSelectFragment = fragment;
        ft.replace(R.id.recent_contacts, fragment).commitAllowingStateLoss();
        initType = 2;
    }


    /**
     * Always returns true, so this fragment handles back itself. It first re-marks list rows from
     * mCheckMaps, since picks may have changed in another panel, then steps back one level: a
     * child panel gets back() first, search returns to the base panel, and the bare list finishes.
     */
    @Override
    public boolean back() {
        Utils.closeSoftKeyboard(getActivity());
        if (mCheckMaps.size() != 0) { //有选择数目
            mAdapter.getSelectedPositions().clear();
            for (Map.Entry<Long, Users> entries : mCheckMaps.entrySet()) {
                for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                    Users contact = (Users) mAdapter.getDatas().get(i);
                    if (contact.getColUid() == entries.getKey() && i < mAdapter.getDatas().size()) {
                        mAdapter.getSelectedPositions().add(i);
                    }
                }
            }
        } else {
            mAdapter.getSelectedPositions().clear();
        }
        mAdapter.notifyDataSetChanged();
        if (initType == 1) { //当前是组织架构
            // A hidden organisation panel while initType is 1 means the user is leaving a search,
            // so it gets the current map to show picks made there.
            if (fl_structure.getVisibility() == View.GONE && structureFragment instanceof EXSelectUserByStuctureFragment) { //从内容界面切回
                ((EXSelectUserByStuctureFragment) structureFragment).setmCheckMaps(mCheckMaps);
            }
            if (fl_structure.getVisibility() == View.VISIBLE) {
                boolean back = structureFragment.back();
                // The child returned false, meaning it is at its top level, so the view drops back
                // to the contact list and base 0.
                if (!back) { //回到最初层
                    recent_contacts.setVisibility(View.GONE);
                    fl_structure.setVisibility(View.GONE);
                    fl_content.setVisibility(View.VISIBLE);
                    initType = 0;
                    mSearch.setText("");
                }
            } else { //搜索阶段
                fl_search.setVisibility(View.GONE);
                recent_contacts.setVisibility(View.GONE);
                fl_structure.setVisibility(View.VISIBLE);
                mSearch.setText("");
            }

        } else if (initType == 2) {//当前是最近联系人
            if (recent_contacts.getVisibility() == View.GONE && recentSelectFragment instanceof SelectRecentChatFragment) {
                ((SelectRecentChatFragment) recentSelectFragment).setmCheckMaps(mCheckMaps);
            }
            if (recent_contacts.getVisibility() == View.VISIBLE) {
                boolean back = recentSelectFragment.back();
                if (!back) { //回到最初层
                    recent_contacts.setVisibility(View.GONE);
                    fl_structure.setVisibility(View.GONE);
                    fl_content.setVisibility(View.VISIBLE);
                    initType = 0;
                    mSearch.setText("");
                }
            } else { //搜索阶段
                fl_structure.setVisibility(View.GONE);
                fl_search.setVisibility(View.GONE);
                recent_contacts.setVisibility(View.VISIBLE);
                mSearch.setText("");
            }

        } else { //返回最初的地方
            if (fl_search.getVisibility() == View.VISIBLE) {
                fl_search.setVisibility(View.GONE);
                recent_contacts.setVisibility(View.GONE);
                fl_content.setVisibility(View.VISIBLE);
                mSearch.setText("");
            } else {
                finish();
            }
        }
        return true;
    }

    /**
     * Non-empty selection: slides the strip in only if it is currently gone, then updates the
     * count; for example, two picks show "已选择 (2 人)". Empty selection: plays the hide animation
     * and sets the strip gone only in onAnimationEnd, so the slide-out stays visible.
     */
    public void setRecyclerViewLayoutShow() {

        if (hasShowChecked()) {
            if (mCheckMaps.size() != 0) {
                if (recyclerViewLayout.getVisibility() == View.GONE) {
                    Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_strucure_down);
                    recyclerViewLayout.startAnimation(popContentAnimation);
                    recyclerViewLayout.setVisibility(View.VISIBLE);
                }
                recyclerViewText.setText("已选择 (" + mCheckMaps.size() + " 人)");
            } else {
                //消失
                Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_strucure_up);
                recyclerViewLayout.startAnimation(popContentAnimation);
                popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        recyclerViewLayout.setVisibility(View.GONE);
                        recyclerViewText.setText("");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * Checks every user in whichever panel is visible. The list panel is handled here by adding
     * each shown row to the map, positions and strip while skipping ones already present; the
     * other panels delegate to their fragment.
     */
    public void checkAll() {
        // fl_content is tested first, so the list wins whenever it is visible; each later branch
        // also requires the other panels to be hidden.
        if (fl_content.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                Users users = (Users) mAdapter.getDatas().get(i);
                if (!mCheckMaps.containsKey(users.getColUid())) {
                    mCheckMaps.put(users.getColUid(), users);
                }
                if (!mAdapter.getSelectedPositions().contains(i)) {
                    mAdapter.getSelectedPositions().add(i);
                }
                if (!horizotalAdapter.getDatas().contains(users)) {
                    horizotalAdapter.add(users);
                }
            }
            horizotalAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            setRecyclerViewLayoutShow();
        } else if (fl_content.getVisibility() == View.GONE && recent_contacts.getVisibility() == View.GONE && structureFragment != null && fl_structure.getVisibility() == View.VISIBLE) { //全选组织架构
            if (structureFragment instanceof EXSelectUserByStuctureFragment) {
                ((EXSelectUserByStuctureFragment) structureFragment).checkAll();
            }
        } else if (fl_content.getVisibility() == View.GONE && fl_structure.getVisibility() == View.GONE && recentSelectFragment != null && recent_contacts.getVisibility() == View.VISIBLE) {
            if (recentSelectFragment instanceof SelectRecentChatFragment) {
                ((SelectRecentChatFragment) recentSelectFragment).checkAll();
            }
        } else if (fl_search.getVisibility() == View.VISIBLE && fl_content.getVisibility() == View.GONE && fl_structure.getVisibility() == View.GONE && recent_contacts.getVisibility()==View.GONE) { //全选搜索
            // searchFragment reports its additions through onCheckAll, so only the strip's
            // visibility needs updating here.
            searchFragment.checkAll();
            setRecyclerViewLayoutShow();
        }
    }

    /**
     * Mirror of checkAll. In the list panel it removes only the rows currently shown, so picks
     * hidden by a filter or made in other panels stay selected.
     */
    public void cancelCheck() {
        if (fl_content.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                Users users = (Users) mAdapter.getDatas().get(i);
                if (mCheckMaps.containsKey(users.getColUid())) {
                    mCheckMaps.remove(users.getColUid());
                }
                if (mAdapter.getSelectedPositions().contains(i)) {
                    mAdapter.getSelectedPositions().remove(i);
                }
                if (horizotalAdapter.getDatas().contains(users)) {
                    horizotalAdapter.remove(users);
                }
            }
            horizotalAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            setRecyclerViewLayoutShow();
        } else if (fl_content.getVisibility() == View.GONE && recent_contacts.getVisibility() == View.GONE && structureFragment != null && fl_structure.getVisibility() == View.VISIBLE) { //取消全选组织架构
            if (structureFragment instanceof EXSelectUserByStuctureFragment) {
                ((EXSelectUserByStuctureFragment) structureFragment).cancelCheck();
            }
        } else if (fl_content.getVisibility() == View.GONE && fl_structure.getVisibility() == View.GONE && recentSelectFragment != null && recent_contacts.getVisibility() == View.VISIBLE) {
            if (recentSelectFragment instanceof SelectRecentChatFragment) {
                ((SelectRecentChatFragment) recentSelectFragment).cancelCheck();
            }
        } else if (fl_search.getVisibility() == View.VISIBLE && recent_contacts.getVisibility() == View.GONE && fl_content.getVisibility() == View.GONE && fl_structure.getVisibility() == View.GONE) { //取消全选搜索
            searchFragment.cancelCheck();
            setRecyclerViewLayoutShow();
        }
    }

}
