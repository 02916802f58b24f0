package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;

/**
 * Rows are keyed by chatGroupId together with hostId, so one group can be stored once for
 * each logged-in account; id is the local row id only. avatar holds up to several member
 * avatars joined with "#". type 0 is an ordinary group, 1 a department group.
 */
@Table
public class ChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private long id;

	@Column
	private long chatGroupId;

	@Column
	private String name;

	@Column
	private String avatar;

	@Column
	private int type;

	@Column
	private long ownerId;

	@Column
	private long hostId;

	@Transient
	private Users owner;

	@Transient
	private List<Users> members;

	public long getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(long chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getHostId() {
		return hostId;
	}

	public void setHostId(long hostId) {
		this.hostId = hostId;
	}

	public Users getOwner() {
		return owner;
	}

	public void setOwner(Users owner) {
		this.owner = owner;
	}

	public List<Users> getMembers() {
		return members;
	}

	public void setMembers(List<Users> members) {
		this.members = members;
	}

}
