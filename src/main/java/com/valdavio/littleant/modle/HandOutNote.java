package com.valdavio.littleant.modle;

import java.io.Serializable;

public class HandOutNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type; // 0 空白, 1 当前页
	private String path;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
