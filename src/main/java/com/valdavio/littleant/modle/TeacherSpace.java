package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class TeacherSpace implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uid;
	private Users user;
	private Course course;
	private School school;
	private String introduction;
	private List<PushSubject> pushSubjects;
	private List<Material> jiaofu;
	private List<Material> weike;
	private List<LiveInfo> liveInfos;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public List<PushSubject> getPushSubjects() {
		return pushSubjects;
	}

	public void setPushSubjects(List<PushSubject> pushSubjects) {
		this.pushSubjects = pushSubjects;
	}

	public List<Material> getJiaofu() {
		return jiaofu;
	}

	public void setJiaofu(List<Material> jiaofu) {
		this.jiaofu = jiaofu;
	}

	public List<Material> getWeike() {
		return weike;
	}

	public void setWeike(List<Material> weike) {
		this.weike = weike;
	}

	public List<LiveInfo> getLiveInfos() {
		return liveInfos;
	}

	public void setLiveInfos(List<LiveInfo> liveInfos) {
		this.liveInfos = liveInfos;
	}

}
