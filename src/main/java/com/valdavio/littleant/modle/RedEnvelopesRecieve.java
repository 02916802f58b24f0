/*
 * Records one claim on a red envelope: which envelope via redEnvelopesId, who claimed it via the
 * reciever id with ruser as the user object, the amount and the time. Unlike RedEnvelopes it
 * carries no xUtils annotations.
 */
package com.valdavio.littleant.modle;

import java.sql.Timestamp;
import java.util.Date;

public class RedEnvelopesRecieve {
	
	private long id;
	
	/**
	 * This holds the id of the RedEnvelopes row that the claim belongs to.
	 */
	private long redEnvelopesId;
	
	private long reciever;
	
	private int recieveAmount;
	
	private Date recieveTime;
	
	private Users ruser;

	public Users getRuser() {
		return ruser;
	}

	public void setRuser(Users ruser) {
		this.ruser = ruser;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	

	public int getRecieveAmount() {
		return recieveAmount;
	}

	public void setRecieveAmount(int recieveAmount) {
		this.recieveAmount = recieveAmount;
	}

	public Date getRecieveTime() {
		return recieveTime;
	}

	/**
	 * The setter takes a Timestamp while the getter returns a Date, so a Timestamp has to be built
	 * before this is called.
	 */
	public void setRecieveTime(Timestamp recieveTime) {
		this.recieveTime = recieveTime;
	}

	public long getReciever() {
		return reciever;
	}

	public void setReciever(long reciever) {
		this.reciever = reciever;
	}

	public long getRedEnvelopesId() {
		return redEnvelopesId;
	}

	public void setRedEnvelopesId(long redEnvelopesId) {
		this.redEnvelopesId = redEnvelopesId;
	}
	
	
	
	
}
