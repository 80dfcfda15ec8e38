/*
 * Hands a request's response or error back to the caller, with an optional runnable.
 */
package org.android.volley;

public interface ResponseDelivery {
	public void postResponse(Request<?> request, Response<?> response);

	public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

	public void postError(Request<?> request, VolleyError error);
}
