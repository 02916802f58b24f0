// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: one running request
// of HttpUtils, done with HttpURLConnection on a worker thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends the request, reports onStart, onLoading (upload, then download progress) and then
 * onSuccess or onFailure, each posted to the main thread. After {@link #cancel()} the connection
 * is dropped and only onCancelled follows.
 */
public class HttpHandler<T> implements Runnable {

    private static final int TIMEOUT = 15000;
    /** Least time in ms between two onLoading calls, as xUtils' default rate. */
    private static final int LOADING_RATE = 1000;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callback;
    /** Target file of a download, null for a request whose answer is text. */
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastLoading;

    HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callback,
                String target, boolean autoResume, boolean autoRename) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
    }

    /** Starts the request on the executor; used by HttpUtils. */
    public static <T> HttpHandler<T> start(Executor executor, HttpRequest.HttpMethod method, String url,
                                           RequestParams params, RequestCallBack<T> callback, String target,
                                           boolean autoResume, boolean autoRename) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callback, target, autoResume, autoRename);
        executor.execute(handler);
        return handler;
    }

    /** Stops the request: the connection is closed and onCancelled is called instead of a result. */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancelled();
                }
            });
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        try {
            final ResponseInfo<T> info = execute();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(info);
                }
            });
        } catch (final HttpException e) {
            fail(e);
        } catch (IOException e) {
            fail(new HttpException(e));
        } catch (RuntimeException e) {
            fail(new HttpException(e));
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void fail(final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e, e.getMessage());
            }
        });
    }

    /** Posts to the main thread unless the request was cancelled meanwhile. */
    private void post(final Runnable runnable) {
        if (callback == null || cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }

    private void loading(final long total, final long current, final boolean uploading, boolean force) {
        if (callback == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (!force && now - lastLoading < LOADING_RATE) {
            return;
        }
        lastLoading = now;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, uploading);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> execute() throws IOException, HttpException {
        File file = target == null ? null : new File(target);
        long existing = 0;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        if (cancelled) {
            throw new IOException("cancelled");
        }
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        c.setRequestMethod(method.toString());
        if (file != null && autoResume && file.isFile() && file.length() > 0) {
            existing = file.length();
            c.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        if (params != null && (params.isMultipart() || !params.getBodyParams().isEmpty())
                && method != HttpRequest.HttpMethod.GET) {
            writeBody(c);
        }
        int status = c.getResponseCode();
        if (status >= 300) {
            String reason = c.getResponseMessage();
            if (status == 416 && autoResume) {
                reason = "maybe the file has downloaded completely";
            }
            throw new HttpException(status, reason);
        }
        long contentLength = c.getContentLength();
        InputStream in = c.getInputStream();
        try {
            if (file == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, contentLength, 0);
                String text = new String(out.toByteArray(), charsetOf(c.getContentType()));
                return new ResponseInfo<T>((T) text);
            }
            boolean append = existing > 0 && status == HttpURLConnection.HTTP_PARTIAL;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file, append);
            try {
                long start = append ? existing : 0;
                copy(in, out, contentLength < 0 ? -1 : contentLength + start, start);
            } finally {
                out.close();
            }
            if (autoRename) {
                file = rename(file, c.getHeaderField("Content-Disposition"));
            }
            return new ResponseInfo<T>((T) file);
        } finally {
            in.close();
        }
    }

    /** Renames to the filename the server sends in Content-Disposition, if any, as xUtils does. */
    private static File rename(File file, String disposition) {
        if (disposition == null) {
            return file;
        }
        Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
        if (!m.find()) {
            return file;
        }
        // Header bytes arrive as ISO-8859-1 characters; a UTF-8 name is decoded again, as xUtils does.
        String name = m.group(1).trim();
        try {
            name = new String(name.getBytes("ISO-8859-1"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // both charsets are always present
        }
        name = new File(name).getName();
        if (name.length() == 0) {
            return file;
        }
        File renamed = new File(file.getParentFile(), name);
        while (renamed.exists()) {
            renamed = new File(file.getParentFile(), System.currentTimeMillis() + name);
        }
        return file.renameTo(renamed) ? renamed : file;
    }

    private void copy(InputStream in, OutputStream out, long total, long start) throws IOException {
        byte[] buffer = new byte[8192];
        long current = start;
        loading(total, current, false, true);
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buffer, 0, n);
            current += n;
            loading(total, current, false, false);
        }
        loading(total, current, false, true);
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)").matcher(contentType);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "UTF-8";
    }

    /** Writes the form or multipart body, reporting upload progress. */
    private void writeBody(HttpURLConnection c) throws IOException {
        String charset = params.getCharset();
        c.setDoOutput(true);
        List<Object> pieces = new ArrayList<Object>();
        if (params.isMultipart()) {
            String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] param : params.getBodyParams()) {
                pieces.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
                        + "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
                pieces.add((param[1] == null ? "" : param[1]).getBytes(charset));
                pieces.add("\r\n".getBytes(charset));
            }
            for (Map.Entry<String, RequestParams.FileBody> entry : params.getFileParams().entrySet()) {
                RequestParams.FileBody body = entry.getValue();
                pieces.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + body.fileName + "\"\r\nContent-Type: " + body.mimeType
                        + "\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes(charset));
                if (body.file != null) {
                    pieces.add(body.file);
                } else {
                    ByteArrayOutputStream buffered = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = body.stream.read(buffer)) != -1) {
                        buffered.write(buffer, 0, n);
                    }
                    body.stream.close();
                    pieces.add(buffered.toByteArray());
                }
                pieces.add("\r\n".getBytes(charset));
            }
            pieces.add(("--" + boundary + "--\r\n").getBytes(charset));
        } else {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            StringBuilder form = new StringBuilder();
            for (String[] param : params.getBodyParams()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param[0], charset)).append('=')
                        .append(URLEncoder.encode(param[1] == null ? "" : param[1], charset));
            }
            pieces.add(form.toString().getBytes(charset));
        }
        long total = 0;
        for (Object piece : pieces) {
            total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        }
        c.setFixedLengthStreamingMode(total);
        OutputStream out = c.getOutputStream();
        try {
            long current = 0;
            loading(total, current, true, true);
            for (Object piece : pieces) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                if (piece instanceof File) {
                    InputStream in = new FileInputStream((File) piece);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            loading(total, current, true, false);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) piece);
                    current += ((byte[]) piece).length;
                    loading(total, current, true, false);
                }
            }
            loading(total, current, true, true);
        } finally {
            out.close();
        }
    }
}
