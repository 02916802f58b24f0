/*
 * Wraps one FuzzyHomework with its position in a list and, once the item is expanded, the answer
 * statistics and answers for it. The two field groups are filled at different times by separate
 * setter calls. Nothing here loads or computes the second group.
 */
package com.valdavio.littleant.modle;

import java.util.List;

/**
 * 模糊作业
 * 
 * @Description 如果没有索引相关信息（比如答题人数、答案）则说明他没有展开
 * 
 *
 */
public class FuzzyHomeworkItem {
	/** 初始化有的参数 */
	private FuzzyHomework homework;// 作业
	/**
	 * The index is whatever the caller last set. Nothing here changes it if the list is reordered.
	 */
	private int index;// 在列表中的索引

	/** 展开后有的参数 */
	private int answerTotalCount;// 总答题人数
	/**
	 * Until the item is expanded, the counts and averages read 0 and the two lists read null. An
	 * answerCount of 0 alone does not show whether the item was never expanded or simply has no
	 * answers.
	 */
	private int answerCount;// 已提交答案人数
	private double aveElapsedTime;// 平均耗时
	private double aveUnderstand;// 平均理解程度
	private List<FuzzyHomeworkAnswer> answerList;// 所有的答案列表
	private List<FuzzyHomeworkAnswer> recentAnswerList;// 最近的答案

	public FuzzyHomework getHomework() {
		return homework;
	}

	public void setHomework(FuzzyHomework homework) {
		this.homework = homework;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getAnswerTotalCount() {
		return answerTotalCount;
	}

	public void setAnswerTotalCount(int answerTotalCount) {
		this.answerTotalCount = answerTotalCount;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public double getAveElapsedTime() {
		return aveElapsedTime;
	}

	public void setAveElapsedTime(double aveElapsedTime) {
		this.aveElapsedTime = aveElapsedTime;
	}

	public double getAveUnderstand() {
		return aveUnderstand;
	}

	public void setAveUnderstand(double aveUnderstand) {
		this.aveUnderstand = aveUnderstand;
	}

	public List<FuzzyHomeworkAnswer> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<FuzzyHomeworkAnswer> answerList) {
		this.answerList = answerList;
	}

	public List<FuzzyHomeworkAnswer> getRecentAnswerList() {
		return recentAnswerList;
	}

	public void setRecentAnswerList(List<FuzzyHomeworkAnswer> recentAnswerList) {
		this.recentAnswerList = recentAnswerList;
	}

}
