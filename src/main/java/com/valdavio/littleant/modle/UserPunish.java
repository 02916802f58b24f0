/*
 * Plain data holder for one punishment record: the punished user's id and Users object, a text and
 * a code, start and end timestamps, a validity flag, and the creator's id and Users object.
 * Nothing ties the id fields to the object fields, so uid and user can disagree if they are set
 * separately.
 */
package com.valdavio.littleant.modle;

import java.sql.Timestamp;

public class UserPunish {

	private long id;
	private long uid;
	private Users user;
	private String punish;
	private int punishCode;
	private Timestamp punishTime;
	private Timestamp punishEndTime;
	private int valid;
	private long creater;
	private Users createrMan;

	/**
	 * Named values for valid; setValid does not limit its argument to these two, and an unset
	 * record reads 0, the same as VALID_FAIL.
	 */
	public static final int VALID_OK = 1;
	public static final int VALID_FAIL = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	public int getPunishCode() {
		return punishCode;
	}

	public void setPunishCode(int punishCode) {
		this.punishCode = punishCode;
	}

	public String getPunish() {
		return punish;
	}

	public void setPunish(String punish) {
		this.punish = punish;
	}

	public Timestamp getPunishTime() {
		return punishTime;
	}

	public void setPunishTime(Timestamp punishTime) {
		this.punishTime = punishTime;
	}

	public Timestamp getPunishEndTime() {
		return punishEndTime;
	}

	public void setPunishEndTime(Timestamp punishEndTime) {
		this.punishEndTime = punishEndTime;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public long getCreater() {
		return creater;
	}

	public void setCreater(long creater) {
		this.creater = creater;
	}

	public Users getCreaterMan() {
		return createrMan;
	}

	public void setCreaterMan(Users createrMan) {
		this.createrMan = createrMan;
	}
}
