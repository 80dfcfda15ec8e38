/*
 * Reports the current timeout and retry count; retry may throw VolleyError.
 */
package org.android.volley;

public interface RetryPolicy {
	public int getCurrentTimeout();

	public int getCurrentRetryCount();

	public void retry(VolleyError error) throws VolleyError;
}
