package com.valdavio.littleant.modle;

import java.io.Serializable;

public class MaterialAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String timePoint;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(String timePoint) {
		this.timePoint = timePoint;
	}

}
