/*
 * Maps a row of an xUtils-managed database table through its @Table, @Id and @Column annotations.
 * Message points at it with an expressionItemId foreign key on this class's id.
 */
package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table
public class ExpressionItem {
	/**
	 * Kept public and without arguments so the database layer can create an instance reflectively
	 * before filling in the columns.
	 */
	public ExpressionItem() {

	}

	@Id
	private long id;

	@Column
	private String address;

	@Column
	private String meaning;

	@Column
	private long expressionId;

	@Column
	private int valid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public long getExpressionId() {
		return expressionId;
	}

	public void setExpressionId(long expressionId) {
		this.expressionId = expressionId;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

}
