package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 叮消息. A comment on a Biu is itself a Biu, so comments holds the same type.
 */
public class Biu implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long userId;
	private Users user;
	private String content;
	private Timestamp createTime;
	private String messageUUID; // 由聊天消息生成时的消息 uuid
	private List<BiuAttachment> attachments;
	private List<BiuReceiver> receivers;
	private List<Biu> comments;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getMessageUUID() {
		return messageUUID;
	}

	public void setMessageUUID(String messageUUID) {
		this.messageUUID = messageUUID;
	}

	public List<BiuAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<BiuAttachment> attachments) {
		this.attachments = attachments;
	}

	public List<BiuReceiver> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<BiuReceiver> receivers) {
		this.receivers = receivers;
	}

	public List<Biu> getComments() {
		return comments;
	}

	public void setComments(List<Biu> comments) {
		this.comments = comments;
	}

}
