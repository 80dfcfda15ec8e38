/*
 * Allows one retry with a fixed 10-second timeout: the first retry call raises the count to 1 and
 * returns, and the second call throws.
 */
package org.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {
	private static final int TIMEOUT_MS = 10000;
	private static final int MAX_RETRIES = 1;
	private int currentRetryCount;

	public int getCurrentTimeout() {
		return TIMEOUT_MS;
	}

	public int getCurrentRetryCount() {
		return currentRetryCount;
	}

	public void retry(VolleyError error) throws VolleyError {
		currentRetryCount++;
		if (currentRetryCount > MAX_RETRIES)
			throw error;
	}
}
