package com.valdavio.littleant.modle;

import java.io.Serializable;

public class FuzzyHomeworkAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type; // 1 选择, 3 判断, 5 问答
	private String textContent;
	private String audioContent;
	private String picContent;
	private Users student;
	private FuzzyHomeworkItem item;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getAudioContent() {
		return audioContent;
	}

	public void setAudioContent(String audioContent) {
		this.audioContent = audioContent;
	}

	public String getPicContent() {
		return picContent;
	}

	public void setPicContent(String picContent) {
		this.picContent = picContent;
	}

	public Users getStudent() {
		return student;
	}

	public void setStudent(Users student) {
		this.student = student;
	}

	public FuzzyHomeworkItem getItem() {
		return item;
	}

	public void setItem(FuzzyHomeworkItem item) {
		this.item = item;
	}

}
