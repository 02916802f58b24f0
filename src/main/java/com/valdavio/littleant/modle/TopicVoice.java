/*
 * Serializable holder for a topic's voice data: a language and mp3 name, plus an accuracy value
 * and a result text, URL and result type, all read and written through plain accessors with no
 * checks.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java derives one from the class shape, so changing fields or
 * methods can make previously serialized instances fail to deserialize.
 */
public class TopicVoice implements Serializable{
	private String language;
	private String mp3Name;
	
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getMp3Name() {
		return mp3Name;
	}
	public void setMp3Name(String mp3Name) {
		this.mp3Name = mp3Name;
	}
	
	/**
	 * The int fields read 0 when unset, while the strings read null.
	 */
	private int voiceAccuracy;
	private String voiceTopicResult;
	private String voiceTopicResultUrl;
	private int voiceTopicResultType;
	

	public int getVoiceAccuracy() {
		return voiceAccuracy;
	}
	public void setVoiceAccuracy(int voiceAccuracy) {
		this.voiceAccuracy = voiceAccuracy;
	}
	public String getVoiceTopicResult() {
		return voiceTopicResult;
	}
	public void setVoiceTopicResult(String voiceTopicResult) {
		this.voiceTopicResult = voiceTopicResult;
	}
	
	public String getVoiceTopicResultUrl() {
		return voiceTopicResultUrl;
	}
	public void setVoiceTopicResultUrl(String voiceTopicResultUrl) {
		this.voiceTopicResultUrl = voiceTopicResultUrl;
	}
	public int getVoiceTopicResultType() {
		return voiceTopicResultType;
	}
	public void setVoiceTopicResultType(int voiceTopicResultType) {
		this.voiceTopicResultType = voiceTopicResultType;
	}
	
}
