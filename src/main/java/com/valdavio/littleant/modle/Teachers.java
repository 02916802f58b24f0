/*
 * Holds one teacher's record as a serializable bean: scalar profile fields, several nested lists
 * and an array of class ids, each reached only through a plain getter and setter with no checks or
 * copying. The only computed member is toString, which builds a long debug string from the fields.
 * Because the class implements Serializable, Java serialization of a filled instance succeeds only
 * if the objects held in the lists are serializable too.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Teachers implements Serializable{
	/**
	 * Pinning the version id stops Java serialization from computing one from the class shape, so
	 * adding or removing fields does not by itself make older serialized bytes fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String account;
	private String colAddress;
	/**
	 * Boxed fields such as this Long default to null rather than 0, so an absent value stays
	 * distinct from zero; callers that unbox them must check for null first.
	 */
	private Long colAuthority;
	private Date colBirthday;
	private Integer colCid;
	private Integer colDid;
	private Date colEntryTime;
	private String colGender;
	private String colName;
	private Long colOperator;
	private String colRemark;
	private Short colSeniority;
	private String colTel;
	private String colTitle;
	private String colCadres;
	private Long colUid;
	private String course;
	/**
	 * Unlike the boxed ids above, this primitive defaults to 0 when never set, so a 0 here cannot
	 * be told apart from a class that was never assigned.
	 */
	private int clazzId;
	private String photoPath;//头像地址
	
	/**
	 * The nested lists stay null until set; no getter creates an empty list, so callers must
	 * handle null.
	 */
	private List<LiveInfo> liveInfos;
	private List<Material> materials;//可查阅资料
	private List<PushSubject> pushSubjects;//推送主题
	private int[] classIds;//ge guan dai ban ji
	private String classNames;//ge guan dai ban ji

	
	public Long getColUid() {
		return colUid;
	}
	public void setColUid(Long colUid) {
		this.colUid = colUid;
	}
	public Integer getColCid() {
		return colCid;
	}
	public void setColCid(Integer colCid) {
		this.colCid = colCid;
	}
	public Integer getColDid() {
		return colDid;
	}
	public void setColDid(Integer colDid) {
		this.colDid = colDid;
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
	public Date getColEntryTime() {
		return colEntryTime;
	}
	public void setColEntryTime(Date colEntryTime) {
		this.colEntryTime = colEntryTime;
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
	public Short getColSeniority() {
		return colSeniority;
	}
	public void setColSeniority(Short colSeniority) {
		this.colSeniority = colSeniority;
	}
	public String getColTitle() {
		return colTitle;
	}
	public void setColTitle(String colTitle) {
		this.colTitle = colTitle;
	}
	public String getColCadres() {
		return colCadres;
	}
	public void setColCadres(String colCadres) {
		this.colCadres = colCadres;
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
	
	public int[] getClassIds() {
		return classIds;
	}
	/**
	 * Keeps the caller's array itself, not a copy, so later writes to that array show through
	 * getClassIds.
	 */
	public void setClassIds(int[] classIds) {
		this.classIds = classIds;
	}
	public String getClassNames() {
		return classNames;
	}
	public void setClassNames(String classNames) {
		this.classNames = classNames;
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
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public int getClazzId() {
		return clazzId;
	}
	public void setClazzId(int clazzId) {
		this.clazzId = clazzId;
	}
	
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public List<LiveInfo> getLiveInfos() {
		return liveInfos;
	}
	/**
	 * Stores the list reference as given, as the other list setters do, so a caller that later
	 * changes its list also changes what this teacher returns.
	 */
	public void setLiveInfos(List<LiveInfo> liveInfos) {
		this.liveInfos = liveInfos;
	}
	public List<Material> getMaterials() {
		return materials;
	}
	public void setMaterials(List<Material> materials) {
		this.materials = materials;
	}
	/**
	 * @return the pushSubjects
	 */
	public List<PushSubject> getPushSubjects() {
		return pushSubjects;
	}
	/**
	 * @param pushSubjects the pushSubjects to set
	 */
	public void setPushSubjects(List<PushSubject> pushSubjects) {
		this.pushSubjects = pushSubjects;
	}
	
	@Override
	public String toString() {
		// Concatenates every scalar field except clazzId and photoPath, then the same values again
		// through their getters, then getClass(), the identity-based hashCode() inherited from
		// Object and Object's own toString(). The lists and class arrays are left out. A null
		// field prints as the text null rather than throwing.
		return "Teachers [account=" + account + ", colAddress=" + colAddress
				+ ", colAuthority=" + colAuthority + ", colBirthday="
				+ colBirthday + ", colCid=" + colCid + ", colDid=" + colDid
				+ ", colEntryTime=" + colEntryTime + ", colGender="
				+ colGender + ", colName=" + colName + ", colOperator="
				+ colOperator + ", colRemark=" + colRemark + ", colSeniority="
				+ colSeniority + ", colTel=" + colTel + ", colTitle="
				+ colTitle + ", colCadres=" + colCadres + ", colUid=" + colUid
				+ ", course=" + course + ", getAccount()=" + getAccount()
				+ ", getColAddress()=" + getColAddress()
				+ ", getColAuthority()=" + getColAuthority()
				+ ", getColBirthday()=" + getColBirthday() + ", getColCid()="
				+ getColCid() + ", getColDid()=" + getColDid()
				+ ", getColEntryTime()=" + getColEntryTime()
				+ ", getColGender()=" + getColGender() + ", getColName()="
				+ getColName() + ", getColOperator()=" + getColOperator()
				+ ", getColRemark()=" + getColRemark() + ", getColSeniority()="
				+ getColSeniority() + ", getColTel()=" + getColTel()
				+ ", getColTitle()=" + getColTitle() + ", getColCadres()="
				+ getColCadres() + ", getColUid()=" + getColUid()
				+ ", getCourse()=" + getCourse() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
	
}
