package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class ExmQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private int type;
	private double score;
	private String textAnswer;
	private String imageAnswer;
	private String textAnalysis;
	private String imageAnalysis;
	private List<KnowledgePoint> points;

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

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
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

	public String getTextAnalysis() {
		return textAnalysis;
	}

	public void setTextAnalysis(String textAnalysis) {
		this.textAnalysis = textAnalysis;
	}

	public String getImageAnalysis() {
		return imageAnalysis;
	}

	public void setImageAnalysis(String imageAnalysis) {
		this.imageAnalysis = imageAnalysis;
	}

	public List<KnowledgePoint> getPoints() {
		return points;
	}

	public void setPoints(List<KnowledgePoint> points) {
		this.points = points;
	}

}
