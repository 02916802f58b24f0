package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息附件. type 1 image, 2 audio, 3 video, 4 link. A stored attachment is a row of its own,
 * linked back to its message through messageId. savedAddress is the local copy of address.
 */
@Table
public class MessageAttachMent implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private long id;

	@Column
	private int type;

	@Column
	private String address;

	@Column
	private String savedAddress;

	@Column
	private String cover;

	@Column
	private String content;

	@Column
	private Date createTime;

	@Foreign(column = "messageId", foreign = "id")
	private Message message;

	@Transient
	private Users user;

	@Transient
	private boolean playing;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSavedAddress() {
		return savedAddress;
	}

	public void setSavedAddress(String savedAddress) {
		this.savedAddress = savedAddress;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

}
