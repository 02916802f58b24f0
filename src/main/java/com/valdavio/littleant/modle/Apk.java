package com.valdavio.littleant.modle;

import java.io.Serializable;

public class Apk implements Serializable {

	private static final long serialVersionUID = 1L;

	private int version; // 版本号, 与 versionCode 比较
	private String description;
	private String webPath; // 下载地址

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWebPath() {
		return webPath;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

}
