package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class Expression implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String description;
	private String cover;
	private List<ExpressionItem> items;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public List<ExpressionItem> getItems() {
		return items;
	}

	public void setItems(List<ExpressionItem> items) {
		this.items = items;
	}

}
