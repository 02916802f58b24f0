/*
 * Holds a user account row that the xUtils database layer stores in a table, and that fastjson
 * turns into JSON with most fields left out. Its getters and setters override those of Users but
 * keep their values in this class's own fields. setUserName also passes the name to the inherited
 * setName, and swaps in a fixed title when the user type is TYPE_EADMIN, so colUtype must be set
 * before the name for that swap to happen. Equality and hashing depend on colUid alone.
 */
package com.valdavio.littleant.modle;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table
public class QuizUsers extends Users implements Serializable{

	@JSONField(serialize = false)
	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * These are the role codes held in colUtype. setUserName compares colUtype against
	 * TYPE_EADMIN.
	 */
	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_SUPERADMIN = "SUADM";
	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_EADMIN = "EADM";
	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_PARENT = "PARE";
	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_TEACHER = "TEAC";
	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_STUDENT = "STUD";
	@JSONField(serialize = false)
	@Transient
	public static final String DEFAULT_PASSWORD = "00000000";
	@Id
	@NoAutoIncrement
	private long colUid;
	/**
	 * 帐号
	 */
	@JSONField(serialize = false)
	@Column
	private String colAccount;
	/**
	 * 密码
	 */
	@JSONField(serialize = false)
	@Column
	private String colPasswd;

	/**
	 * 用户类型
	 */
	@Column
	private String colUtype;
	/**
	 * 最后登录时间
	 */
	@JSONField(serialize = false)
	@Column
	private Date colLastAccess;
	@JSONField(serialize = false)
	@Column
	private Short colValid;
	/**
	 * 头像文件
	 */
	@JSONField(serialize = false)
	@Column
	private String colPhotoPath;
	@JSONField(serialize = false)
	@Column
	private Long schoolId;
	/**
	 * Unlike the fields marked serialize = false, avatar, userName, colUtype and colUid stay in
	 * the fastjson output.
	 */
	@Column
	private String avatar;
	@Column
	private String userName;

	@Override
	public long getColUid() {
		return colUid;
	}

	@Override
	public void setColUid(long colUid) {
		this.colUid = colUid;
	}

	@Override
	public String getColAccount() {
		return colAccount;
	}

	@Override
	public void setColAccount(String colAccount) {
		this.colAccount = colAccount;
	}

	@Override
	public String getColPasswd() {
		return colPasswd;
	}

	@Override
	public void setColPasswd(String colPasswd) {
		this.colPasswd = colPasswd;
	}

	@Override
	public String getColUtype() {
		return colUtype;
	}

	@Override
	public void setColUtype(String colUtype) {
		this.colUtype = colUtype;
	}

	@Override
	public Date getColLastAccess() {
		return colLastAccess;
	}

	@Override
	public void setColLastAccess(Date colLastAccess) {
		this.colLastAccess = colLastAccess;
	}

	@Override
	public Short getColValid() {
		return colValid;
	}

	@Override
	public void setColValid(Short colValid) {
		this.colValid = colValid;
	}

	@Override
	public String getColPhotoPath() {
		return colPhotoPath;
	}

	@Override
	public void setColPhotoPath(String colPhotoPath) {
		this.colPhotoPath = colPhotoPath;
	}

	@Override
	public Long getSchoolId() {
		return schoolId;
	}

	@Override
	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setUserName(String userName) {
		// The given name is replaced only when colUtype already equals TYPE_EADMIN. If colUtype is
		// still null, equals returns false and the name is kept as passed.
		if(TYPE_EADMIN.equals(colUtype)){
			userName = "校长";
		}
		// The inherited name and this class's userName receive the same value, so both getters
		// agree after the call.
		setName(userName);
		this.userName = userName;
	}

	@Override
	public boolean equals(Object o) {
		// Two instances that both have colUid 5 are equal even when every other field differs. Any
		// object that is not a QuizUsers is never equal.
		return o instanceof QuizUsers && ((QuizUsers) o).getColUid() == getColUid();
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of colUid. Uids that differ by 2^32 share a hash but
		// stay unequal, which still agrees with equals.
		return (int) colUid;
	}

	@Override
	public String getAvatar() {
		return avatar;
	}

	@Override
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
