package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.Date;

public class Evaluation implements Serializable {

	private static final long serialVersionUID = 1L;

	private double score; // 负数为扣分
	private Date date;
	private String comment;

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
