package com.example.shuangke.emotiondetection.model;

import java.io.Serializable;

public class FaceEmoji implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workId;
	private float surprise;
	private float joy;
	private float thinking;
	private float attention;
	private float confuse;
	private float understand;

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public float getSurprise() {
		return surprise;
	}

	public void setSurprise(float surprise) {
		this.surprise = surprise;
	}

	public float getJoy() {
		return joy;
	}

	public void setJoy(float joy) {
		this.joy = joy;
	}

	public float getThinking() {
		return thinking;
	}

	public void setThinking(float thinking) {
		this.thinking = thinking;
	}

	public float getAttention() {
		return attention;
	}

	public void setAttention(float attention) {
		this.attention = attention;
	}

	public float getConfuse() {
		return confuse;
	}

	public void setConfuse(float confuse) {
		this.confuse = confuse;
	}

	public float getUnderstand() {
		return understand;
	}

	public void setUnderstand(float understand) {
		this.understand = understand;
	}

}
