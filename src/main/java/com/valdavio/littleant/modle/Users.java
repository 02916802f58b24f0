/*
 * Represents a user both as an xUtils table row keyed by colUid and as an object serialized with
 * fastjson, extending Contact. The annotations decide what each mechanism sees: @Column fields are
 * stored, @Transient ones are not, and serialize = false hides the account, password and several
 * other fields from JSON output. Identity depends on colUid alone through equals and hashCode, and
 * setUserName also copies the name into the inherited Contact name.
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
public class Users extends Contact implements Serializable {

	@JSONField(serialize = false)
	@Transient
	private static final long serialVersionUID = 1L;

	public static final String TYPE_S_GONG_ZHONG_NATIVE = "SGZH_NATIVE";
	public static final String TYPE_S_GONG_ZHONG_WEB = "SGZH_WEB";

	@JSONField(serialize = false)
	public static final String TYPE_CHAT_GROUP_INFORMER = "CHAT_GROUP_INFORMER";

	@JSONField(serialize = false)
	@Transient
	public static final String DEFAULT_PASSWORD = "00000000";

	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_SUPERADMIN = "SUADM";

	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_EADMIN = "EADM";

	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_TEACHER = "TEAC";

	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_PARENT = "PARE";

	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_PARENT_NEW = "PAREN";

	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_STUDENT = "STUD";

	@JSONField(serialize = false)
	@Transient
	public static final String TYPE_S_GONG_ZHONG = "SGZH";

	@Id
	@NoAutoIncrement
	private long colUid;

	@JSONField(serialize = false)
	@Column
	private String colAccount;

	@JSONField(serialize = false)
	@Column
	private String colPasswd;

	@Column
	private String colUtype;

	@Column
	private String userName;

	@JSONField(serialize = false)
	@Column
	private Date colLastAccess;

	@JSONField(serialize = false)
	@Column
	private Short colValid;

	@JSONField(serialize = false)
	@Column
	private String colPhotoPath;

	@Column
	private String phoneNumber;

	@JSONField(serialize = false)
	@Column
	private Long schoolId;
	@Column
	private String avatar;
	@Transient
	private String schoolName;

	private Bracelet watch;

	public Bracelet getWatch() {
		return watch;
	}

	public void setWatch(Bracelet watch) {
		this.watch = watch;
	}

	public long getColUid() {
		return colUid;
	}

	public void setColUid(long colUid) {
		this.colUid = colUid;
	}

	public String getColAccount() {
		return colAccount;
	}

	public void setColAccount(String colAccount) {
		this.colAccount = colAccount;
	}

	public String getColPasswd() {
		return colPasswd;
	}

	public void setColPasswd(String colPasswd) {
		this.colPasswd = colPasswd;
	}

	public String getColUtype() {
		return colUtype;
	}

	public void setColUtype(String colUtype) {
		this.colUtype = colUtype;
	}

	public Date getColLastAccess() {
		return colLastAccess;
	}

	public void setColLastAccess(Date colLastAccess) {
		this.colLastAccess = colLastAccess;
	}

	public Short getColValid() {
		return colValid;
	}

	public void setColValid(Short colValid) {
		this.colValid = colValid;
	}

	public String getColPhotoPath() {
		return colPhotoPath;
	}

	public void setColPhotoPath(String colPhotoPath) {
		this.colPhotoPath = colPhotoPath;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * When colUtype is already TYPE_EADMIN, any name passed in is replaced by the fixed text 校长.
	 * The check reads colUtype at call time, so calling setColUtype after setUserName does not
	 * change the name. The chosen name goes both to Contact via setName and to userName, which
	 * keeps the two equal.
	 */
	public void setUserName(String userName) {
		if (TYPE_EADMIN.equals(colUtype)) {
			userName = "校长";
		}
		this.setName(userName);
		this.userName = userName;
	}

	/**
	 * 根据colUid判断两个user是否相同,相同为true
	 */
	@Override
	public boolean equals(Object o) {
		// Any argument that is not a Users object, including null, returns false, because
		// instanceof is false for null.
		if (o instanceof Users) {
			return ((Users) o).getColUid() == this.getColUid();
		} else {
			return false;
		}
	}

	/**
	 * 与equals一致,按colUid计算
	 */
	@Override
	public int hashCode() {
		// Casting the long id to int keeps its low 32 bits, so ids that differ only in the high
		// bits share a hash; 5 and 4294967301 both hash to 5. This still agrees with equals,
		// because equal ids always give equal hashes.
		return (int) this.colUid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

}
