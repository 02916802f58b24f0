package com.valdavio.littleant.utils;

import java.io.Serializable;

/**
 * Paging of a list request: pageNo starts at 1; pageCount and rsCount come from the reply's
 * "pager" (pageCount -1 when the reply has none).
 */
public class Pagination implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNo = 1;
	private int pageCount;
	private int rsCount;
	private int pageSize; // 每页条数

	public Pagination() {
	}

	public Pagination(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getRsCount() {
		return rsCount;
	}

	public void setRsCount(int rsCount) {
		this.rsCount = rsCount;
	}

}
