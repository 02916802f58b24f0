// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the exception of its DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends BaseException {
    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
