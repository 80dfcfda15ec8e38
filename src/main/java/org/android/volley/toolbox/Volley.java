/*
 * Builds a RequestQueue backed by an HttpClientStack that rewrites each URL with the given
 * rewriter.
 */
package org.android.volley.toolbox;

import android.content.Context;

import org.android.volley.RequestQueue;
import org.android.volley.UrlRewriter;

public class Volley {
	public static RequestQueue newRequestQueue(Context context, UrlRewriter rewriter, int threadPoolSize) {
		return new RequestQueue(new HttpClientStack(rewriter), threadPoolSize);
	}
}
