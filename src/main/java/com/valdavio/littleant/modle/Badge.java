package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One stored unread count, read back into SaveBadgeUtils.badgeCount (key to count).
 */
@Table
public class Badge implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private long id;

	@Column
	private String key;

	@Column
	private int count;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
