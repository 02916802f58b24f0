package com.valdavio.littleant.modle;

import java.io.Serializable;

public class LiveCover implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cover;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

}
