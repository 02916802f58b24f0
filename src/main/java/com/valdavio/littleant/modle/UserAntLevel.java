package com.valdavio.littleant.modle;

import java.io.Serializable;

public class UserAntLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	private AntLevel level;
	private int score;

	public AntLevel getLevel() {
		return level;
	}

	public void setLevel(AntLevel level) {
		this.level = level;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
