package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class CloudFileShare implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private Users user;
	private Timestamp createTime;
	private List<CloudFileShareAttachment> attachments;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public List<CloudFileShareAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<CloudFileShareAttachment> attachments) {
		this.attachments = attachments;
	}

}
