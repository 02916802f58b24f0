/*
 * Volley request base that sends form parameters and decodes the server's JSON envelope into a
 * `QXResponse`. Callers usually subclass it with concrete type arguments. The constructor then
 * reads the first one, `E`, by reflection and uses it as the class the `response` element is
 * parsed into. `parseNetworkResponse` checks the `success` flag. On success, `parseResponse` fills
 * time, pager and result. On failure, special error codes map to user exceptions; otherwise the
 * nested error object or message becomes a `VolleyError`. Delivery calls the overridable
 * `onResponse`/`onErrorResponse`, and an exception thrown in `onResponse` is redelivered as an
 * error.
 */
package com.valdavio.littleant.request;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ErrorInfo;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valdavio.littleant.App;
import com.valdavio.littleant.exception.UserIsRemovedException;
import com.valdavio.littleant.exception.UserNotExistsException;
import com.valdavio.littleant.utils.ExLog;
import com.valdavio.littleant.utils.Pagination;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ObjectRequest<E, T extends QXResponse<?>> extends Request<T>
		implements Response.Listener<T>, Response.ErrorListener,
		RequestE<E, T> {

	/**
	 * The URL actually used is this field, returned by `getUrl`, not the url the constructors pass
	 * to `super`; it stays null until `setRequestUrl` is called.
	 */
	private String mRequestUrl;
	private Map<String, String> mBodyParams;
	private Map<String, String> headers;
	// 这个类型通过解析获得
	private Class<?> genericClass;

	public void setRequestUrl(String url) {
		mRequestUrl = url;
	}

	public ObjectRequest(int method, String url) {
		super(method, url, null);
		// 60000 ms timeout, 0 retries and a backoff multiplier of 0, so each request gets a single
		// attempt of up to 60 s.
		this.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

		List<Class<?>> clazzList = new ArrayList<Class<?>>();
		// Example: `new ObjectRequest<Message, QXResponse<List<Message>>>(){}` has generic
		// superclass `ObjectRequest<Message, …>`, so index 0 yields `Message.class`. A direct `new
		// ObjectRequest<…>()` reaches `Request<T>`, whose argument is a type variable, so the list
		// stays empty and `Object.class` is used.
		getGenericType(this.getClass(), clazzList, 0);
		genericClass = clazzList.size() > 0 ? clazzList.get(0) : Object.class;
	}

	@Override
	public String getUrl() {
		Log.d("xgw2", "response:" + mRequestUrl);
		return mRequestUrl;
	}

	/*
	 * 获取泛型类别
	 */
	public static void getGenericType(Class<?> type,
			List<Class<?>> typeclassList, int index) {

		Type genType = type.getGenericSuperclass();

		// A superclass without type arguments is skipped by recursing upward. The climb stops no
		// later than `Request<T>`, which is always parameterized for this class.
		if (!(genType instanceof ParameterizedType)) {

			getGenericType((Class<?>) genType, typeclassList, index);
			return;

		}

		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		if (index >= params.length || index < 0) {
			throw new RuntimeException("Index outof bounds");

		}
		// Type variables and parameterized arguments such as `List<X>` are not `Class` objects, so
		// nothing is added and the caller falls back to `Object.class`.
		if (!(params[index] instanceof Class)) {

			return;

		}
		typeclassList.add((Class<?>) params[index]);

	}

	public ObjectRequest(String url) {
		this(Request.Method.POST, url);
	}

	public ObjectRequest() {
		this(App.WEBSERVICE_URL);
	}

	/**
	 * Sets the parse class directly instead of reflecting, and does not call `setRetryPolicy`, so
	 * Volley's default retry policy applies.
	 */
	public ObjectRequest(Class<?> genericClass) {
		super(Request.Method.POST, App.WEBSERVICE_URL, null);
		this.genericClass = genericClass;
	}

	public void setParams(Map<String, String> params) {
		mBodyParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// A null map falls back to Volley's own `getParams`.
		return mBodyParams == null ? super.getParams() : mBodyParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		Response<T> volleyResponse;
		// Decoded with the platform default charset; the response headers are not consulted.
		String responseData = new String(response.data);

		JSONObject responseObject = JSON.parseObject(responseData);
		// `getBooleanValue` yields false when the key is missing, so an envelope without `success`
		// takes the error path.
		boolean success = responseObject.getBooleanValue("success");
		if (success) {
			try {
				volleyResponse = Response.success(parseResponse(responseData),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (OutOfMemoryError e) {
				volleyResponse = Response.error(new VolleyError(
						"Out of memory while parsing response"));
			}
		} else {
			// {"success":false,"msg":"无结果集！",
			// "error":{"errorCode":5,"errorType":0,"errorMessage":"无结果集！"}}
			String errorMessage = responseObject.getString("msg");
			// Codes 10 and 11 return typed exceptions at once, before the generic error handling
			// below.
			Integer errorCode = responseObject.getInteger("error_code");
			if (errorCode != null && errorCode == 10) {
				volleyResponse = Response.error(new UserIsRemovedException(
						"此用户已被删除！"));
				return volleyResponse;
			}
			if (errorCode != null && errorCode == 11) {
				volleyResponse = Response.error(new UserNotExistsException(
						"此用户不存在！"));
				return volleyResponse;
			}
			// Prefers the nested `error` object parsed as `ErrorInfo`; if it is absent, only the
			// `msg` text is used.
			ErrorInfo errorInfo = responseObject.getObject("error",
					ErrorInfo.class);
			if (errorInfo != null) {
				volleyResponse = Response.error(new VolleyError(errorInfo));
			} else {
				volleyResponse = Response.error(new VolleyError(errorMessage));
			}
		}

		return volleyResponse;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	protected final T parseResponse(String response) {

		ExLog.e(response);
		Log.d("xgw2", "response:" + response);

		QXResponse res = new QXResponse();
		JSONObject object = JSON.parseObject(response);

		res.setRootObject(object);
		// A missing `time` becomes 0. A pager is built only when the `pager` key exists, and any
		// missing sub-field reads as 0.
		long time = object.getLongValue("time");
		if (object.containsKey("pager")) {
			JSONObject pagerObj = object.getJSONObject("pager");
			Pagination pagination = new Pagination();
			pagination.setPageNo(pagerObj.getIntValue("pageNo"));
			pagination.setPageCount(pagerObj.getIntValue("pageCount"));
			pagination.setRsCount(pagerObj.getIntValue("rsCount"));
			res.setPager(pagination);
		}
		res.setTime(time);
		Object resObj = object.get("response");

		E t;

		// The result's shape follows the JSON type. An object becomes one `E`, an array becomes
		// `List<E>`, and anything else (string, number, null) is stored unchanged. The `T` chosen
		// by the caller must match that shape.
		if (resObj instanceof JSONObject) {
			t = (E) JSON.parseObject(((JSONObject) resObj).toJSONString(),
					genericClass);
			res.setResult(t);
		} else if (resObj instanceof JSONArray) {
			List<E> tList = null;
			try {
				tList = (List<E>) JSON.parseArray(
						((JSONArray) resObj).toJSONString(), genericClass);
			} catch (OutOfMemoryError e) {
				Log.d("xgw2", "ObjectRequest  parseResponse" + e.getMessage());
				// Rethrown after logging; the catch around the call in `parseNetworkResponse`
				// turns it into an error response.
				throw e;
			}
			res.setResult(tList);
		} else {
			res.setResult(resObj);
		}

		return (T) res;
	}

	@Override
	public void deliverError(VolleyError error) {

		// Bypasses Volley's listener handling (the `super` constructors pass a null listener) and
		// calls the overridable hook directly.
		this.onErrorResponse(error);
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	protected void deliverResponse(T response) {
		try {

			// An exception thrown by a subclass's `onResponse` is wrapped in a `VolleyError` and
			// handed to `onErrorResponse`.
			this.onResponse(response);
		} catch (Exception e) {
			deliverError(new VolleyError(e.getMessage()));
		}
	}

	public void onRequestStart() {

	}

	@Override
	public void onResponse(T response) {

	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map falls back to Volley's default headers.
		return this.headers == null ? super.getHeaders() : headers;
	}

}
