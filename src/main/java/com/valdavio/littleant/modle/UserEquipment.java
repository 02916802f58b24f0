package com.valdavio.littleant.modle;

import java.io.Serializable;

public class UserEquipment implements Serializable {

	private static final long serialVersionUID = 1L;

	private Equipment equipment;
	private int count;

	public Equipment getEquipment() {
		return equipment;
	}

	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
