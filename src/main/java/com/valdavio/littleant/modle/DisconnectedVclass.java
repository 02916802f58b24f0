/*
 * Carries one user's link to a virtual class: user id, account, type, class code, join types, live
 * info, the virtual class id, and two sets of union teacher and class ids. Every setter stores the
 * value exactly as passed, with no copying or checks.
 */
package com.valdavio.littleant.modle;

import java.util.List;
import java.util.Set;

public class DisconnectedVclass {
	private long userId;
	private LiveInfo liveInfo;
	private String type;// 类型
	private String account;
	private String classCode;
	/**
	 * Stored as given and null until set.
	 */
	private List<String> joinType;
	
	
	/**
	 * Primitive long, so an unset id reads 0.
	 */
	private long vid;// 虚拟班级id
	
	//联盟的id集合
	private Set<Long> unionTeacherIds ;
	private Set<Long> unionClassIds;
	
	public Set<Long> getUnionTeacherIds() {
		return unionTeacherIds;
	}
	public void setUnionTeacherIds(Set<Long> unionTeacherIds) {
		this.unionTeacherIds = unionTeacherIds;
	}
	public Set<Long> getUnionClassIds() {
		return unionClassIds;
	}
	public void setUnionClassIds(Set<Long> unionClassIds) {
		this.unionClassIds = unionClassIds;
	}
	public List<String> getJoinType() {
		return joinType;
	}
	public void setJoinType(List<String> joinType) {
		this.joinType = joinType;
	}
	public long getUserId() {
		return userId;
	}
	public String getType() {
		return type;
	}
	public String getClassCode() {
		return classCode;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public LiveInfo getLiveInfo() {
		return liveInfo;
	}
	public void setLiveInfo(LiveInfo liveInfo) {
		this.liveInfo = liveInfo;
	}
	public long getVid() {
		return vid;
	}
	public void setVid(long vid) {
		this.vid = vid;
	}

}
