package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;

public class GiftGiven implements Serializable {

	private static final long serialVersionUID = 1L;

	private Users user;
	private String giftName;
	private int counts;
	private Timestamp createTime;

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

}
