/*
 * Request whose body is an optional UTF-8 string and whose response body is read as a string and
 * passed to one listener.
 */
package org.android.volley.toolbox;

import java.io.IOException;
import java.nio.charset.Charset;

import org.android.volley.Request;
import org.android.volley.Response;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class MyStringRequest extends Request<String> {
	private static final String CHARSET = "UTF-8";
	private final Response.Listener<String> listener;
	private String postBody;

	public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	public MyStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}

	@Override
	public byte[] getBody() {
		// Without a post body no entity is attached, even for a POST.
		if (postBody == null)
			return null;
		return postBody.getBytes(Charset.forName(CHARSET));
	}

	@Override
	protected Response<String> parseNetworkResponse(HttpResponse response) throws IOException {
		// UTF-8 is only the fallback, because a charset declared by the response entity takes
		// precedence. No cache entry is attached to the result.
		return Response.success(EntityUtils.toString(response.getEntity(), CHARSET), null);
	}

	@Override
	protected void deliverResponse(String response) {
		// The listener must be non-null here, while a null error listener is allowed.
		listener.onResponse(response);
	}
}
