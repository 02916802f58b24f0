/*
 * Lets the user choose who can see something: everyone, or only chosen classes and chosen friends.
 * The classes come from WebService for the logged-in user and are listed under a header holding
 * two radio options. Tapping a row toggles that class in checkclazz, and taps on the header labels
 * open contact pickers that rewrite mChooseWhiteUserList. The radio listeners keep the two options
 * exclusive, and the all option hides the class checkboxes. The confirm text gathers the choice in
 * parseId2Finish and passes it to finish4Result.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可见圈界面
 *
 */
public class ChooseYiChaoWhiteNumFragment extends RequestFragment<PBClazz>
        implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView listview;
    private RadioButton rb_bufen, rb_all;
    private TextView title, selectNum;
    private LinearLayout ll_choose_bufen, yichaoSelect, ll_choose_all;
    private ChooseAdapter mAdapter;
    /**
     * Chosen classes keyed by id: seeded from the constructor, toggled by row taps, and emptied
     * when the all option is in force.
     */
    private HashMap<Long, PBClazz> checkclazz = new HashMap<Long, PBClazz>();
    /**
     * Friends picked in the header pickers; its size is the count shown in selectNum.
     */
    private List<ShareUser> mChooseWhiteUserList = new ArrayList<ShareUser>();//已选的可见好友

    /**
     * list must not be null, since addAll is called on it without a check. hasCheck may be null or
     * empty, which leaves checkclazz empty and makes init select the all option.
     */
    public ChooseYiChaoWhiteNumFragment(List<PBClazz> hasCheck, List<ShareUser> list) {
        if (hasCheck != null && hasCheck.size() != 0) {
            initChecked(hasCheck);

        }
        mChooseWhiteUserList.addAll(list);
    }

    /**
     * Only refreshes the selected-friends label from the list given to the constructor.
     */
    private void initCheckedUser() {
        notifySelectNum();

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.chosee_not_see_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        listview = (ListView) rootView.findViewById(R.id.list_view);
        listview.setDividerHeight(0);
        // The header becomes row 0 of the list, which is why onItemClick ignores position 0 and
        // subtracts one.
        View headView = inflater.inflate(R.layout.choose_yichao_all_see_layout, listview, false);
        listview.addHeaderView(headView);
        rb_bufen = (RadioButton) headView.findViewById(R.id.rb_bufen);
        title = (TextView) headView.findViewById(R.id.title);
        selectNum = (TextView) headView.findViewById(R.id.selectNum);
        rb_all = (RadioButton) headView.findViewById(R.id.rb_all);
        ll_choose_bufen = (LinearLayout) headView.findViewById(R.id.ll_bufen_see);
        ll_choose_all = (LinearLayout) headView.findViewById(R.id.ll_choose_all);
        yichaoSelect = (LinearLayout) headView.findViewById(R.id.yichaoSelect);
        ll_choose_all.setOnClickListener(this);
        ll_choose_bufen.setOnClickListener(this);
        selectNum.setOnClickListener(this);
        title.setOnClickListener(this);
        // Both radio listeners act on becoming checked by unchecking the other button. They use
        // mAdapter, which only exists once init creates it, and init creates it before checking
        // either button.
        rb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_bufen.setChecked(false);
                    yichaoSelect.setVisibility(View.GONE);
                    mAdapter.setisShow(false);
                    mAdapter.notifyDataSetChanged();

                }
            }
        });
        rb_bufen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_all.setChecked(false);
                    yichaoSelect.setVisibility(View.VISIBLE);
                    mAdapter.setisShow(true);
                }
                // Unlike the all listener, this refresh also runs when the button is unchecked.
                mAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    protected View onCreateAbsListView() {
        return listview;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void requestData(ObjectRequest<PBClazz, QXResponse<List<PBClazz>>>
                                       request, Pagination pagination) {
        // The logged-in user's colUid is passed as a string; the pagination argument is not used.
        WebService.getInsance(getActivity()).getClazzesByUserId(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid());


    }

    @Override
    public String getTitle(Context context) {
        return "谁可以看";
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(false);//设置是否支持上拉下拉
        // The label is filled before init only when friends were passed in.
        if (mChooseWhiteUserList != null && mChooseWhiteUserList.size() != 0) {
            initCheckedUser();
        }
        init();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getRightText()) {
            parseId2Finish();
        } else if (v == ll_choose_all) {
            // Tapping the all row only ever checks it; it is unchecked through the other option or
            // a class row.
            boolean b1 = rb_all.isChecked();
            if (!b1) {
                rb_all.setChecked(!b1 ? true : false);
            }

        } else if (v == ll_choose_bufen) {
            boolean b1 = rb_bufen.isChecked();
            if (!b1) {
                rb_bufen.setChecked(!b1 ? true : false);
            } else {
                // Tapping the partial row while it is already checked toggles whether the class
                // checkboxes are shown.
                boolean b2 = mAdapter.getisShow();
                mAdapter.setisShow(!b2 ? true : false);
                mAdapter.notifyDataSetChanged();
            }

        } else if (v == title) {

            // Only entries of type 0 are passed to the picker, keyed by user colUid; with
            // duplicate uids the later entry wins.
            Map<Long, ShareUser> mChooseWhiteUserMap = new LinkedHashMap<Long, ShareUser>();
            for (int i = 0; i < mChooseWhiteUserList.size(); i++) {
                if (mChooseWhiteUserList.get(i).getType() == 0) {
                    mChooseWhiteUserMap.put(mChooseWhiteUserList.get(i).getUser().getColUid(), mChooseWhiteUserList.get(i));
                }

            }
            startFragment(new SelectContactsFragment(mChooseWhiteUserMap, 1) {
                @Override
                protected void finishForResult(Bundle data) {
                    super.finishForResult(data);
                    List<ShareUser> list = (List<ShareUser>) data.getSerializable("shareUsers");
                    // A missing or empty result leaves the previous friends untouched. Otherwise
                    // the list is replaced and the partial option is selected.
                    if (list == null || list.size() == 0)
                        return;
                    mChooseWhiteUserList.clear();

                    mChooseWhiteUserList.addAll(list);
                    rb_all.setChecked(false);
                    rb_bufen.setChecked(true);
                    notifySelectNum();

                }
            });
        } else if (v == selectNum) {

            if (mChooseWhiteUserList.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("暂没有选人!");
            } else {
                Map<Long, ShareUser> mChooseWhiteUserMap = new LinkedHashMap<Long, ShareUser>();
                for (int i = 0; i < mChooseWhiteUserList.size(); i++) {
                    if (mChooseWhiteUserList.get(i).getType() == 0) {
                        mChooseWhiteUserMap.put(mChooseWhiteUserList.get(i).getUser().getColUid(), mChooseWhiteUserList.get(i));
                    }

                }
                startFragment(new UserChooseFragment(mChooseWhiteUserMap) {
                    @Override
                    public void notifyContacts(ShareUser contact) {
                        // Removal relies on ShareUser equality with the entries in the list; a
                        // contact that is not found is ignored and the label is left as it was.
                        if (mChooseWhiteUserList.contains(contact)) {
                            mChooseWhiteUserList.remove(contact);
                            notifySelectNum();
                        }

                    }
                });
            }

        }
    }

    public void notifySelectNum() {
        selectNum.setText("已选" + mChooseWhiteUserList.size() + "人");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, so the adapter index is position minus one; tapping
        // position 3 toggles the class at index 2.
        if (position > 0) {
            if (rb_all.isChecked()) {
                // Leaving the all mode starts the class selection afresh. Unchecking rb_all does
                // not check rb_bufen, so both can end up unchecked, and parseId2Finish treats that
                // as a partial choice.
                checkclazz.clear();
            }
            rb_all.setChecked(false);
            PBClazz pbClazz = mAdapter.getItem(position - 1);
            if (checkclazz.containsKey(pbClazz.getId())) {
                checkclazz.remove(pbClazz.getId());
            } else {
                checkclazz.put(pbClazz.getId(), pbClazz);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initChecked(List<PBClazz> datas) {
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            PBClazz item = datas.get(i);
            Long id = item.getId();
            checkclazz.put(id, item);

        }
    }

    private void init() {
        getRightLogo().setVisibility(View.GONE);
        getRightText().setVisibility(View.VISIBLE);
        getRightText().setText(getString(R.string.sure));
        getRightText().setOnClickListener(this);
        mAdapter = new ChooseAdapter();
        listview.setOnItemClickListener(this);
        listview.setAdapter(mAdapter);
        requestFirstData();
        // The radio choice depends only on preselected classes, so friends passed in without
        // classes still open in the all mode.
        if (checkclazz.size() == 0) {
            rb_all.setChecked(true);
        } else {
            rb_bufen.setChecked(true);
            mAdapter.setisShow(true);
            mAdapter.notifyDataSetChanged();
        }

    }

    private void parseId2Finish() {
        // b is true whenever the all option is unchecked, including when neither option is
        // checked.
        boolean b = !rb_all.isChecked();
        List<PBClazz> chooseClazz = new ArrayList<PBClazz>();
        if (b) {
            // In partial mode at least one class or one friend is required; otherwise a toast is
            // shown and the fragment stays open.
            if (checkclazz.size() == 0 && mChooseWhiteUserList.size() == 0) {
                EXToastUtils.getInstance(getActivity()).show("请选择可见班级或可见好友");
                return;
            }

        }

        // 选择部分可见班级
        Set<Long> strings = checkclazz.keySet();
        for (Long s : strings) {
            PBClazz item = checkclazz.get(s);
            chooseClazz.add(item);
        }
        if (rb_all.isChecked()) {
            // In all mode the class result is null rather than an empty list, and both selections
            // are cleared before being passed on.
            chooseClazz = null;
            mChooseWhiteUserList.clear();
            checkclazz.clear();
        }
        finish4Result(chooseClazz, mChooseWhiteUserList);

    }

    /**
     * The base version ignores both arguments and only closes the fragment; an override can read
     * the selection.
     */
    public void finish4Result(List<PBClazz> chooseClazz, List<ShareUser> mChooseWhiteUserList) {
        finish();
    }

    private class ChooseAdapter extends EXBaseAdapter<PBClazz> {
        /**
         * True while the class checkboxes are shown; set by the radio listeners and by taps on the
         * partial row.
         */
        private boolean isShow;

        public void setisShow(boolean isShow) {
            this.isShow = isShow;
        }

        public boolean getisShow() {
            return isShow;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                Holder holder = new Holder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chosse_no_see_item_layout, parent, false);
                holder.ck = (CheckBox) convertView.findViewById(R.id.check);
                holder.tv_title = (TextView) convertView.findViewById(R.id.title);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            PBClazz item = getItem(position);
            // A class without a grade shows only its name.
            if (item.getGrade() != null) {
                String grade = item.getGrade().getName();
                // The grade name is prefixed with no separator, so grade "A" and class "3" show as
                // "A3".
                holder.tv_title.setText(grade + item.getName());
            } else {
                holder.tv_title.setText(item.getName());
            }
            if (isShow) {
                holder.ll_content.setVisibility(View.VISIBLE);
            } else {
                holder.ll_content.setVisibility(View.GONE);
            }
            // In all mode every checkbox shows unchecked, whatever checkclazz holds.
            if (rb_all.isChecked()) {
                holder.ck.setChecked(false);
            } else {
                holder.ck.setChecked(checkclazz.containsKey(item.getId()));
            }
            return convertView;
        }

        private class Holder {
            private CheckBox ck;
            private TextView tv_title;
            private LinearLayout ll_content;
        }
    }

}
