// Stand-in backend for the app's server, which can't be had: the multipart upload at App.UPLOAD_URL_NEW (part
// "file", or several parts file0, file1 ... and file), answered with the stored files' URLs as plain text,
// comma-separated in part order, and the GET of stored files at /files/<name>; the seeded files in folders of
// files/ are also served at their own path, as the file server's fixed ones that the app names (/userPhoto/...).
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileHandler implements HttpHandler {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*filename=\"([^\"]*)\"");

    private final Store store;

    FileHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath(); // decoded: a stored file's URL escapes its name
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/upload")) {
                upload(exchange);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                download(exchange, path.startsWith("/files/") ? path.substring("/files/".length()) : path.substring(1));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        byte[] body = ServiceHandler.readAll(exchange.getRequestBody());
        if (!boundary.find()) {
            text(exchange, 400, "不是文件上传请求");
            return;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes("ISO-8859-1");
        StringBuilder urls = new StringBuilder();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
            int next = indexOf(body, ("\r\n--" + boundary.group(1)).getBytes("ISO-8859-1"), headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, "UTF-8");
            Matcher name = PART_NAME.matcher(head);
            if (name.find() && name.group(1).matches("file\\d*")) {
                Matcher fileName = FILE_NAME.matcher(head);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                String url;
                synchronized (store) {
                    url = store.saveFile(fileName.find() ? fileName.group(1) : null, data);
                }
                urls.append(urls.length() == 0 ? "" : ",").append(url);
            }
            start = next + 2;
        }
        if (urls.length() == 0) {
            text(exchange, 400, "缺少文件");
        } else {
            text(exchange, 200, urls.toString());
        }
    }

    private void download(HttpExchange exchange, String name) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.files.get(name);
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.equals("png")) {
            return "image/png";
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("webp")) {
            return "image/webp";
        } else if (ext.equals("gif")) {
            return "image/gif";
        } else if (ext.equals("mp4")) {
            return "video/mp4";
        } else if (ext.equals("amr")) {
            return "audio/amr";
        } else if (ext.equals("m4a")) {
            return "audio/mp4";
        } else if (ext.equals("mp3")) {
            return "audio/mpeg";
        } else if (ext.equals("pdf")) {
            return "application/pdf";
        } else if (ext.equals("apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void text(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
