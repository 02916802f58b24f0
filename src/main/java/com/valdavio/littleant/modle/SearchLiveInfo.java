package com.valdavio.littleant.modle;

import java.io.Serializable;

public class SearchLiveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long liveInfoId;
	private String liveInfoTitle;
	private String teacherName;
	private String schoolName;
	private String courseName;
	private Users user;

	public long getLiveInfoId() {
		return liveInfoId;
	}

	public void setLiveInfoId(long liveInfoId) {
		this.liveInfoId = liveInfoId;
	}

	public String getLiveInfoTitle() {
		return liveInfoTitle;
	}

	public void setLiveInfoTitle(String liveInfoTitle) {
		this.liveInfoTitle = liveInfoTitle;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

}
