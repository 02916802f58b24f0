package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * type 0 is a comment, 1 a praise. toUser is set on a reply.
 */
public class TopicComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long topicId;
	private int type;
	private String content;
	private Timestamp createTime;
	private Users user;
	private Users toUser;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public Users getToUser() {
		return toUser;
	}

	public void setToUser(Users toUser) {
		this.toUser = toUser;
	}

}
