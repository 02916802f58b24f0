package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class LiveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long vid;
	private String title;
	private String password;
	private String schoolName;
	private String courseName;
	private Users user;
	private LiveCover liveCover;
	private Timestamp startTime;
	private List<LiveVideo> liveVideos;
	private int viewType; // 列表显示类型, 只在本地使用: 1 日期标题, 2 内容
	private boolean checked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public LiveCover getLiveCover() {
		return liveCover;
	}

	public void setLiveCover(LiveCover liveCover) {
		this.liveCover = liveCover;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public List<LiveVideo> getLiveVideos() {
		return liveVideos;
	}

	public void setLiveVideos(List<LiveVideo> liveVideos) {
		this.liveVideos = liveVideos;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
