package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class KnowledgePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String description;
	private String content;
	private Timestamp createTime;
	private KnowledgePoint parent;
	private List<KnowledgePoint> children;
	private boolean hasBoinded;
	private boolean check; // 只在本地列表中使用

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public KnowledgePoint getParent() {
		return parent;
	}

	public void setParent(KnowledgePoint parent) {
		this.parent = parent;
	}

	public List<KnowledgePoint> getChildren() {
		return children;
	}

	public void setChildren(List<KnowledgePoint> children) {
		this.children = children;
	}

	public boolean getHasBoinded() {
		return hasBoinded;
	}

	public void setHasBoinded(boolean hasBoinded) {
		this.hasBoinded = hasBoinded;
	}

	public boolean isChecked() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
