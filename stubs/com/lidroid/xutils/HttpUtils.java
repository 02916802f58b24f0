// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: HttpUtils, requests
// and downloads over HttpURLConnection with callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call starts a request on a shared pool of three worker threads (as xUtils) and returns
 * its handler, with which it can be cancelled.
 */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    public HttpUtils() {
    }

    /**
     * Sends the request; the answer body reaches onSuccess as a String. POST bodies are a
     * url-encoded form, or multipart/form-data when params hold a file or stream.
     */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return HttpHandler.start(EXECUTOR, method, url, params, callBack, null, false, false);
    }

    /** GETs url into the file target; onSuccess gets the file. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(url, target, false, false, callback);
    }

    /**
     * GETs url into the file target. autoResume asks for the rest of an existing file (Range)
     * and appends to it when the server answers 206; autoRename renames the file to the name in
     * the answer's Content-Disposition.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        return HttpHandler.start(EXECUTOR, HttpRequest.HttpMethod.GET, url, null, callback, target,
                autoResume, autoRename);
    }
}
