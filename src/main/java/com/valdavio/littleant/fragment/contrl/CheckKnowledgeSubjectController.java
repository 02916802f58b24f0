/*
 * Coordinates a subject-picking screen inside a DrawerLayout. A KnowledgeFragment goes in the left
 * drawer and a CheckedSubjectsFragment in the right. Choosing a knowledge point puts a
 * CheckedSubjectsListFragment in the content area. The checked subjects live in one map keyed by
 * subject id: list checks toggle entries, deletes from the right menu remove them, and tapping the
 * confirm text hands them to the host fragment. destroy removes the fragments this class created,
 * and back handles the back key.
 */
package com.valdavio.littleant.fragment.contrl;

import android.app.AlertDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.valdavio.littleant.KnowledgeFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.CheckKnowledgeSubjectFragment;
import com.valdavio.littleant.fragment.myspase.CheckedSubjectsFragment;
import com.valdavio.littleant.fragment.myspase.CheckedSubjectsListFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckKnowledgeSubjectController implements KnowledgeFragment.OnKnowledgeSelectListener, View.OnClickListener, KnowledgeFragment.OnActionBarPreparedListener, CheckedSubjectsFragment.OnDeleteListener {
    private KnowledgeFragment knowledgeFragment;//左菜单
    private CheckedSubjectsFragment checkedSubjectsFragment;//右菜单
    private DrawerLayout drawerLayout;
    private OnReplaceFragment listener;
    private CheckKnowledgeSubjectFragment fragment;
    private CheckedSubjectsListFragment subjectsListFragment;
    /**
     * Keyed by subject id, so checking the same subject a second time removes it instead of adding
     * a duplicate. LinkedHashMap keeps the subjects in the order they were checked.
     */
    private Map<Long, PushSubject> datas = new LinkedHashMap<>();

    /**
     * Turns the host's right text into the confirm button and both sliding images into drawer
     * toggles. The drawer fragments are placed only when listener is non-null.
     */
    public CheckKnowledgeSubjectController(CheckKnowledgeSubjectFragment fragment, DrawerLayout drawerLayout, ImageView slidingImage_right, ImageView slidingImage_left, OnReplaceFragment listener) {
        this.fragment = fragment;
        this.fragment.setRightText(ResUtils.getString(R.string.sure));
        this.fragment.getRightText().setOnClickListener(this);
        knowledgeFragment = new KnowledgeFragment(false);
        knowledgeFragment.setOnKnowledgeSelectListener(this);
        knowledgeFragment.setOnActionBarPreparedListener(this);
        checkedSubjectsFragment = CheckedSubjectsFragment.newInstance();
        checkedSubjectsFragment.setOnDeleteListener(this);
        this.listener = listener;
        if (listener != null) {
            listener.replaceLeft(knowledgeFragment);
            listener.replaceRight(checkedSubjectsFragment);

        }
        this.drawerLayout = drawerLayout;
        slidingImage_right.setOnClickListener(this);
        slidingImage_left.setOnClickListener(this);

    }

    /**
     * Removes whichever of the three fragments exist in one transaction. commitAllowingStateLoss
     * lets this run even after state was saved.
     */
    public void destroy(FragmentManager fm) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (knowledgeFragment != null) {
            fragmentTransaction.remove(knowledgeFragment);
        }
        if (checkedSubjectsFragment != null) {
            fragmentTransaction.remove(checkedSubjectsFragment);
        }

        if (subjectsListFragment != null) {
            fragmentTransaction.remove(subjectsListFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onKnowledgeSelect(KnowledgePoint knowledgePoint) {
        // Closes the left drawer first so the new content list is visible.
        drawerLayout.closeDrawer(Gravity.START);
        List<PushSubject> lists = new ArrayList<>();
        lists.addAll(datas.values());
        // The list fragment receives the knowledge point id as a string plus a snapshot of the
        // current selection. For example, with two subjects already checked, it starts with those
        // two.
        subjectsListFragment = CheckedSubjectsListFragment.newInstance(knowledgePoint.getId() + "", lists);
        subjectsListFragment.setOnCheckedListener(new CheckedSubjectsListFragment.OnCheckedListener() {
            @Override
            public void OnChecked(PushSubject data) {

                // Toggles the subject: an id already in the map is removed, otherwise the subject
                // is added.
                if (datas.containsKey(data.getId())) {
                    datas.remove(data.getId());
                } else {
                    datas.put(data.getId(), data);
                }
                checkedSubjectsFragment.addData(lists);
            }

        });
        if (listener != null) {
            listener.replaceContent(subjectsListFragment);

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.slidingImage_left) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (v.getId() == R.id.slidingImage_right) {
            drawerLayout.openDrawer(Gravity.END);
        } else if (v.getId() == R.id.right_text) {
            // With nothing selected, a toast is shown instead of passing an empty list to the
            // host.
            if (datas.size() > 0) {
                List<PushSubject> lists = new ArrayList<>();
                lists.addAll(datas.values());
                fragment.setCheckDatas(lists);
            } else {
                ToastUtils.getInstance(fragment.getActivity()).show(ResUtils.getString(R.string.please_select_the_topic));
            }
        }
    }

    public void back() {
        // With the left drawer open, back goes to the knowledge tree. Otherwise an OK/Cancel
        // dialog asks before finishing the host fragment.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            knowledgeFragment.back();
        } else {
            DialogUtil dialogUtil = new DialogUtil(fragment.getActivity());
            dialogUtil.builderOkCancel(true);
            dialogUtil.setMessage(ResUtils.getString(R.string.sure_you_want_to_exit_the_selection_problem));
            dialogUtil.setOnDiaLogClickListener(new DialogUtil.OnDiaLogClickListener() {
                @Override
                public void onOkClick(AlertDialog dialog) {
                    dialog.dismiss();
                    fragment.finish();
                }
            });
            dialogUtil.show();

        }
    }

    @Override
    public void actionBarPrepared(View view) {
        // Hides the knowledge fragment's own action bar view.
        view.setVisibility(View.GONE);
    }


    @Override
    public void parentNode() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void OnDelete(PushSubject data) {
        // Passes the deleted subject to the list adapter, then drops its id from the selection.
        subjectsListFragment.getAdapter().updataData(data);
        datas.remove(data.getId());
    }

    /**
     * Implemented by the host to place a fragment into the left drawer, the right drawer or the
     * content container.
     */
    public interface OnReplaceFragment {
        void replaceLeft(BaseFragment fragment);

        void replaceRight(BaseFragment fragment);

        void replaceContent(BaseFragment fragment);
    }

}
