/*
 * Maps an original URL string to a rewritten URL string.
 */
package org.android.volley;

public interface UrlRewriter {
	public String rewriteUrl(String originalUrl);
}
