package com.valdavio.littleant.modle;

import java.io.Serializable;

public class StudyTrack implements Serializable {

	private static final long serialVersionUID = 1L;

	private int biaoyang;
	private double subjectAccuracy; // 百分比
	private int jiaoan;
	private int weike;
	private KnowledgePoint knowledgePoint;

	public int getBiaoyang() {
		return biaoyang;
	}

	public void setBiaoyang(int biaoyang) {
		this.biaoyang = biaoyang;
	}

	public double getSubjectAccuracy() {
		return subjectAccuracy;
	}

	public void setSubjectAccuracy(double subjectAccuracy) {
		this.subjectAccuracy = subjectAccuracy;
	}

	public int getJiaoan() {
		return jiaoan;
	}

	public void setJiaoan(int jiaoan) {
		this.jiaoan = jiaoan;
	}

	public int getWeike() {
		return weike;
	}

	public void setWeike(int weike) {
		this.weike = weike;
	}

	public KnowledgePoint getKnowledgePoint() {
		return knowledgePoint;
	}

	public void setKnowledgePoint(KnowledgePoint knowledgePoint) {
		this.knowledgePoint = knowledgePoint;
	}

}
