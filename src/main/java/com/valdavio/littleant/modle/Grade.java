/*
 * Serializable record of a grade with a code, a name, a header user id, a validity flag, a school
 * and a public flag, read and written only through getters and setters.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;

public class Grade implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed fields such as this one may be null, and unboxing them into an int or long throws
	 * NullPointerException. colValid is a primitive and reads 0 when unset.
	 */
	private Integer colGid;
	private String colCode;
	private String colName;
	private Long colHeaderUid;
	private int colValid;
	private Long schoolId;
	private Integer colPublic;

	public Integer getColGid() {
		return colGid;
	}

	public void setColGid(Integer colGid) {
		this.colGid = colGid;
	}

	public String getColCode() {
		return colCode;
	}

	public void setColCode(String colCode) {
		this.colCode = colCode;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public Long getColHeaderUid() {
		return colHeaderUid;
	}

	public void setColHeaderUid(Long colHeaderUid) {
		this.colHeaderUid = colHeaderUid;
	}

	public int getColValid() {
		return colValid;
	}

	public void setColValid(int colValid) {
		this.colValid = colValid;
	}

	@Override
	public String toString() {
		// Prints four of the fields and leaves out colValid, schoolId and colPublic.
		return "Grade [colCode=" + colCode + ", colGid=" + colGid + ", colHeaderUid=" + colHeaderUid + ", colName=" + colName + "]";
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public Integer getColPublic() {
		return colPublic;
	}

	public void setColPublic(Integer colPublic) {
		this.colPublic = colPublic;
	}

}
