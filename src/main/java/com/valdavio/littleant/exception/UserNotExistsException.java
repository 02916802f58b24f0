/*
 * A VolleyError subtype whose constructor only hands its message to VolleyError.
 */
package com.valdavio.littleant.exception;

import com.android.volley.VolleyError;

public class UserNotExistsException extends VolleyError {
    public UserNotExistsException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
