package com.valdavio.littleant.modle;

import java.io.Serializable;

public class ExmPaperAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
