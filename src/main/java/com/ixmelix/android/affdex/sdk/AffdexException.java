package com.ixmelix.android.affdex.sdk;

/**
 * Thrown when the face analysis engine can't be set up.
 */
public class AffdexException extends RuntimeException {

    public AffdexException(String message) {
        super(message);
    }
}
