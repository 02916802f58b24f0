// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the parameters of an
// HttpUtils request.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Body parameters. Text parameters alone are sent as a url-encoded form; once a file or stream
 * is added the body is multipart/form-data: the text parts in the order added, then the file
 * parts in the order of the fileParams map (a HashMap as in xUtils; subclasses may swap in an
 * ordered map through reflection).
 */
public class RequestParams {

    private final String charset = "UTF-8";
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private HashMap<String, FileBody> fileParams;

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A file part named name, its filename the file's name, type application/octet-stream. */
    public void addBodyParameter(String key, File file) {
        files().put(key, new FileBody(file, null, -1, file.getName(), null));
    }

    /** A file part with the Content-Type mimeType. */
    public void addBodyParameter(String key, File file, String mimeType) {
        files().put(key, new FileBody(file, null, -1, file.getName(), mimeType));
    }

    /** A file part read from the stream (length bytes are announced), called fileName. */
    public void addBodyParameter(String key, InputStream stream, long length, String fileName) {
        files().put(key, new FileBody(null, stream, length, fileName, null));
    }

    private HashMap<String, FileBody> files() {
        if (fileParams == null) {
            fileParams = new HashMap<String, FileBody>();
        }
        return fileParams;
    }

    String getCharset() {
        return charset;
    }

    List<String[]> getBodyParams() {
        return bodyParams;
    }

    HashMap<String, FileBody> getFileParams() {
        return fileParams;
    }

    boolean isMultipart() {
        return fileParams != null && !fileParams.isEmpty();
    }

    /** One file part: a file or a stream. */
    static final class FileBody {
        final File file;
        final InputStream stream;
        final long length;
        final String fileName;
        final String mimeType;

        FileBody(File file, InputStream stream, long length, String fileName, String mimeType) {
            this.file = file;
            this.stream = stream;
            this.length = length;
            this.fileName = fileName;
            this.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        }
    }
}
