package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class Structure implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long parentId;
	private String name;
	private long schoolId;
	private String schoolName;
	private int lever; // 层级
	private int memberCount;
	private boolean hasSubStructure;
	private Structure parent;
	private List<Structure> children;
	private List<StructureMember> chargeMembers;
	private ChatGroup chatGroup;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getLever() {
		return lever;
	}

	public void setLever(int lever) {
		this.lever = lever;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public boolean isHasSubStructure() {
		return hasSubStructure;
	}

	public void setHasSubStructure(boolean hasSubStructure) {
		this.hasSubStructure = hasSubStructure;
	}

	public Structure getParent() {
		return parent;
	}

	public void setParent(Structure parent) {
		this.parent = parent;
	}

	public List<Structure> getChildren() {
		return children;
	}

	public void setChildren(List<Structure> children) {
		this.children = children;
	}

	public List<StructureMember> getChargeMembers() {
		return chargeMembers;
	}

	public void setChargeMembers(List<StructureMember> chargeMembers) {
		this.chargeMembers = chargeMembers;
	}

	public ChatGroup getChatGroup() {
		return chatGroup;
	}

	public void setChatGroup(ChatGroup chatGroup) {
		this.chatGroup = chatGroup;
	}

}
