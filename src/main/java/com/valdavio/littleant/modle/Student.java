/*
 * Holds a student's profile as a Serializable bean: two ids, personal details, class membership
 * and a photo path. Its dates are java.sql.Date, not java.util.Date, so callers must pass that
 * narrower type. The Long fields are wrappers that stay null until set, so unboxing them unchecked
 * can throw NullPointerException. classIds is stored and returned as the caller's own array.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Date;

/**
 * 学生信息
 */
public class Student implements Serializable{

	/**
	 * Keeping this value fixed lets objects serialized earlier still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String account;
	private String className;
	private int[] classIds;

	/**
	 * Both ids are Long wrappers, so null means "not set", whereas a primitive long would read as
	 * 0.
	 */
	private Long colUid;
	private Long studentID;

	private String colName;
	private String colGender;
	/**
	 * java.sql.Date is used here rather than java.util.Date.
	 */
	private Date colBirthday;
	private String colTel;
	private String colAddress;
	private Date colEntryTime;
	private Long colAuthority;
	private String colRemark;
	private Long colOperator;
	private String photoPath;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public Long getColUid() {
		return colUid;
	}
	public void setColUid(Long colUid) {
		this.colUid = colUid;
	}
	public Long getStudentID() {
		return studentID;
	}
	public void setStudentID(Long studentID) {
		this.studentID = studentID;
	}
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public String getColGender() {
		return colGender;
	}
	public void setColGender(String colGender) {
		this.colGender = colGender;
	}
	public Date getColBirthday() {
		return colBirthday;
	}
	public void setColBirthday(Date colBirthday) {
		this.colBirthday = colBirthday;
	}
	public String getColTel() {
		return colTel;
	}
	public void setColTel(String colTel) {
		this.colTel = colTel;
	}
	public String getColAddress() {
		return colAddress;
	}
	public void setColAddress(String colAddress) {
		this.colAddress = colAddress;
	}
	public Date getColEntryTime() {
		return colEntryTime;
	}
	public void setColEntryTime(Date colEntryTime) {
		this.colEntryTime = colEntryTime;
	}
	public Long getColAuthority() {
		return colAuthority;
	}
	public void setColAuthority(Long colAuthority) {
		this.colAuthority = colAuthority;
	}
	public String getColRemark() {
		return colRemark;
	}
	public void setColRemark(String colRemark) {
		this.colRemark = colRemark;
	}
	public Long getColOperator() {
		return colOperator;
	}
	public void setColOperator(Long colOperator) {
		this.colOperator = colOperator;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * This returns the stored array itself, so any change a caller makes to it changes this
	 * Student.
	 */
	public int[] getClassIds() {
		return classIds;
	}

	/**
	 * The array reference is kept as passed, and no copy is made.
	 */
	public void setClassIds(int[] classIds) {
		this.classIds = classIds;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
