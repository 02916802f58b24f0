/*
 * Single-choice question page for the subject pager, offering scores 1 to 10 and answer letters A
 * to D, requiring a unique answer and reporting the type code "C". On the continue button it
 * checks the stem, the answer and the score in that order and toasts the first one missing. When
 * all are present it appends a fresh single-choice page to the parent pager and selects it.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.view.View;

import com.keyboard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddDanxuanSubjectFragment extends AddSubjectFragmentImpl {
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
    protected boolean uniqueAsnwer() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "添加单选题";
    }

    @Override
    protected double onCreateDefaultScore() {
        // The default of -1 lies outside the 1 to 10 options offered above.
        return -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler runs for every click before this check; only mContinueAdd leads to a
        // new page here.
        if (v == mContinueAdd) {
            // Either a text stem or at least one stem image is enough to pass.
            if (getTextTigan() == null && (getImageTigan() == null || getImageTigan().size() == 0)) {
                ToastUtils.getInstance(getActivity()).show("请先添加题干!");
            } else if (getTextAnswer() == null && (getImageAnswer() == null || getImageAnswer().size() == 0)) {
                ToastUtils.getInstance(getActivity()).show("请添加答案!");
            } else if (getSelectedScore() < 0) {
                ToastUtils.getInstance(getActivity()).show("请选择分数!");
            } else {
                // The new page takes this page's getDefaultScore() as its own default, so
                // consecutive questions start from the same default.
                AddSubjectsPagerFragment parentFragment = (AddSubjectsPagerFragment) getParentFragment();
                parentFragment.addFragment(new AddDanxuanSubjectFragment() {
                    @Override
                    protected double onCreateDefaultScore() {
                        return AddDanxuanSubjectFragment.this.getDefaultScore();
                    }
                });
                // The added page is last: with 3 pages, index 2 is selected and the title reads
                // "(3/3)".
                parentFragment.setCurrentItem(parentFragment.getTotleItem() - 1);
                parentFragment.setTitle("添加单选题" + "(" + parentFragment.getTotleItem() + "/" + parentFragment.getTotleItem() + ")");
            }
        }
    }

    @Override
    public String getSubjectType() {
        // Type code for this kind, next to "MC" for the multiple-choice page and "S" for the
        // short-answer page.
        return "C";
    }
}
