/*
 * Turns a Request into an Apache HttpClient call. The URL is passed through the UrlRewriter, the
 * method picks GET or POST, the request's headers and the extra headers are set, and the retry
 * policy's timeout bounds both connecting and reading. One client with a pooling connection
 * manager serves every call made through this stack.
 */
package org.android.volley.toolbox;

import java.io.IOException;
import java.util.Map;

import org.android.volley.AuthFailureError;
import org.android.volley.Request;
import org.android.volley.UrlRewriter;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("deprecation")
public class HttpClientStack implements HttpStack {
	private final HttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
	private final UrlRewriter rewriter;

	public HttpClientStack(UrlRewriter rewriter) {
		this.rewriter = rewriter;
	}

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
		HttpUriRequest httpRequest = createHttpRequest(request);
		addHeaders(httpRequest, request.getHeaders());
		// setHeader replaces any header with the same name, so the extra headers win over the
		// request's own.
		addHeaders(httpRequest, additionalHeaders);
		// With DefaultRetryPolicy this is 10000 ms for both the connection timeout and the socket
		// timeout.
		int timeout = request.getRetryPolicy().getCurrentTimeout();
		HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpRequest.getParams(), timeout);
		return client.execute(httpRequest);
	}

	private HttpUriRequest createHttpRequest(Request<?> request) throws AuthFailureError {
		String url = rewriter.rewriteUrl(request.getUrl());
		// Any method other than POST, including unknown values, is sent as GET, and the body is
		// ignored.
		if (request.getMethod() != Request.Method.POST)
			return new HttpGet(url);
		HttpPost post = new HttpPost(url);
		byte[] body = request.getBody();
		// A null body gives a POST with no entity; otherwise the bytes are sent gzip-wrapped when
		// ENABLE_GZIP is set.
		if (body != null)
			post.setEntity(ENABLE_GZIP ? new GZIPRequestEntity(body) : new ByteArrayEntity(body));
		return post;
	}

	private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
		for (Map.Entry<String, String> header : headers.entrySet())
			httpRequest.setHeader(header.getKey(), header.getValue());
	}
}
