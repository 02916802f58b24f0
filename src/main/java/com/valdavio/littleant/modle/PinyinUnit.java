package com.valdavio.littleant.modle;

import java.io.Serializable;

public class PinyinUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean chinese;
	private String originalString;
	private String pinyin;

	public boolean isChinese() {
		return chinese;
	}

	public void setChinese(boolean chinese) {
		this.chinese = chinese;
	}

	public String getOriginalString() {
		return originalString;
	}

	public void setOriginalString(String originalString) {
		this.originalString = originalString;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

}
