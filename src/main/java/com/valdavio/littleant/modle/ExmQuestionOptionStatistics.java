/*
 * Breaks one question's answers down by option: a share and a list of Users for each of the
 * options A to F, plus the same pair for right and wrong answers. ExmQuestionStatistics holds one
 * of these as its option analysis. Every value is set on its own. The class computes nothing and
 * does not check that a share matches the size of its list, or that the shares add up.
 */
package com.valdavio.littleant.modle;

import java.util.List;

public class ExmQuestionOptionStatistics {
    /**
     * 选择A项的百分比
     */
    private double optionASelectPercent;
    /**
     * 选择B项目的百分比
     */
    private double optionBSelectPercent;
    /**
     * 选择C项目的百分比
     */
    private double optionCSelectPercent;
    /**
     * 选择D项目的百分比
     */
    private double optionDSelectPercent;
    /**
     * 选择E项目的百分比
     */
    private double optionESelectPercent;
    /**
     * 选择F项目的百分比
     */
    private double optionFSelectPercent;

    /**
     * 对的百分比
     */
    private double optionRightSelectPercent;

    /**
     * 错的百分比
     */
    private double optionWrongSelectPercent;

    /**
     * 选择A的用户
     */
    private List<Users> optionASelectUsers;
    /**
     * 选择B的用户
     */
    private List<Users> optionBSelectUsers;
    /**
     * 选择C的用户
     */
    private List<Users> optionCSelectUsers;
    /**
     * 选择D的用户
     */
    private List<Users> optionDSelectUsers;
    /**
     * 选择E的用户
     */
    private List<Users> optionESelectUsers;
    /**
     * 选择F的用户
     */
    private List<Users> optionFSelectUsers;

    /**
     * 选择对的用户
     */
    private List<Users> optionRightSelectUsers;
    /**
     * 选择错的用户
     */
    private List<Users> optionWrongSelectUsers;

    /**
     * Whether a share is a fraction or a percentage is decided by whoever fills it, not here. For
     * 3 answers out of 12, the producer could store 0.25 or 25, and readers must use the same
     * scale.
     */
    public double getOptionASelectPercent() {
        return optionASelectPercent;
    }

    public void setOptionASelectPercent(double optionASelectPercent) {
        this.optionASelectPercent = optionASelectPercent;
    }

    public double getOptionBSelectPercent() {
        return optionBSelectPercent;
    }

    public void setOptionBSelectPercent(double optionBSelectPercent) {
        this.optionBSelectPercent = optionBSelectPercent;
    }

    public double getOptionCSelectPercent() {
        return optionCSelectPercent;
    }

    public void setOptionCSelectPercent(double optionCSelectPercent) {
        this.optionCSelectPercent = optionCSelectPercent;
    }

    public double getOptionDSelectPercent() {
        return optionDSelectPercent;
    }

    public void setOptionDSelectPercent(double optionDSelectPercent) {
        this.optionDSelectPercent = optionDSelectPercent;
    }

    public double getOptionESelectPercent() {
        return optionESelectPercent;
    }

    public void setOptionESelectPercent(double optionESelectPercent) {
        this.optionESelectPercent = optionESelectPercent;
    }

    public double getOptionFSelectPercent() {
        return optionFSelectPercent;
    }

    public void setOptionFSelectPercent(double optionFSelectPercent) {
        this.optionFSelectPercent = optionFSelectPercent;
    }

    /**
     * The right and wrong shares are stored separately rather than one being derived from the
     * other. A reader gets wrong equal to 1 minus right (or 100 minus right) only if the producer
     * set both that way.
     */
    public double getOptionRightSelectPercent() {
        return optionRightSelectPercent;
    }

    public void setOptionRightSelectPercent(double optionRightSelectPercent) {
        this.optionRightSelectPercent = optionRightSelectPercent;
    }

    public double getOptionWrongSelectPercent() {
        return optionWrongSelectPercent;
    }

    public void setOptionWrongSelectPercent(double optionWrongSelectPercent) {
        this.optionWrongSelectPercent = optionWrongSelectPercent;
    }

    /**
     * All eight user lists have no initializer and return null until their setter runs. An option
     * nobody filled in reads null rather than an empty list, so check before iterating.
     */
    public List<Users> getOptionASelectUsers() {
        return optionASelectUsers;
    }

    public void setOptionASelectUsers(List<Users> optionASelectUsers) {
        this.optionASelectUsers = optionASelectUsers;
    }

    public List<Users> getOptionBSelectUsers() {
        return optionBSelectUsers;
    }

    public void setOptionBSelectUsers(List<Users> optionBSelectUsers) {
        this.optionBSelectUsers = optionBSelectUsers;
    }

    public List<Users> getOptionCSelectUsers() {
        return optionCSelectUsers;
    }

    public void setOptionCSelectUsers(List<Users> optionCSelectUsers) {
        this.optionCSelectUsers = optionCSelectUsers;
    }

    public List<Users> getOptionDSelectUsers() {
        return optionDSelectUsers;
    }

    public void setOptionDSelectUsers(List<Users> optionDSelectUsers) {
        this.optionDSelectUsers = optionDSelectUsers;
    }

    public List<Users> getOptionESelectUsers() {
        return optionESelectUsers;
    }

    public void setOptionESelectUsers(List<Users> optionESelectUsers) {
        this.optionESelectUsers = optionESelectUsers;
    }

    public List<Users> getOptionFSelectUsers() {
        return optionFSelectUsers;
    }

    public void setOptionFSelectUsers(List<Users> optionFSelectUsers) {
        this.optionFSelectUsers = optionFSelectUsers;
    }

    /**
     * These lists sit alongside rightUsers and wrongUsers in ExmQuestionStatistics. Nothing keeps
     * the two pairs in step, so a change must be made in both places.
     */
    public List<Users> getOptionRightSelectUsers() {
        return optionRightSelectUsers;
    }

    public void setOptionRightSelectUsers(List<Users> optionRightSelectUsers) {
        this.optionRightSelectUsers = optionRightSelectUsers;
    }

    public List<Users> getOptionWrongSelectUsers() {
        return optionWrongSelectUsers;
    }

    public void setOptionWrongSelectUsers(List<Users> optionWrongSelectUsers) {
        this.optionWrongSelectUsers = optionWrongSelectUsers;
    }
}
