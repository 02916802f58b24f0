package com.valdavio.littleant.modle;

import java.io.Serializable;

public class StructureMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int role; // 1 负责人
	private Users user;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

}
