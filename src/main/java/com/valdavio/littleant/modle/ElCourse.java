/*
 * Serializable record of an online course, holding its name, price and free flag, content, series
 * flag, type, cover image, video count, start, end and course times, publish state and publisher.
 * It also holds the team, users, videos and evaluations, along with jindu, collection state, a
 * student count, an average evaluation and whether a class can be opened. money, videoNum and the
 * yes/no flags are Strings, so callers compare text rather than numbers or booleans.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class ElCourse implements Serializable {

	/**
	 * Fixed serialVersionUID; changing it makes instances serialized under the current value
	 * unreadable.
	 */
	private static final long serialVersionUID = -8427650536825551779L;

	private String id;
	private String courseName;
	/**
	 * isFree, isSeries and isPublish are Strings, not booleans; nothing here parses them, so they
	 * hold whatever the source sets.
	 */
	private String isFree; // 是否收费
	private String money;
	private String content;
	private String isSeries;// 是否系列课程
	private String courseTypeId;
	private String image;
	private String videoNum;
	private Timestamp startTime;
	private Timestamp endTime;
	/**
	 * startTime, endTime and courseTime are all Timestamps, and nothing here checks their order or
	 * relation.
	 */
	private Timestamp courseTime;// 课程时长
	private String isPublish; // 是否发布
	/**
	 * publisher_id and publisher are separate Strings that nothing here keeps in step.
	 */
	private String publisher_id; // 发布人
	private String publisher; // 发布人

	private ElCourseType courseType;
	private ElTeam team;
	/**
	 * The list setters store the given references, so later changes made through the caller's
	 * lists show up here.
	 */
	private List<ElUser> users;
	private List<ElVideo> videos;
	private List<ElEvaluate> evaluates;
	private String jindu;
	private int limitPerson; // 最大限制人数
	private Timestamp createTime;
	/**
	 * Primitive, so an unset virtual class id reads 0 and cannot be told apart from id 0.
	 */
	private long virtualClassId;
	private boolean canOpenClass;
	private String showCourse;
	private String courseStatus; // 状态
	private String typeName;
	/**
	 * Exposed as getIsCollect and setCollect, which JavaBean naming treats as two different
	 * properties, isCollect and collect. Any mapping that relies on those names may therefore read
	 * and write the flag under different keys.
	 */
	private boolean isCollect;// 是否收藏
	/**
	 * Both counters start at 0 explicitly, which is also the default for an int field.
	 */
	private int evaluateAvgNum = 0;
	private int studentNum = 0;

	public String getShowCourse() {
		return showCourse;
	}

	public void setShowCourse(String showCourse) {
		this.showCourse = showCourse;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public int getLimitPerson() {
		return limitPerson;
	}

	public void setLimitPerson(int limitPerson) {
		this.limitPerson = limitPerson;
	}

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public long getVirtualClassId() {
		return virtualClassId;
	}

	public void setVirtualClassId(long virtualClassId) {
		this.virtualClassId = virtualClassId;
	}

	public boolean isCanOpenClass() {
		return canOpenClass;
	}

	public void setCanOpenClass(boolean canOpenClass) {
		this.canOpenClass = canOpenClass;
	}

	public String getCourseStatus() {
		return courseStatus;
	}

	public void setCourseStatus(String courseStatus) {
		this.courseStatus = courseStatus;
	}

	public boolean getIsCollect() {
		return isCollect;
	}

	public void setCollect(boolean collect) {
		this.isCollect = collect;
	}

	public int getEvaluateAvgNum() {
		return evaluateAvgNum;
	}

	public void setEvaluateAvgNum(int evaluateAvgNum) {
		this.evaluateAvgNum = evaluateAvgNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsSeries() {
		return isSeries;
	}

	public void setIsSeries(String isSeries) {
		this.isSeries = isSeries;
	}

	public String getCourseTypeId() {
		return courseTypeId;
	}

	public void setCourseTypeId(String courseTypeId) {
		this.courseTypeId = courseTypeId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideoNum() {
		return videoNum;
	}

	public void setVideoNum(String videoNum) {
		this.videoNum = videoNum;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public Timestamp getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(Timestamp courseTime) {
		this.courseTime = courseTime;
	}

	public String getIsPublish() {
		return isPublish;
	}

	public void setIsPublish(String isPublish) {
		this.isPublish = isPublish;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public List<ElVideo> getVideos() {
		return videos;
	}

	public void setVideos(List<ElVideo> videos) {
		this.videos = videos;
	}

	public ElCourseType getCourseType() {
		return courseType;
	}

	public void setCourseType(ElCourseType courseType) {
		this.courseType = courseType;
	}

	public List<ElUser> getUsers() {
		return users;
	}

	public void setUsers(List<ElUser> users) {
		this.users = users;
	}

	public List<ElEvaluate> getEvaluates() {
		return evaluates;
	}

	public void setEvaluates(List<ElEvaluate> evaluates) {
		this.evaluates = evaluates;
	}

	public ElTeam getTeam() {
		return team;
	}

	public void setTeam(ElTeam team) {
		this.team = team;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
