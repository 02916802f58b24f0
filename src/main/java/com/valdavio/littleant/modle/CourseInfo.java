package com.valdavio.littleant.modle;

import java.io.Serializable;

public class CourseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long clazzId;

	public long getClazzId() {
		return clazzId;
	}

	public void setClazzId(long clazzId) {
		this.clazzId = clazzId;
	}

}
