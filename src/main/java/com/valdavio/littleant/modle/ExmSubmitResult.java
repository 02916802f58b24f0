package com.valdavio.littleant.modle;

import java.io.Serializable;

public class ExmSubmitResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long questionId;
	private ExmQuestion question;
	private String textAnswer;
	private String imageAnswer;
	private double score;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	public ExmQuestion getQuestion() {
		return question;
	}

	public void setQuestion(ExmQuestion question) {
		this.question = question;
	}

	public String getTextAnswer() {
		return textAnswer;
	}

	public void setTextAnswer(String textAnswer) {
		this.textAnswer = textAnswer;
	}

	public String getImageAnswer() {
		return imageAnswer;
	}

	public void setImageAnswer(String imageAnswer) {
		this.imageAnswer = imageAnswer;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

}
