/*
 * Plain holder for one video listing: id, name, cover, content, author, price, and download and
 * praise counts, each with an unchecked getter and setter.
 */
package com.valdavio.littleant.modle;

public class Video {
	private int viewId;
	private String viewName;
	private String viewCover;//封面
	private String viewContent;
	private String viewAuthor;
	/**
	 * The price is a double, so decimal amounts are stored as binary approximations.
	 */
	private double viewPrice;
	/**
	 * The counts are boxed Longs that stay null until set, while viewId and viewPrice default to
	 * 0.
	 */
	private Long downNum;
	private Long praiseNum;
	public int getViewId() {
		return viewId;
	}
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	public String getViewCover() {
		return viewCover;
	}
	public void setViewCover(String viewCover) {
		this.viewCover = viewCover;
	}
	public String getViewContent() {
		return viewContent;
	}
	public void setViewContent(String viewContent) {
		this.viewContent = viewContent;
	}
	public String getViewAuthor() {
		return viewAuthor;
	}
	public void setViewAuthor(String viewAuthor) {
		this.viewAuthor = viewAuthor;
	}
	public double getViewPrice() {
		return viewPrice;
	}
	public void setViewPrice(double viewPrice) {
		this.viewPrice = viewPrice;
	}
	public Long getDownNum() {
		return downNum;
	}
	public void setDownNum(Long downNum) {
		this.downNum = downNum;
	}
	public Long getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(Long praiseNum) {
		this.praiseNum = praiseNum;
	}
	
}
