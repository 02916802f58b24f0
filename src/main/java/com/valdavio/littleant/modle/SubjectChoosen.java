package com.valdavio.littleant.modle;

import java.io.Serializable;

public class SubjectChoosen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serial;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

}
