package com.valdavio.littleant.modle;

import java.io.Serializable;

public class FuzzyHomework implements Serializable {

	private static final long serialVersionUID = 1L;

	private int questionCount;

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

}
