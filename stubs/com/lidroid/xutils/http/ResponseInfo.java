// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the answer handed to
// RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/**
 * result is the body as text (send) or the written file (download).
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
