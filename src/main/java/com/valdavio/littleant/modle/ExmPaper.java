package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class ExmPaper implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long userId;
	private String title;
	private Timestamp createTime;
	private List<ExmPaperAttachment> attachments;
	private List<ExmQuestionType> questionTypes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public List<ExmPaperAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<ExmPaperAttachment> attachments) {
		this.attachments = attachments;
	}

	public List<ExmQuestionType> getQuestionTypes() {
		return questionTypes;
	}

	public void setQuestionTypes(List<ExmQuestionType> questionTypes) {
		this.questionTypes = questionTypes;
	}

}
