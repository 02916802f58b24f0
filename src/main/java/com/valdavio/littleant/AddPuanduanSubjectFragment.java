/*
 * Defines one kind of question page for the add-question pager. It gives the shared base a fixed
 * score list from 1 to 10, two answer choices of which only one may be picked, a title and the
 * type code "J". When the continue button is pressed it checks the current entry first. If the
 * entry is complete, it appends a new page of the same kind to the parent pager and moves to that
 * page.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.view.View;

import com.keyboard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPuanduanSubjectFragment extends AddSubjectFragmentImpl{

    /**
     * Builds the ten whole-number scores 1.0 through 10.0 in ascending order, on every call.
     */
    @Override
    protected List<Double> onCreateScores() {
        List<Double> scores=new ArrayList<Double>();
        scores.add(1d);
        scores.add(2d);
        scores.add(3d);
        scores.add(4d);
        scores.add(5d);
        scores.add(6d);
        scores.add(7d);
        scores.add(8d);
        scores.add(9d);
        scores.add(10d);
        return scores;
    }

    @Override
    protected List<String> onCreateRightAnswer() {
        List<String> answers=new ArrayList<String>();
        answers.add("正确");
        answers.add("错误");
        return answers;
    }

    /**
     * Returning true allows only a single answer, which matches the two answers above.
     */
    @Override
    protected boolean uniqueAsnwer() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "添加判断题";
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click; the checks below act only on the continue
        // button.
        super.onClick(v);
        if(v==mContinueAdd){
            // A stem counts as missing only when the text is null and the image list is null or
            // empty; answers use the same rule on the next line.
            if((getTextTigan()==null&&(getImageTigan()==null||getImageTigan().size()==0))){
                ToastUtils.getInstance(getActivity()).show("请先添加题干!");
            }else if(getTextAnswer()==null&&(getImageAnswer()==null||getImageAnswer().size()==0)){
                ToastUtils.getInstance(getActivity()).show("请添加答案!");
            }else if(getSelectedScore()<0){
                ToastUtils.getInstance(getActivity()).show("请选择分数!");
            }else{
                AddSubjectsPagerFragment pager=(AddSubjectsPagerFragment)getParentFragment();
                // The new page's default score is this page's getDefaultScore(), so the next
                // question starts with the same score.
                pager.addFragment(new AddPuanduanSubjectFragment(){
                    @Override
                    protected double onCreateDefaultScore() {
                        return AddPuanduanSubjectFragment.this.getDefaultScore();
                    }
                });
                // The new page is last, so with three pages this selects index 2 and the title
                // shows (3/3).
                pager.setCurrentItem(pager.getTotleItem()-1);
                pager.setTitle("添加判断题(" + pager.getTotleItem() + "/" + pager.getTotleItem() + ")");
            }
        }
    }

    @Override
    public String getSubjectType() {
        return "J";
    }
}
