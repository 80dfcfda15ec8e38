/*
 * Base class for a queued HTTP call that holds the method, URL, tag, cancel flag and its own retry
 * policy, while subclasses supply the body, parse the response and deliver the result. Headers
 * come from one static map that every request shares.
 */
package org.android.volley;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpResponse;

public abstract class Request<T> {
	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	/**
	 * setDefaultHeader replaces this map as a whole, and getHeaders returns it as is, so its
	 * contents go out with every request.
	 */
	private static Map<String, String> defaultHeaders = Collections.emptyMap();

	private final int method;
	private final String url;
	private final Response.ErrorListener errorListener;
	/**
	 * Each request gets its own policy, so retry counts never carry over from one request to
	 * another.
	 */
	private final RetryPolicy retryPolicy = new DefaultRetryPolicy();
	private Object tag;
	/**
	 * Volatile because cancel runs on the caller's thread while the worker and delivery threads
	 * read the flag.
	 */
	private volatile boolean canceled;

	public Request(int method, String url, Response.ErrorListener listener) {
		this.method = method;
		this.url = url;
		this.errorListener = listener;
	}

	public static void setDefaultHeader(Map<String, String> headers) {
		defaultHeaders = headers;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		return defaultHeaders;
	}

	public byte[] getBody() throws AuthFailureError {
		return null;
	}

	protected abstract Response<T> parseNetworkResponse(HttpResponse response) throws IOException;

	protected abstract void deliverResponse(T response);

	public void deliverError(VolleyError error) {
		if (errorListener != null)
			errorListener.onErrorResponse(error);
	}
}
