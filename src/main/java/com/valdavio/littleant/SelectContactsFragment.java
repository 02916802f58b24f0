/*
 * Lets the user pick people and group chats from several panes: a recent-share list, an
 * organization structure, group chats, own contacts, class contacts and a search pane. Every pane
 * works on one LinkedHashMap of picks. Users are keyed by their uid and groups by their chat group
 * id, and the map is handed to each child fragment's constructor. Child callbacks call
 * notifyRecycle to refresh the "已选择" count. setViewVisibilty shows one pane at a time and records
 * it in initType, which onAfterTextChanged and back use to return to that pane after a search or a
 * nested step. Confirming drops the logged-in user's own uid and returns the remaining picks as a
 * list in the result Bundle.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.keyboard.utils.Utils;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host fragment that switches between child pickers by toggling container visibility, and also
 * acts as the click listener for its own header rows and buttons.
 */
public class SelectContactsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each FrameLayout hosts one child fragment. Select-all and cancel-all act on whichever of
     * them is currently VISIBLE, so visibility doubles as the record of the active pane.
     */
    private FrameLayout structureLayout /*控件不可见的时候 使用Gone*/, searchLayout, clazzLayout, contactsLayout, groupLayout;
    private TextView sureSelect, selectNum;
    private EditText mSearch;
    private View lineView, lineView2;
    private LinearLayout clazzTextLayout;
    private LinearLayout structureTextLayout;
    private LinearLayout emptyLayout;
    private LinearLayout groupTextLayout, layerContactsLayout;
    private NewSelectUserByStuctureFragment newSelectUserByStuctureFragment;
    private LinearLayout selfContactsLayout;
    private SelectUserContactFragment selectUserContactFragment; //自身通讯录
    private SelectSelfGroupChatFragment selectSelfGroupChatFragment; //群组回话
    private SelectClazzContactFragment selectClazzContactFragment;
    private NewSearchUserContactsFragment searchFragment;
    /**
     * Shared selection, with users keyed by getColUid and groups by getChatGroupId. LinkedHashMap
     * keeps insertion order, so the list returned on confirm follows the order in which entries
     * were picked.
     */
    private Map<Long, ShareUser> mCheckMaps = new LinkedHashMap<Long, ShareUser>();
    private ListView layerListView;
    private ImageView mClear;
    private LayerUserAdapter layerUserAdapter;
    /**
     * Set by the caller. 3 opens straight onto the structure pane and hides the recent list. 1
     * hides the group entry and keeps only user rows in the recent list. Any other value shows the
     * group entry.
     */
    private int type;
    /**
     * Last pane opened through setViewVisibilty: 0 for the recent list, 1 for structure, 2 for
     * groups, 3 for own contacts and 4 for class contacts. It stays 0 until a pane is chosen, and
     * back sets it to 0 again when a child reports it has nothing left to go back to.
     */
    private int initType;

    public SelectContactsFragment(int type) {
        this.type = type;
    }

    /**
     * putAll copies the caller's entries into this fragment's own map, so adding or removing keys
     * here leaves the caller's map unchanged.
     */
    public SelectContactsFragment(Map<Long, ShareUser> checkMaps, int type) {
        this.type = type;
        mCheckMaps.putAll(checkMaps);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Only looks up and caches views here. Listeners, the adapter and child fragments are
        // wired later in onActivityPrepared, once the activity exists.
        View rootView = inflater.inflate(R.layout.select_contacts_layout, container, false);
        mSearch = (EditText) rootView.findViewById(R.id.new_et_search);
        structureLayout = (FrameLayout) rootView.findViewById(R.id.structureLayout);
        searchLayout = (FrameLayout) rootView.findViewById(R.id.searchLayout);
        clazzLayout = (FrameLayout) rootView.findViewById(R.id.clazzLayout);
        contactsLayout = (FrameLayout) rootView.findViewById(R.id.contactsLayout);

        lineView = rootView.findViewById(R.id.lineView);
        lineView2 = rootView.findViewById(R.id.lineView2);

        groupLayout = (FrameLayout) rootView.findViewById(R.id.groupLayout_select);
        clazzTextLayout = (LinearLayout) rootView.findViewById(R.id.clazzTextLayout);
        groupTextLayout = (LinearLayout) rootView.findViewById(R.id.groupTextLayout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);

        selfContactsLayout = (LinearLayout) rootView.findViewById(R.id.selfContactsLayout);
        mClear = (ImageView) rootView.findViewById(R.id.new_ivClearText);
        structureTextLayout = (LinearLayout) rootView.findViewById(R.id.structureTextLayout);
        selectNum = (TextView) rootView.findViewById(R.id.selectNum);
        sureSelect = (TextView) rootView.findViewById(R.id.sureSelect);
        layerListView = (ListView) rootView.findViewById(R.id.layerListView);
        layerContactsLayout = (LinearLayout) rootView.findViewById(R.id.layerContactsLayout);
        return rootView;
    }

    @Override
    public String getTitle(Context context) {
        return "选择朋友";
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter must exist before initLayerContacts runs, because that request's response
        // adds rows straight into layerUserAdapter.
        adapterListView();
        // The right action-bar text also stores the select-all state. "全选" means the next tap
        // selects all, and "取消全选" means it clears. onClick compares this text to decide which to
        // do.
        setRightText("全选");
        getRightText().setOnClickListener(this);
        sureSelect.setOnClickListener(this);
        selectNum.setOnClickListener(this);
        groupTextLayout.setOnClickListener(this);
        structureTextLayout.setOnClickListener(this);
        selfContactsLayout.setOnClickListener(this);
        clazzTextLayout.setOnClickListener(this);

        // Type 3 hides both the structure entry and the recent list and immediately requests the
        // structure, so the structure pane is what the user sees first.
        if (type == 3) {
            structureTextLayout.setVisibility(View.GONE);
            layerContactsLayout.setVisibility(View.GONE);
            mSearch.setHint("搜索组织架构好友");
            enterChoiceRole();
        } else {
            // For type 1 the group entry and its divider are hidden; for other types both are
            // shown.
            if (type == 1) {
                groupTextLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                groupTextLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }
            // The recent-share list is loaded only outside type 3, and only then can
            // layerContactsLayout show rows.
            initLayerContacts();
            //只有老师有组织架构
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
                structureTextLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                structureTextLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                // For non-TEAC users, lineView2 stays visible only when type is 0.
                if (type != 0) {
                    lineView2.setVisibility(View.GONE);
                }
            }
        }
        // The anonymous subclass calls super first so the search fragment updates its selection
        // before the count label is refreshed from mCheckMaps.
        searchFragment = new NewSearchUserContactsFragment(mCheckMaps, type) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                SelectContactsFragment.this.notifyRecycle();
            }
        };
        // The search fragment is attached for every type but stays hidden until onAfterTextChanged
        // sees non-empty text.
        replaceFragment(R.id.searchLayout, searchFragment);
        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the pane recorded in initType.
                mSearch.setText("");
            }
        });
        mSearch.addTextChangedListener(new SearchTextWatcher());
        // Shows the count at once when the caller passed preselected entries; otherwise the label
        // keeps its layout default.
        if (mCheckMaps != null && mCheckMaps.size() != 0) {
            notifyRecycle();
        }
    }

    /**
     * Only afterTextChanged does work; it reacts to every edit, including programmatic setText("")
     * calls from back and the clear button.
     */
    private final class SearchTextWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int arg1, int arg2,
                                  int arg3) {
        }

        public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
        }

        public void afterTextChanged(Editable s) {
            onAfterTextChanged();
        }
    }

    /**
     * Switches between the search pane and the remembered pane. For example, after opening groups,
     * initType is 2. Typing "li" shows searchLayout and runs the search. Deleting back to "" hides
     * search and shows groupLayout again. With initType 0 the recent list returns.
     */
    private void onAfterTextChanged() {
        String text = mSearch.getText().toString();
        if (text.length() == 0) {
            if (initType == 1) {
                searchLayout.setVisibility(View.GONE);
                layerContactsLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
                clazzLayout.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.GONE);
                structureLayout.setVisibility(View.VISIBLE);
            } else if (initType == 2) {
                searchLayout.setVisibility(View.GONE);
                layerContactsLayout.setVisibility(View.GONE);
                structureLayout.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.GONE);
                clazzLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);
            } else if (initType == 3) {
                searchLayout.setVisibility(View.GONE);
                layerContactsLayout.setVisibility(View.GONE);
                structureLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
                clazzLayout.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.VISIBLE);
            } else if (initType == 4) {
                searchLayout.setVisibility(View.GONE);
                layerContactsLayout.setVisibility(View.GONE);
                structureLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.GONE);
                clazzLayout.setVisibility(View.VISIBLE);
            } else {
                searchLayout.setVisibility(View.GONE);
                structureLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.GONE);
                clazzLayout.setVisibility(View.GONE);
                layerContactsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Any non-empty text hides every other pane, so checkAll and checkCancelAll then reach
            // the search branch.
            layerContactsLayout.setVisibility(View.GONE);
            structureLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            // The query runs on every keystroke with the full current text. The right text is
            // reset because select-all now applies to the fresh search results.
            searchFragment.search(text);
            setRightText("全选");

        }
    }


    /**
     * Binds the recent-share list. Tapping a row toggles its key in mCheckMaps, and the checkboxes
     * are redrawn from the map instead of from the clicked view.
     */
    private void adapterListView() {
        layerUserAdapter = new LayerUserAdapter();
        layerListView.setAdapter(layerUserAdapter);
        layerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareUser shareUser = layerUserAdapter.getItem(position);
                if (shareUser != null) {
                    // Type 0 rows toggle by user uid and type 1 rows by chat group id. Rows of any
                    // other type change nothing, but the list and count are still refreshed.
                    if (shareUser.getType() == 0) {
                        if (mCheckMaps.containsKey(shareUser.getUser().getColUid())) {
                            mCheckMaps.remove(shareUser.getUser().getColUid());
                        } else {
                            mCheckMaps.put(shareUser.getUser().getColUid(), shareUser);
                        }
                    } else if (shareUser.getType() == 1) {
                        if (mCheckMaps.containsKey(shareUser.getChatGroup().getChatGroupId())) {
                            mCheckMaps.remove(shareUser.getChatGroup().getChatGroupId());
                        } else {
                            mCheckMaps.put(shareUser.getChatGroup().getChatGroupId(), shareUser);
                        }
                    }
                    // getView reads the check state from mCheckMaps, so a data-set refresh is
                    // enough to redraw every checkbox.
                    layerUserAdapter.notifyDataSetChanged();
                    selectNum.setText("已选择: " + mCheckMaps.size());
                }

            }
        });
    }


    /**
     * Loads the recent-share entries for the logged-in user's uid into the layered list. A loading
     * dialog is shown when the request starts and dismissed on both success and error.
     */
    private void initLayerContacts() {
        WebService.getInsance(getActivity()).getRecentShareUsers(new ObjectRequest<ShareUser, QXResponse<List<ShareUser>>>() {
            @Override
            public void onResponse(QXResponse<List<ShareUser>> listQXResponse) {
                super.onResponse(listQXResponse);
                //查看聊天会话记录
                dismissLoadingDialog();
                if (listQXResponse.getResult() != null && listQXResponse.getResult().size() != 0) {
                    List<ShareUser> shareUsers = listQXResponse.getResult();
                    // Type 1 keeps only type 0 (user) entries. For example, a response of [user,
                    // group, user] yields two rows, and a response of only groups yields zero rows
                    // and shows emptyLayout.
                    if (type == 1) {
                        for (int i = 0; i < shareUsers.size(); i++) {
                            if (shareUsers.get(i).getType() == 0) {
                                layerUserAdapter.add(shareUsers.get(i));
                            }
                        }
                    } else {
                        layerUserAdapter.addAll(shareUsers);
                    }
                    // Emptiness is checked on the adapter's data after filtering, not on the raw
                    // response.
                    if (layerUserAdapter.getDatas().size() == 0) {
                        layerListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        layerListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A null or empty result shows the same empty state as a filtered-out list.
                    layerListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissLoadingDialog();
                layerListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                // On failure the list is hidden and the Volley error message is shown as a toast.
                ToastUtils.getInstance(getActivity()).show(volleyError.getMessage());
            }

        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid());

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Dispatches by comparing the clicked view with cached fields; the action-bar text view is
     * compared through getRightText.
     */
    @Override
    public void onClick(View v) {
        if (v == sureSelect) {
            if (mCheckMaps.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("还没有选择呢!...");
            } else {
                // The logged-in user's own uid is removed before returning. If that was the only
                // pick, the second size check shows the "nothing chosen" toast and the fragment
                // stays open.
                if (mCheckMaps.containsKey(App.getInstance(getActivity()).getLoginUsers().getColUid())) {
                    mCheckMaps.remove(App.getInstance(getActivity()).getLoginUsers().getColUid());
                }
                notifyRecycle();
                if (mCheckMaps.size() == 0) {
                    ToastUtils.getInstance(getActivity()).show("还没有选择呢!...");
                } else {
                    ArrayList<ShareUser> shareUsers = new ArrayList<ShareUser>();
                    // values() iterates in insertion order, so the returned list keeps pick order.
                    // ArrayList is Serializable, which putSerializable requires.
                    shareUsers.addAll(mCheckMaps.values());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shareUsers", shareUsers);
                    finishForResult(bundle);
                }

            }


        } else if (v == selectNum) {
            if (mCheckMaps.size() != 0) {
                // Opens a screen listing the current picks. When that screen is destroyed, the
                // count and recent list are refreshed. The map is then pushed back through post
                // into whichever child pane is visible, so that pane's checkboxes match any
                // removals.
                startFragment(new UserChooseFragment(mCheckMaps) {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        SelectContactsFragment.this.notifyRecycle();
                        layerUserAdapter.notifyDataSetChanged();
                        //在销毁的时候刷新一下
                        if (structureLayout.getVisibility() == View.VISIBLE) {
                            if (newSelectUserByStuctureFragment != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        newSelectUserByStuctureFragment.setmCheckMaps(SelectContactsFragment.this.mCheckMaps);
                                    }
                                });

                            }
                        } else if (groupLayout.getVisibility() == View.VISIBLE) {
                            if (selectSelfGroupChatFragment != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectSelfGroupChatFragment.setmCheckMaps(SelectContactsFragment.this.mCheckMaps);
                                    }
                                });
                            }
                        } else if (searchLayout.getVisibility() == View.VISIBLE) {
                            if (searchFragment != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchFragment.setmCheckMaps(SelectContactsFragment.this.mCheckMaps);
                                    }
                                });

                            }
                        } else if (contactsLayout.getVisibility() == View.VISIBLE) {
                            if (selectUserContactFragment != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectUserContactFragment.setmCheckMaps(SelectContactsFragment.this.mCheckMaps);
                                    }
                                });

                            }
                        } else if (clazzLayout.getVisibility() == View.VISIBLE) {
                            if (selectClazzContactFragment != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectClazzContactFragment.setmCheckMaps(SelectContactsFragment.this.mCheckMaps);
                                    }
                                });

                            }
                        }

                    }
                });
            }
        } else if (v == structureTextLayout) {
            // Each tap sends a new structure request and, on success, replaces the structure
            // fragment with a fresh one built from the shared map.
            enterChoiceRole();
            setRightText("全选");
        } else if (v == groupTextLayout) {
            selectGroup();
            setRightText("全选");
        } else if (v == getRightText()) {
            // Toggles between select-all and cancel-all. Any other right text does nothing.
            if (getRightText().getText().toString().equals("全选")) {
                checkAll();
            } else if (getRightText().getText().toString().equals("取消全选")) {
                checkCancelAll();
            }
        } else if (v == selfContactsLayout) {
            selectSelfContacts();

        } else if (v == clazzTextLayout) {
            selectSelfClazzContacts();
        }
    }

    /**
     * Each tap builds a new contacts fragment that replaces the previous one in contactsLayout.
     * Its notifyContacts callback only refreshes the count.
     */
    private void selectSelfContacts() {
        selectUserContactFragment = new SelectUserContactFragment(mCheckMaps) {
            @Override
            protected void notifyContacts() {
                //做页面的刷新 -- 自定义的核实框
                SelectContactsFragment.this.notifyRecycle();
            }
        };
        replaceFragment(R.id.contactsLayout, selectUserContactFragment);
        setViewVisibilty(R.id.contactsLayout);
    }

    private void selectSelfClazzContacts() {
                // Same pattern as selectSelfContacts for class contacts. selectAble is forced to
                // true, so the child fragment's rows can be picked here.
                selectClazzContactFragment = new SelectClazzContactFragment(mCheckMaps) {
                    @Override
                    protected void notifyContacts() {
                        SelectContactsFragment.this.notifyRecycle();
                    }

                    @Override
                    public boolean selectAble() {
                        return true;
                    }
                };
                replaceFragment(R.id.clazzLayout, selectClazzContactFragment);
                setViewVisibilty(R.id.clazzLayout);
    }

    /**
     * Builds a group-chat picker over the shared map. Its notifyCheck callback keeps the count
     * label in sync, and the pane is recorded as initType 2.
     */
    private void selectGroup() {
        selectSelfGroupChatFragment = new SelectSelfGroupChatFragment(mCheckMaps) {

            @Override
            public void notifyCheck() {
                SelectContactsFragment.this.notifyRecycle();
            }
        };
        replaceFragment(R.id.groupLayout_select, selectSelfGroupChatFragment);
        setViewVisibilty(R.id.groupLayout_select);
    }

    /**
     * Clears picks only in the first matching visible pane. In the recent list, only keys of rows
     * in the adapter are removed, so picks made in other panes remain. The right text goes back to
     * "全选" first, whichever branch runs.
     */
    private void checkCancelAll() {
        getRightText().setText("全选");
        if (structureLayout.getVisibility() == View.VISIBLE && newSelectUserByStuctureFragment != null) {
            newSelectUserByStuctureFragment.cancelCheck();
        } else if (layerContactsLayout.getVisibility() == View.VISIBLE) {
            List<ShareUser> datas = layerUserAdapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                ShareUser shareUser = datas.get(i);
                if (shareUser.getType() == 0 && shareUser.getUser() != null) {
                    if (mCheckMaps.containsKey(shareUser.getUser().getColUid())) {
                        mCheckMaps.remove(shareUser.getUser().getColUid());
                    }
                } else if (shareUser.getType() == 1 && shareUser.getChatGroup() != null) {
                    if (mCheckMaps.containsKey(shareUser.getChatGroup().getChatGroupId())) {
                        mCheckMaps.remove(shareUser.getChatGroup().getChatGroupId());
                    }
                }
            }
            // Redraws the recent rows so their checkboxes reflect the removals.
            layerUserAdapter.notifyDataSetChanged();
        } else if (searchLayout.getVisibility() == View.VISIBLE && searchFragment != null && layerContactsLayout.getVisibility() == View.GONE &&
                structureLayout.getVisibility() == View.GONE && clazzLayout.getVisibility() == View.GONE &&
                groupLayout.getVisibility() == View.GONE) {
            searchFragment.cancelCheck();
        } else if (groupLayout.getVisibility() == View.VISIBLE && selectSelfGroupChatFragment != null && layerContactsLayout.
                getVisibility() == View.GONE && structureLayout.getVisibility() == View.GONE && clazzLayout.getVisibility()
                == View.GONE && searchLayout.getVisibility() == View.GONE) {
            selectSelfGroupChatFragment.cancelCheck();
        } else if (contactsLayout.getVisibility() == View.VISIBLE && selectUserContactFragment != null && layerContactsLayout.
                getVisibility() == View.GONE && structureLayout.getVisibility() == View.GONE && searchLayout.getVisibility()
                == View.GONE && clazzLayout.getVisibility() == View.GONE && groupLayout.getVisibility() == View.GONE) {
            selectUserContactFragment.cancelCheck();
        } else if (clazzLayout.getVisibility() == View.VISIBLE && selectClazzContactFragment != null && layerContactsLayout.
                getVisibility() == View.GONE && structureLayout.getVisibility() == View.GONE && searchLayout.getVisibility()
                == View.GONE && groupLayout.getVisibility() == View.GONE) {
            selectClazzContactFragment.cancelCheck();
        }
        // The count is refreshed in every case, including when no branch matched.
        notifyRecycle();
    }


    /**
     * Mirror of checkCancelAll. In the recent list, only keys not already present are added, so an
     * entry already picked in another pane keeps its existing ShareUser object. For example, with
     * uid 7 already chosen from search, select-all adds the other rows but leaves key 7 untouched.
     */
    private void checkAll() {
        getRightText().setText("取消全选");
        if (structureLayout.getVisibility() == View.VISIBLE && newSelectUserByStuctureFragment != null && layerContactsLayout.
                getVisibility() == View.GONE && searchLayout.getVisibility() == View.GONE
                && groupLayout.getVisibility() == View.GONE && contactsLayout.getVisibility() == View.GONE) {
            newSelectUserByStuctureFragment.checkAll();
        } else if (layerContactsLayout.getVisibility() == View.VISIBLE) {
            List<ShareUser> datas = layerUserAdapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                ShareUser shareUser = datas.get(i);
                if (shareUser.getType() == 0 && shareUser.getUser() != null) {
                    if (!mCheckMaps.containsKey(shareUser.getUser().getColUid())) {
                        mCheckMaps.put(shareUser.getUser().getColUid(), shareUser);
                    }
                } else if (shareUser.getType() == 1 && shareUser.getChatGroup() != null) {
                    if (!mCheckMaps.containsKey(shareUser.getChatGroup().getChatGroupId())) {
                        mCheckMaps.put(shareUser.getChatGroup().getChatGroupId(), shareUser);
                    }
                }
            }
            // Redraws the recent rows so each newly added key shows as checked.
            layerUserAdapter.notifyDataSetChanged();
        } else if (searchLayout.getVisibility() == View.VISIBLE && searchFragment !=
                null && layerContactsLayout.getVisibility() == View.GONE && structureLayout.getVisibility() == View.GONE
                && groupLayout.getVisibility() == View.GONE && contactsLayout.getVisibility() == View.GONE) {
            searchFragment.checkAll();
        } else if (groupLayout.getVisibility() == View.VISIBLE && selectSelfGroupChatFragment != null && layerContactsLayout.
                        getVisibility() == View.GONE && structureLayout.getVisibility() == View.GONE
                && searchLayout.getVisibility() == View.GONE && contactsLayout.getVisibility() == View.GONE) {
            selectSelfGroupChatFragment.checkAll();
        } else if (contactsLayout.getVisibility() == View.VISIBLE && selectUserContactFragment != null && layerContactsLayout.
                        getVisibility() == View.GONE && structureLayout.getVisibility() == View.GONE
                && searchLayout.getVisibility() == View.GONE && groupLayout.getVisibility() == View.GONE) {
            selectUserContactFragment.checkAll();
        } else if (clazzLayout.getVisibility() == View.VISIBLE && selectClazzContactFragment != null && layerContactsLayout.
                        getVisibility() == View.GONE && structureLayout.getVisibility() == View.GONE
                && searchLayout.getVisibility() == View.GONE && groupLayout.getVisibility() == View.GONE) {
            selectClazzContactFragment.checkAll();
        }
        // The count is refreshed after the child fragment or the loop has changed the map.
        notifyRecycle();
    }


    /**
     * Handles the back key inside this fragment and always returns true, so the host never
     * performs its own back handling. The keyboard is closed and select-all is reset first.
     */
    @Override
    public boolean back() {
        Utils.closeSoftKeyboard(getActivity());
        layerUserAdapter.notifyDataSetChanged();
        setRightText("全选");
        // Type 3: from search, back returns to the structure pane; from structure, the child walks
        // back first and the screen closes only when the child reports nothing to go back to.
        if (type == 3) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                structureLayout.setVisibility(View.VISIBLE);
                mSearch.setText("");
                return true;
            } else if (structureLayout.getVisibility() == View.VISIBLE) {
                // The child's back returns true when it handled the step itself. False means it is
                // at its top level.
                boolean b = newSelectUserByStuctureFragment.back();
                if (b) {
                    return true;
                } else {
                    finish();
                    return true;
                }
            } else {
                finish();
                return true;
            }
        } else {
            // For initType 1, a hidden structure pane means search was showing. The map is pushed
            // into the structure fragment so picks made in search appear there before it is shown
            // again.
            if (initType == 1) {
                if (structureLayout.getVisibility() == View.GONE) {
                    newSelectUserByStuctureFragment.setmCheckMaps(mCheckMaps);
                }
                if (structureLayout.getVisibility() == View.VISIBLE) {
                    boolean b = newSelectUserByStuctureFragment.back();
                    if (b) {
                        return true;
                    } else {
                        // The structure child is at its top, so the view returns to the recent
                        // list and initType resets to 0. The setText("") then takes the initType 0
                        // branch of onAfterTextChanged.
                        groupLayout.setVisibility(View.GONE);
                        structureLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        clazzLayout.setVisibility(View.GONE);
                        layerContactsLayout.setVisibility(View.VISIBLE);
                        initType = 0;
                        mSearch.setText("");
                    }
                } else {
                    searchLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    clazzLayout.setVisibility(View.GONE);
                    structureLayout.setVisibility(View.VISIBLE);
                    mSearch.setText("");
                }
            } else if (initType == 2) {
                if (groupLayout.getVisibility() == View.GONE) {
                    selectSelfGroupChatFragment.setmCheckMaps(mCheckMaps);
                }
                if (groupLayout.getVisibility() == View.VISIBLE) {
                    boolean b = selectSelfGroupChatFragment.back();
                    if (b) {
                        return true;
                    } else {
                        groupLayout.setVisibility(View.GONE);
                        structureLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        clazzLayout.setVisibility(View.GONE);
                        layerContactsLayout.setVisibility(View.VISIBLE);
                        initType = 0;
                        mSearch.setText("");
                    }
                } else {
                    groupLayout.setVisibility(View.GONE);
                    layerContactsLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    clazzLayout.setVisibility(View.GONE);
                    structureLayout.setVisibility(View.VISIBLE);
                    mSearch.setText("");
                }
            } else if (initType == 3) {
                if (contactsLayout.getVisibility() == View.GONE) {
                    selectUserContactFragment.setmCheckMaps(mCheckMaps);
                }
                if (contactsLayout.getVisibility() == View.VISIBLE) {
                    boolean b = selectUserContactFragment.back();
                    if (b) {
                        return true;
                    } else {
                        groupLayout.setVisibility(View.GONE);
                        structureLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        clazzLayout.setVisibility(View.GONE);
                        contactsLayout.setVisibility(View.GONE);
                        layerContactsLayout.setVisibility(View.VISIBLE);
                        initType = 0;
                        mSearch.setText("");
                    }
                } else {
                    groupLayout.setVisibility(View.GONE);
                    layerContactsLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    structureLayout.setVisibility(View.GONE);
                    clazzLayout.setVisibility(View.GONE);
                    contactsLayout.setVisibility(View.VISIBLE);
                    mSearch.setText("");
                }
            } else if (initType == 4) {
                if (clazzLayout.getVisibility() == View.GONE) {
                    selectClazzContactFragment.setmCheckMaps(mCheckMaps);
                }
                if (clazzLayout.getVisibility() == View.VISIBLE) {
                    boolean b = selectClazzContactFragment.back();
                    if (b) {
                        return true;
                    } else {
                        groupLayout.setVisibility(View.GONE);
                        structureLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        contactsLayout.setVisibility(View.GONE);
                        clazzLayout.setVisibility(View.GONE);
                        layerContactsLayout.setVisibility(View.VISIBLE);
                        initType = 0;
                        mSearch.setText("");
                    }
                } else {
                    groupLayout.setVisibility(View.GONE);
                    layerContactsLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    structureLayout.setVisibility(View.GONE);
                    contactsLayout.setVisibility(View.GONE);
                    clazzLayout.setVisibility(View.VISIBLE);
                    mSearch.setText("");
                }
            } else {
                // For initType 0, back from a search returns to the recent list; otherwise the
                // fragment finishes.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                    structureLayout.setVisibility(View.GONE);
                    clazzLayout.setVisibility(View.GONE);
                    layerContactsLayout.setVisibility(View.VISIBLE);
                    mSearch.setText("");
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 选择 角色
     */
    private void enterChoiceRole() {
        // Requests the structure for the logged-in uid, passing "-1" as the second argument. A
        // non-null result builds a structure picker without its own action bar and shows it as
        // initType 1. A null result or an error leaves the visible pane unchanged.
        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onResponse(QXResponse<Structure> structureQXResponse) {
                super.onResponse(structureQXResponse);
                Structure structure = structureQXResponse.getResult();
                if (structure != null) {
                    // The same structure object is passed as both of the first two arguments. The
                    // picker's onItemCheck callback refreshes the count label here.
                    newSelectUserByStuctureFragment = new NewSelectUserByStuctureFragment(structure
                            , structure, false, mCheckMaps) {
                        @Override
                        protected boolean hasActionBar() {
                            return false;
                        }

                        @Override
                        public void onItemCheck() {
                            SelectContactsFragment.this.notifyRecycle();
                        }
                    };
                    // The structure fragment is attached before its container is made visible.
                    replaceFragment(R.id.structureLayout, newSelectUserByStuctureFragment);
                    setViewVisibilty(R.id.structureLayout);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "-1");
    }


    /**
     * Shows one container, hides the others and records the matching initType. The searchLayout
     * branch leaves initType unchanged, so clearing the search later returns to the pane opened
     * before it.
     */
    public void setViewVisibilty(int visibiltyViewId) {
        if (visibiltyViewId == R.id.structureLayout) {
            structureLayout.setVisibility(View.VISIBLE);
            layerContactsLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.GONE);
            initType = 1;
        } else if (visibiltyViewId == R.id.layerContactsLayout) {
            layerContactsLayout.setVisibility(View.VISIBLE);
            structureLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            initType = 0;
        } else if (visibiltyViewId == R.id.groupLayout_select) {
            groupLayout.setVisibility(View.VISIBLE);
            layerContactsLayout.setVisibility(View.GONE);
            structureLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.GONE);
            initType = 2;
        } else if (visibiltyViewId == R.id.searchLayout) {
            searchLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            layerContactsLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.GONE);
            structureLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.GONE);
        } else if (visibiltyViewId == R.id.contactsLayout) {
            contactsLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.GONE);
            layerContactsLayout.setVisibility(View.GONE);
            structureLayout.setVisibility(View.GONE);
            initType = 3;
        } else if (visibiltyViewId == R.id.clazzLayout) {
            contactsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            clazzLayout.setVisibility(View.VISIBLE);
            layerContactsLayout.setVisibility(View.GONE);
            structureLayout.setVisibility(View.GONE);
            initType = 4;

        }
    }

    /**
     * Only rewrites the count label from the map size. List rows are redrawn separately through
     * notifyDataSetChanged.
     */
    private void notifyRecycle() {
        selectNum.setText("已选择: " + mCheckMaps.size());
    }


    /**
     * Renders recent-share rows. User rows show a single avatar, and group rows show a grid of
     * member avatars with a "[群组]" suffix after the name.
     */
    public class LayerUserAdapter extends EXBaseAdapter<ShareUser> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row is inflated only when there is no view to reuse. Its holder is stored as
            // the tag, so the getTag on the next line works on both new and reused rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contacts_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.chatview = (ChatIconView) convertView.findViewById(R.id.chatview);
                holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            ShareUser shareUser = getItem(position);
            if (shareUser.getType() == 0) {
                Users users = shareUser.getUser();
                if (users != null) {
                    holder.gridLayout.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    ExUploadImageUtils.getInstance(getActivity()).display(users.getAvatar(), holder.avatar);
                    // The check state is read from mCheckMaps on every bind, so a reused row never
                    // keeps the previous row's check.
                    holder.check_box.setChecked(mCheckMaps.containsKey(users.getColUid()));
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(users.getAvatar());
                    holder.chatview.setAvatar(strings);
                    holder.title.setText(users.getName());
                }
            } else if (shareUser.getType() == 1) {
                ChatGroup chatGroup = shareUser.getChatGroup();
                if (chatGroup != null) {
                    // Group rows swap the single avatar for the grid. Both branches set both
                    // visibilities, so reused rows switch type cleanly.
                    holder.gridLayout.setVisibility(View.VISIBLE);
                    holder.chatview.setImageLayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_10_15));
                    holder.avatar.setVisibility(View.GONE);
                    String str = chatGroup.getAvatar();
                    // The group avatar string holds several images separated by "#". For example,
                    // "a.png#b.png" gives two entries for the icon grid, and a string without "#"
                    // gives one.
                    String[] split = str.split("#");
                    ArrayList<String> users = new ArrayList<String>();
                    for (int i = 0; i < split.length; i++) {
                        users.add(split[i]);
                    }
                    holder.check_box.setChecked(mCheckMaps.containsKey(chatGroup.getChatGroupId()));
                    holder.chatview.setAvatar(users);
                    holder.title.setText(chatGroup.getName() + "  [群组]");
                }
            }
            return convertView;

        }
        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        public class ViewHolder {
            public TextView title;
            public CheckBox check_box;
            public ChatIconView chatview;
            public LinearLayout gridLayout;
            public ImageView avatar;

        }
    }

}
