package com.valdavio.littleant.modle;

import java.io.Serializable;

public class Collect implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String content;
	private String cover;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

}
