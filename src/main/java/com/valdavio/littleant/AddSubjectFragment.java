/*
 * Abstract contract for a question page in the pager: score, stem and answer getters in text and
 * image form, type and id, plus hooks that supply answer and score choices.
 */
package com.valdavio.littleant;

import java.util.List;

/***
 * 添加题目接口
 */
public abstract class AddSubjectFragment extends PagerItemFragment {
    public abstract double getSelectedScore();
    public abstract java.lang.String getTextAnswer();
    public abstract java.lang.String getTextTigan();
    public abstract List<String> getImageAnswer();
    public abstract List<String> getImageTigan();
    public abstract String getSubjectType();
    public abstract String getSubjectUUID();
    protected abstract boolean uniqueAsnwer();
    /***
     * 创建可选的答案(不是扣分选择)
     */
    protected abstract List<String> onCreateRightAnswer();
    /***
     * 创建可选分数
     */
    protected abstract List<Double> onCreateScores();

    /**
     * Returns -1, meaning no preset score, unless a subclass overrides it.
     */
    protected double onCreateDefaultScore(){
        return -1;
    }
}
