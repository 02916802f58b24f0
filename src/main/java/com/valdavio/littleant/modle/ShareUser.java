package com.valdavio.littleant.modle;

import java.io.Serializable;

/**
 * A contact to share with: type 0 is a user (user), type 1 a chat group (chatGroup).
 */
public class ShareUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private Users user;
	private ChatGroup chatGroup;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public ChatGroup getChatGroup() {
		return chatGroup;
	}

	public void setChatGroup(ChatGroup chatGroup) {
		this.chatGroup = chatGroup;
	}

}
