package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Plain data holder for one video or live session. Several yes/no and numeric-looking values are
 * kept as strings, so callers must compare them as strings.
 */
public class ElVideo implements Serializable {

	/**
	 * ID
	 */
	private String id;

	/**
	 * 所属者
	 */
	private ElUser User;

	/**
	 * 用户id
	 */
	private String userID;

	/**
	 * 视频名称
	 */
	private String name;

	/**
	 * 是否正在直播
	 */
	private String isLive;

	/**
	 * 打开onlineclass的时间
	 */
	private Timestamp liveTime;

	/**
	 * 视频分类id
	 */
	private String categoryId;

	/**
	 * 是否可以自己打开onlineclass，0：老师打开，1：自己打开直播
	 */
	private boolean canMyself;

	/**
	 * 课程id
	 */
	private String courseId;

	/**
	 * 课程介绍
	 */
	private String intro;

	/**
	 * 直播结束时间
	 */
	private Timestamp endTime;

	/**
	 * 视频链接
	 */
	private String url;

	/**
	 * 原始视频链接
	 */
	private String oriUrl;

	/**
	 * 顺序编号
	 */
	private String squence;

	/**
	 * 视频缩略图url
	 */
	private String thumbNailUrl;

	/**
	 * 视频所处状态ID
	 */
	private String videoStateId;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 编辑成功后的时间
	 */
	private Timestamp editTime;

	/**
	 * 视频状态 , 上传未转码成功0，上传转码成功 1 ， 直播 2 ， 直播结束 3
	 */
	private String videoStatus;

	/**
	 * 该课程的virtual id 如果是优课的直播课，则为0 
	 */
	private int virtual_classId;

	/**
	 * 是否可以打开课堂，即老师已开课
	 */
	private boolean canOpenClass;

	/**
	 * 是否可以自己打开onlineclass，0：老师打开，1：自己打开直播
	 */
	public boolean isCanMyself() {
		// The field is a boolean, while the description above uses 0 and 1. Callers map that code
		// to true or false themselves.
		return canMyself;
	}

	public void setCanMyself(boolean canMyself) {
		this.canMyself = canMyself;
	}

	/**
	 * An int that is never set reads as 0, which the field note also gives as the value for a 优课
	 * live class. The two cases cannot be told apart.
	 */
	public int getVirtual_classId() {
		return virtual_classId;
	}

	public void setVirtual_classId(int virtual_classId) {
		this.virtual_classId = virtual_classId;
	}

	public boolean isCanOpenClass() {
		return canOpenClass;
	}

	public void setCanOpenClass(boolean canOpenClass) {
		this.canOpenClass = canOpenClass;
	}

	/**
	 * 直播结束时间
	 * 
	 * @return
	 */
	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	/**
	 * 视频状态 , 上传未转码成功0，上传转码成功 1 ， 直播 2 ， 直播结束 3
	 * 
	 * @return
	 */
	public String getVideoStatus() {
		// Held as a String, so the codes 0 to 3 in the description must be compared as "0" to "3",
		// not as numbers.
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	/**
	 * 用户信息
	 * 
	 * @return
	 */
	public ElUser getUser() {
		return User;
	}

	/**
	 * The field is named User with a capital letter, so the assignment below needs no this.
	 * Setting the user does not change userID; keep the two in step.
	 */
	public void setUser(ElUser user) {
		User = user;
	}

	/**
	 * 视频id
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 视频名字
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 创建课程简介
	 * 
	 * @return
	 */
	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * 编辑时间
	 * 
	 * @return
	 */
	public Timestamp getEditTime() {
		return editTime;
	}

	public void setEditTime(Timestamp editTime) {
		this.editTime = editTime;
	}

	/**
	 * 当前视频分类
	 * 
	 * @return categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * categoryId
	 * 
	 * @param categoryId
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * 是否正在直播
	 * 
	 * @return isLive
	 */
	public String getIsLive() {
		// A String rather than a boolean; the accepted values are set by whoever fills this
		// object.
		return isLive;
	}

	/**
	 * isLive
	 * 
	 * @param isLive
	 */
	public void setIsLive(String isLive) {
		this.isLive = isLive;
	}

	/**
	 * 直播发生的时间
	 * 
	 * @return liveTime
	 */
	public Timestamp getLiveTime() {
		return liveTime;
	}

	/**
	 * liveTime
	 * 
	 * @param liveTime
	 */
	public void setLiveTime(Timestamp liveTime) {
		this.liveTime = liveTime;
	}

	/**
	 * 视频资源路径
	 * 
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * url
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 上传原始视频
	 * 
	 * @return oriUrl
	 */
	public String getOriUrl() {
		return oriUrl;
	}

	/**
	 * oriUrl
	 * 
	 * @param oriUrl
	 */
	public void setOriUrl(String oriUrl) {
		this.oriUrl = oriUrl;
	}

	/**
	 * 缩略图url
	 * 
	 * @return thumbNailUrl
	 */
	public String getThumbNailUrl() {
		return thumbNailUrl;
	}

	/**
	 * thumbNailUrl
	 * 
	 * @param thumbNailUrl
	 */
	public void setThumbNailUrl(String thumbNailUrl) {
		this.thumbNailUrl = thumbNailUrl;
	}

	/**
	 * videoStateId
	 * 
	 * @return videoStateId
	 */
	public String getVideoStateId() {
		return videoStateId;
	}

	/**
	 * videoStateId
	 * 
	 * @param videoStateId
	 */
	public void setVideoStateId(String videoStateId) {
		this.videoStateId = videoStateId;
	}

	/**
	 * remark
	 * 
	 * @return remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * remark
	 * 
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 课程ID
	 * 
	 * @return courseId
	 */
	public String getCourseId() {
		return courseId;
	}

	/**
	 * courseId
	 * 
	 * @param courseId
	 */
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * 视频显示顺序
	 * 
	 * @return
	 */
	public String getSquence() {
		// A String, so sorting by it is lexical: "10" comes before "9" unless the values are
		// padded or parsed first.
		return squence;
	}

	public void setSquence(String squence) {
		this.squence = squence;
	}

}
