package com.valdavio.littleant.modle;

import java.io.Serializable;

public class ExmScoreRanking implements Serializable {

	private static final long serialVersionUID = 1L;

	private Users user;
	private boolean submited;
	private double score;

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public boolean isSubmited() {
		return submited;
	}

	public void setSubmited(boolean submited) {
		this.submited = submited;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

}
