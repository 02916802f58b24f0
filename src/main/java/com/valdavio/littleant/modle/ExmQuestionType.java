package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class ExmQuestionType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The same values as ShiJuanItemLinearLayout.TYPE_ and ZuJuanItemLinearLayout.TYPE_.
	 */
	public static final int TYPE_XUANZE = 1;// 选择
	public static final int TYPE_PANDUAN = 2;// 判断
	public static final int TYPE_JIANDA = 3;// 简答
	public static final int TYPE_TIANKONG = 4;// 填空

	private long id;
	private String title;
	private int type;
	private List<ExmQuestion> questions;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ExmQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExmQuestion> questions) {
		this.questions = questions;
	}

}
