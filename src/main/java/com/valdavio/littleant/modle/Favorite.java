package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;

public class Favorite implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String content;
	private Timestamp time;
	private PushSubject subjects;
	private Material material;
	private LiveInfo liveInfo;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public PushSubject getSubjects() {
		return subjects;
	}

	public void setSubjects(PushSubject subjects) {
		this.subjects = subjects;
	}

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public LiveInfo getLiveInfo() {
		return liveInfo;
	}

	public void setLiveInfo(LiveInfo liveInfo) {
		this.liveInfo = liveInfo;
	}

}
