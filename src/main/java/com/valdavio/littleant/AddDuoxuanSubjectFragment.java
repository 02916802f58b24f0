/*
 * Multiple-choice question page with the same score options and A to D letters as the
 * single-choice page. It allows several answers, builds the text answer from the selected items
 * and reports type "MC". The continue button checks stem, answer and score in order and, when all
 * are present, appends a new multiple-choice page and selects it.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.view.View;

import com.keyboard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddDuoxuanSubjectFragment extends AddSubjectFragmentImpl {
    @Override
    protected List<Double> onCreateScores() {
        List<Double> defaultScores = new ArrayList<>();
        defaultScores.add(1.0);
        defaultScores.add(2.0);
        defaultScores.add(3.0);
        defaultScores.add(4.0);
        defaultScores.add(5.0);
        defaultScores.add(6.0);
        defaultScores.add(7.0);
        defaultScores.add(8.0);
        defaultScores.add(9.0);
        defaultScores.add(10.0);
        return defaultScores;
    }

    @Override
    protected List<String> onCreateRightAnswer() {
        List<String> strings = new ArrayList<>();
        strings.add("A");
        strings.add("B");
        strings.add("C");
        strings.add("D");
        return strings;
    }

    @Override
    public String getTextAnswer() {
        String selectAnswer = "";
        for (Item i : mAnswerAdapter.getDatas()) {
            if (i.selected) {
                selectAnswer += i.answer + " ";
            }
        }
        return selectAnswer;
    }

    @Override
    protected boolean uniqueAsnwer() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return "添加多选题";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mContinueAdd) {
            if (getTextTigan() == null && (getImageTigan() == null || getImageTigan().size() == 0)) {
                ToastUtils.getInstance(getActivity()).show("请先添加题干!");
            } else if ((getTextAnswer() == null || getTextAnswer().isEmpty()) && (getImageAnswer() == null || getImageAnswer().size() == 0)) {
                ToastUtils.getInstance(getActivity()).show("请添加答案!");
            } else if (getSelectedScore() < 0) {
                ToastUtils.getInstance(getActivity()).show("请选择分数!");
            } else {
                AddSubjectsPagerFragment parentFragment = (AddSubjectsPagerFragment) getParentFragment();
                // The new page takes this page's getDefaultScore() as its default; this class sets
                // no default of its own, so the first page uses the base class's.
                parentFragment.addFragment(new AddDuoxuanSubjectFragment() {
                    @Override
                    protected double onCreateDefaultScore() {
                        return AddDuoxuanSubjectFragment.this.getDefaultScore();
                    }
                });
                // The index is the total minus one, which is the page just added, and the title
                // shows it as n of n.
                parentFragment.setCurrentItem(parentFragment.getTotleItem() - 1);
                parentFragment.setTitle("添加多选题" + "(" + parentFragment.getTotleItem() + "/" + parentFragment.getTotleItem() + ")");
            }
        }
    }

    @Override
    public String getSubjectType() {
        return "MC";
    }
}
