/*
 * Logging stubs: d, e, w and i take a message and discard it.
 */
package com.valdavio.littleant.utils;

public class ExLog {
	private static String TAG="exlog";
	public static void d(String msg){
	}
	public static void e(String msg){
	}
	public static void w(String msg){
	}
	public static void i(String msg){
	}
}
