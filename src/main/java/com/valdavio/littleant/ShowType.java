/*
 * Two-valued flag telling whether a number is shown or hidden.
 */
package com.valdavio.littleant;

public enum ShowType {
	/**
	 * 显示数字
	 */
	showNumber,
	hideNumber
}
