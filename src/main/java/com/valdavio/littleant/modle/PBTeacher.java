package com.valdavio.littleant.modle;

import java.io.Serializable;

public class PBTeacher implements Serializable {

	private static final long serialVersionUID = 1L;

	private Users user;
	private ElCourseType course;

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public ElCourseType getCourse() {
		return course;
	}

	public void setCourse(ElCourseType course) {
		this.course = course;
	}

}
