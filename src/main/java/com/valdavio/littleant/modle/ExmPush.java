package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;

public class ExmPush implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private ExmPaper paper;
	private Timestamp startTime;
	private Timestamp endTime;
	private PBClazz clazz;
	private PBTeacher teacher;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ExmPaper getPaper() {
		return paper;
	}

	public void setPaper(ExmPaper paper) {
		this.paper = paper;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public PBClazz getClazz() {
		return clazz;
	}

	public void setClazz(PBClazz clazz) {
		this.clazz = clazz;
	}

	public PBTeacher getTeacher() {
		return teacher;
	}

	public void setTeacher(PBTeacher teacher) {
		this.teacher = teacher;
	}

}
