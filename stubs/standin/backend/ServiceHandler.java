// Stand-in backend for the app's server, which can't be had: POST at App.WEBSERVICE_URL. The form field
// "params" holds a JSON map whose "method" names the server method; the method of ServiceMethods with that name
// computes the answer, sent as {"success":true,"response":...,"time":...[,"pager":{pageNo,pageCount,rsCount}]
// [,extra root keys]}, or a refusal as {"success":false,"msg":...,"error":{"errorCode","errorType","errorMessage"}}.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class ServiceHandler implements HttpHandler {

    private final Store store;
    /** The classes that hold server methods, searched in this order. */
    private final Object[] holders;

    ServiceHandler(Store store) {
        this.store = store;
        this.holders = new Object[]{new ServiceMethods(store), new ChatMethods(store), new SpaceMethods(store)};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            send(exchange, answer(formField(body, "params"), exchange.getRequestHeaders().getFirst(ACCESS_USER)));
        } finally {
            exchange.close();
        }
    }

    /**
     * The logged-in user's uid, which the app sends in this header: put among the params under the same key, for
     * the methods whose params don't name the user.
     */
    static final String ACCESS_USER = "accessUser";

    /** A result sent with extra root keys beside "response" (e.g. the red envelopes' statistics). */
    static class WithRoot {
        final Object result;
        final JSONObject root = new JSONObject();

        WithRoot(Object result) {
            this.result = result;
        }
    }

    private JSONObject answer(String paramsJson, String accessUser) {
        String name = null;
        try {
            if (paramsJson == null) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_PARAMS, "缺少参数：params");
            }
            Map<String, Object> params = JSON.parseObject(paramsJson);
            if (accessUser != null) {
                params.put(ACCESS_USER, accessUser);
            }
            name = params.get("method") == null ? null : params.get("method").toString();
            Method method = null;
            Object holder = null;
            for (Object h : holders) {
                try {
                    method = h.getClass().getMethod(String.valueOf(name), ServiceMethods.Params.class);
                    holder = h;
                    break;
                } catch (NoSuchMethodException e) {
                    // not in this class
                }
            }
            if (method == null) {
                throw new ServiceMethods.Failure(ServiceMethods.ERROR_NO_METHOD, "未知的方法：" + name);
            }
            Object result;
            synchronized (store) {
                result = method.invoke(holder, new ServiceMethods.Params(params));
            }
            JSONObject reply = new JSONObject();
            reply.put("success", true);
            reply.put("time", System.currentTimeMillis());
            if (result instanceof WithRoot) {
                reply.putAll(((WithRoot) result).root);
                result = ((WithRoot) result).result;
            }
            if (result instanceof ServiceMethods.Page) {
                ServiceMethods.Page page = (ServiceMethods.Page) result;
                reply.put("response", page.items);
                JSONObject pager = new JSONObject();
                pager.put("pageNo", page.pageNo);
                pager.put("pageCount", page.pageCount);
                pager.put("rsCount", page.rsCount);
                reply.put("pager", pager);
            } else {
                reply.put("response", result);
            }
            return reply;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ServiceMethods.Failure) {
                return failure((ServiceMethods.Failure) e.getCause());
            }
            System.err.println("stand-in backend: " + name + " failed");
            e.getCause().printStackTrace();
            return failure(new ServiceMethods.Failure(ServiceMethods.ERROR_SERVER, "服务器内部错误"));
        } catch (ServiceMethods.Failure e) {
            return failure(e);
        } catch (Exception e) {
            e.printStackTrace();
            return failure(new ServiceMethods.Failure(ServiceMethods.ERROR_SERVER, "服务器内部错误"));
        }
    }

    private static JSONObject failure(ServiceMethods.Failure f) {
        JSONObject error = new JSONObject();
        error.put("errorCode", f.code);
        error.put("errorType", 0);
        error.put("errorMessage", f.getMessage());
        JSONObject reply = new JSONObject();
        reply.put("success", false);
        reply.put("msg", f.getMessage());
        reply.put("error", error);
        return reply;
    }

    /**
     * The app decodes replies with the platform charset, so the JSON is sent as ASCII with every other
     * character \\u-escaped (BrowserCompatible).
     */
    private static void send(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] data = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.BrowserCompatible).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** The value of one field of an application/x-www-form-urlencoded body. */
    static String formField(String body, String name) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields.get(name);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
