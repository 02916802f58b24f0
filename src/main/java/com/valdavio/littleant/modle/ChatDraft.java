package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Unsent text of one chat (chatId) for one logged-in user (hostId). Both ids are stored as
 * strings, so queries compare them with uid + "".
 */
@Table
public class ChatDraft implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@NoAutoIncrement
	private String id;

	@Column
	private String chatId;

	@Column
	private String content;

	@Column
	private String hostId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

}
