/*
 * Groups one user's image messages and text message with the Users they belong to. All three are
 * set once in the constructor and have no setters.
 */
package com.valdavio.littleant.modle;

import java.util.List;

public class GongPingUserMessage {
	private Users users;
	private List<Message> imageMessageList;
	private Message textMessage;

	public GongPingUserMessage(List<Message> imageMessage, Message textMessage, Users users) {
		this.imageMessageList = imageMessage;
		this.textMessage = textMessage;
		this.users = users;
	}

	public List<Message> getImageMessage() {
		return imageMessageList;
	}

	public Message getTextMessage() {
		return textMessage;
	}

	public Users getUsers() {
		return users;
	}
}
