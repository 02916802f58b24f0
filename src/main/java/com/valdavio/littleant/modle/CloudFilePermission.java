package com.valdavio.littleant.modle;

import java.io.Serializable;

public class CloudFilePermission implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int assigns_managers = 1;// 可指定管理员
	public static final int assigns_user = 2;// 可指定使用者
	public static final int use_all = 3;// 使用

	private long id;
	private long userId;
	private int permission;
	private Users user;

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

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

}
