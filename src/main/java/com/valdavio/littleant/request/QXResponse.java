package com.valdavio.littleant.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

/**
 * Result of one request as built by `ObjectRequest`: server time, an optional pager and a result
 * typed by the caller. It also keeps the whole parsed JSON root, so callers can read extra
 * top-level keys with `getObject` and `getArray`.
 */
public class QXResponse<E> {

    private long time;
    private E result;
    private Pagination pager;

    private JSONObject rootObject;

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the result
     */
    public E getResult() {
        return result;
    }

    /**
     * @param result
     *            the result to set
     */
    public void setResult(E result) {
        this.result = result;
    }

    /**
     * @return the pager
     */
    public Pagination getPager() {
        return pager;
    }

    /**
     * @param pager
     *            the pager to set
     */
    public void setPager(Pagination pager) {
        this.pager = pager;
    }

    /**
     * Must be set before `getObject` or `getArray` are called, since both read this object without
     * a null check.
     */
    public void setRootObject(JSONObject object) {
        this.rootObject = object;
    }

    public <T> T getObject(String key, Class<T> tClass) {
        // A missing key yields null rather than an exception.
        if (!rootObject.containsKey(key)) {
            return null;
        }
        return rootObject.getObject(key, tClass);
    }

    public <T> List<T> getArray(String key, Class<T> tClass) {
        if (!rootObject.containsKey(key)) {
            return null;
        }
        // Converts the array back to text and parses it again to get a typed list.
        return JSON.parseArray(rootObject.getJSONArray(key).toJSONString(), tClass);
    }

}
