/*
 * Sends a request with additional headers and returns the Apache HTTP response; ENABLE_GZIP is a
 * shared constant set to true.
 */
package org.android.volley.toolbox;

import java.io.IOException;
import java.util.Map;

import org.android.volley.AuthFailureError;
import org.android.volley.Request;
import org.apache.http.HttpResponse;

public interface HttpStack {
	public static final boolean ENABLE_GZIP = true;

	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
