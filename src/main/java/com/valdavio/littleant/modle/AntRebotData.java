package com.valdavio.littleant.modle;

import java.io.Serializable;

public class AntRebotData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String message;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
