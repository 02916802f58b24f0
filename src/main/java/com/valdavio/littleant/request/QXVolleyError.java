/*
 * `VolleyError` built from a message string only.
 */
package com.valdavio.littleant.request;

import com.android.volley.VolleyError;

public class QXVolleyError extends VolleyError {

	public QXVolleyError(String string) {
		super(string);
	}

}
