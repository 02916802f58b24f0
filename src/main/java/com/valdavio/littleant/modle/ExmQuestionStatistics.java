/*
 * Joins one ExmQuestion with its correct rate, the Users who answered it right and wrong, and an
 * ExmQuestionOptionStatistics breakdown. ExmOverallStatistics keeps a list of these for the
 * questions recommended for explanation.
 */
package com.valdavio.littleant.modle;

import java.util.List;

public class ExmQuestionStatistics {

    /**
     * 题
     */
    private ExmQuestion question;

    /**
     * 正确率
     */
    private double rightPercent;

    /**
     * 选这道题的正确用户
     */
    private List<Users> rightUsers;

    /**
     * 选择这道题的错误用户
     */
    private List<Users> wrongUsers;

    /**
     * 选项分析
     */
    private ExmQuestionOptionStatistics optionStatistics;

    public ExmQuestion getQuestion() {
        return question;
    }

    public void setQuestion(ExmQuestion question) {
        this.question = question;
    }

    /**
     * rightPercent is stored as given and is not recomputed from the sizes of rightUsers and
     * wrongUsers, so both must be set together for them to agree.
     */
    public double getRightPercent() {
        return rightPercent;
    }

    public void setRightPercent(double rightPercent) {
        this.rightPercent = rightPercent;
    }

    public List<Users> getRightUsers() {
        return rightUsers;
    }

    public void setRightUsers(List<Users> rightUsers) {
        this.rightUsers = rightUsers;
    }

    public List<Users> getWrongUsers() {
        return wrongUsers;
    }

    public void setWrongUsers(List<Users> wrongUsers) {
        this.wrongUsers = wrongUsers;
    }

    public ExmQuestionOptionStatistics getOptionStatistics() {
        return optionStatistics;
    }

    public void setOptionStatistics(ExmQuestionOptionStatistics optionStatistics) {
        this.optionStatistics = optionStatistics;
    }
}
