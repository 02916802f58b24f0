// Stand-in for the app's Volley fork (com.android.volley.VolleyError), not served by any
// registry: the served Volley 1.0.19 VolleyError (same members, so its subclasses in the jar
// still link) plus the fork's ErrorInfo. This class comes ahead of the jar on the class path.
package com.android.volley;

/**
 * Exception style response. getErrorInfo() gives the server's error object when the error was
 * made from one, otherwise an ErrorInfo with code -1 and this error's message.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    private long networkTimeMs;
    private ErrorInfo errorInfo;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /** An error reported by the server; getMessage() is the error's message. */
    public VolleyError(ErrorInfo errorInfo) {
        super(errorInfo.getMessage());
        networkResponse = null;
        this.errorInfo = errorInfo;
    }

    /* package */ void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    public ErrorInfo getErrorInfo() {
        if (errorInfo == null) {
            errorInfo = new ErrorInfo(-1, 0, getMessage());
        }
        return errorInfo;
    }
}
