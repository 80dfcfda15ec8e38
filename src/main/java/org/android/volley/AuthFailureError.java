/*
 * VolleyError thrown when a request's headers or body cannot be built.
 */
package org.android.volley;

@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
	public AuthFailureError(String message) {
		super(message);
	}
}
