package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.Date;

public class Competition implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private Date createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
