package com.valdavio.littleant.modle;

import java.io.Serializable;

public class School implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id; // "全部学校" 没有 id
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
