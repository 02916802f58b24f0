package com.valdavio.littleant.modle;

import java.io.Serializable;

public class PersonalCenter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Users user;
	private String introduction;
	private String school;
	private String course;
	private String grade;
	private AntLevel level;
	private int score;

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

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
