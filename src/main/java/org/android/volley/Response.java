/*
 * Wraps the outcome of a request: either a result with an optional cache entry, or an error.
 * Instances come only from the two static factories, because both constructors are private.
 */
package org.android.volley;

public class Response<T> {
	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(error);
	}

	public final T result;
	public final Cache.Entry cacheEntry;

	public final VolleyError error;

	public boolean intermediate = false;

	/**
	 * Success depends only on a null error, so a successful response may still carry a null
	 * result.
	 */
	public boolean isSuccess() {
		return error == null;
	}

	private Response(T result, Cache.Entry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	private Response(VolleyError error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}
}
