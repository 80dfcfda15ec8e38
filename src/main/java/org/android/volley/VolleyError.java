/*
 * Checked error passed to error listeners, built from a message or a cause.
 */
package org.android.volley;

@SuppressWarnings("serial")
public class VolleyError extends Exception {
	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
