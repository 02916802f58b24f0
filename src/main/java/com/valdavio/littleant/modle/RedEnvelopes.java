/*
 * Represents a red envelope that xUtils stores as a table row. Its creator is linked through a
 * foreign key from the userId column to Users.colUid. The constant groups name the codes expected
 * in type (NORMAL, LUCKY, AVERAGE, AR_NORMAL) and in status (STATUSOK, STATUSFAIL, STATUSGET). The
 * class itself never checks that a value belongs to either group. The time setters accept
 * java.sql.Timestamp while the getters return java.util.Date.
 */
package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

@Table
public class RedEnvelopes {
	
	@Transient
	public static final int AR_NORMAL=4;
	@Transient
	public static final int AVERAGE=3;
	@Transient
	public static final int NORMAL=1;
	@Transient
	public static final int LUCKY=2;
	
	@Transient
	public static final int STATUSOK=1;
	@Transient
	public static final int STATUSFAIL=2;
	@Transient
	public static final int STATUSGET=3;
	
	@Id
	private long id;
	@Column
	private String uuid;
	/**
	 * The userId column holds the creator's colUid, and xUtils resolves it into this Users object.
	 */
	@Foreign(column = "userId" , foreign = "colUid")
	private Users cuser;
	@Column
	private String tittle;
	@Column
	private Date createTime;
	@Column
	private Date pasetTIme;
	@Column
	private int amount;
	/**
	 * creater and reciever are raw ids, while cuser and recieverUser hold user objects. Nothing in
	 * this class keeps an id and its object in step.
	 */
	@Column
	private long creater;
	@Column
	private long reciever;
	@Column
	private int recieverNumber;
	@Column
	private int type;
	@Column
	private int status;

	/**
	 * Receipt records for this envelope, one RedEnvelopesRecieve per claim. The list stays null
	 * until setRedEnvelopesRecieves is called.
	 */
	private List<RedEnvelopesRecieve> redEnvelopesRecieves;
	
	private Users recieverUser;
	
	public Users getRecieverUser() {
		return recieverUser;
	}
	public void setRecieverUser(Users recieverUser) {
		this.recieverUser = recieverUser;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public Date getCreateTime() {
		return createTime;
	}
	/**
	 * Only a Timestamp is accepted here, so a caller holding a plain Date must wrap it first, for
	 * example new Timestamp(date.getTime()).
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public Date getPasetTIme() {
		return pasetTIme;
	}
	/**
	 * Like setCreateTime, this setter narrows the parameter to Timestamp, while the getter returns
	 * Date.
	 */
	public void setPasetTIme(Timestamp pasetTIme) {
		this.pasetTIme = pasetTIme;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public long getCreater() {
		return creater;
	}
	public void setCreater(long creater) {
		this.creater = creater;
	}
	
	public long getReciever() {
		return reciever;
	}
	public void setReciever(long reciever) {
		this.reciever = reciever;
	}
	public int getRecieverNumber() {
		return recieverNumber;
	}
	public void setRecieverNumber(int recieverNumber) {
		this.recieverNumber = recieverNumber;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<RedEnvelopesRecieve> getRedEnvelopesRecieves() {
		return redEnvelopesRecieves;
	}
	public void setRedEnvelopesRecieves(List<RedEnvelopesRecieve> redEnvelopesRecieves) {
		this.redEnvelopesRecieves = redEnvelopesRecieves;
	}

	public Users getCuser() {
		return cuser;
	}

	public void setCuser(Users cuser) {
		this.cuser = cuser;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	
}
