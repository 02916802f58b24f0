/*
 * Holds the target of a chat message: the receiving session id, an int chat type, and either the
 * other user or the group details. setToUser accepts any Users but always stores a MessageUser.
 */
package com.valdavio.littleant.modle;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class MessageToType implements Serializable {

	// 接收的会话ID
	private long toId;
	// 聊天类型
	private int type;
	// 对方用户
	private MessageUser toUser;
	// 群聊信息
	private ChatGroup chatGroup;

	public ChatGroup getChatGroup() {
		return chatGroup;
	}

	public void setChatGroup(ChatGroup chatGroup) {
		this.chatGroup = chatGroup;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public MessageUser getToUser() {
		return toUser;
	}

	/**
	 * A MessageUser argument is kept as the same instance; any other Users is rebuilt as a new
	 * MessageUser from its JSON form, so later changes to the argument are not seen here.
	 */
	public void setToUser(Users toUser) {
		if (toUser instanceof MessageUser) {
			this.toUser = (MessageUser) toUser;
			return;
		}
		// 其他用户类型通过JSON转换为MessageUser
		this.toUser = JSON.parseObject(JSON.toJSONString(toUser),
				MessageUser.class);
	}
}
