/*
 * Serializable record of one receiver of a biu, holding the biu id, the receiving user as both
 * userId and a Users object, and a receive state; nothing keeps userId and user in step.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;

public class BiuReceiver implements Serializable {

	private long id;
	private long biuId;
	private long userId;
	// 接收状态
	private int receiveState;

	private Users user;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBiuId() {
		return biuId;
	}

	public void setBiuId(long biuId) {
		this.biuId = biuId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getReceiveState() {
		return receiveState;
	}

	public void setReceiveState(int receiveState) {
		this.receiveState = receiveState;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

}
