// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the exception of its HttpUtils.
package com.lidroid.xutils.exception;

/**
 * Failure of a request: exceptionCode is the HTTP status of a non-2xx answer, 0 for an I/O error.
 */
public class HttpException extends BaseException {
    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
