/*
 * Holds the class-wide result of an exam: the lowest, highest and average score, the names at each
 * extreme and on each side of the average, and the questions picked for explanation as
 * ExmQuestionStatistics entries. It has no logic of its own. Whatever computes the statistics
 * fills it through the setters or by adding to the lists that the getters hand out.
 */
package com.valdavio.littleant.modle;

import java.util.ArrayList;
import java.util.List;

public class ExmOverallStatistics {
    /**
     * 最低分
     */
    private double lowestScore;

    /**
     * 最高分
     */
    private double highestScore;

    /**
     * 平均分
     */
    private double averageScore;

    /**
     * 最低分用户
     */
    private List<String> lowestScoreNames=new ArrayList<>();

    /**
     * 最高分用户
     */
    private List<String> highestScoreNames=new ArrayList<>();

    /**
     * 存放低于平均分的人名
     */
    private List<String> average2lowestNames=new ArrayList<>();

    /**
     * 存放高于平均分用户人名
     */
    private List<String> average2highestNames=new ArrayList<>();

    /**
     * 推荐讲解的题
     */
    private List<ExmQuestionStatistics> recommendExplainQuestions;

    /**
     * Scores are plain doubles that read 0.0 until set, so an unset lowest score cannot be told
     * apart from a real score of zero.
     */
    public double getLowestScore() {
        return lowestScore;
    }

    public void setLowestScore(double lowestScore) {
        this.lowestScore = lowestScore;
    }

    public double getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(double highestScore) {
        this.highestScore = highestScore;
    }

    public double getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(double averageScore) {
        this.averageScore = averageScore;
    }

    /**
     * Returns the list itself rather than a copy, so names added through it change this object. It
     * starts as an empty ArrayList, so it is not null unless a setter passes null.
     */
    public List<String> getLowestScoreNames() {
        return lowestScoreNames;
    }

    public void setLowestScoreNames(List<String> lowestScoreNames) {
        this.lowestScoreNames = lowestScoreNames;
    }

    public List<String> getHighestScoreNames() {
        return highestScoreNames;
    }

    public void setHighestScoreNames(List<String> highestScoreNames) {
        this.highestScoreNames = highestScoreNames;
    }

    public List<String> getAverage2lowestNames() {
        return average2lowestNames;
    }

    public void setAverage2lowestNames(List<String> average2lowestNames) {
        this.average2lowestNames = average2lowestNames;
    }

    public List<String> getAverage2highestNames() {
        return average2highestNames;
    }

    public void setAverage2highestNames(List<String> average2highestNames) {
        this.average2highestNames = average2highestNames;
    }

    /**
     * Unlike the four name lists, this field has no initializer, so it returns null until
     * setRecommendExplainQuestions runs.
     */
    public List<ExmQuestionStatistics> getRecommendExplainQuestions() {
        return recommendExplainQuestions;
    }

    public void setRecommendExplainQuestions(List<ExmQuestionStatistics> recommendExplainQuestions) {
        this.recommendExplainQuestions = recommendExplainQuestions;
    }
}
