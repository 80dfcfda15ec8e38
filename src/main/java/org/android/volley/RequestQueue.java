/*
 * Runs each added request on a fixed thread pool through an HttpStack and posts the outcome to the
 * main looper via ExecutorDelivery. A request stays in currentRequests from add until its worker
 * finishes, and cancelAll walks that set.
 */
package org.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.android.volley.toolbox.HttpStack;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class RequestQueue {
	private final Set<Request<?>> currentRequests = Collections.synchronizedSet(new HashSet<Request<?>>());
	private final ResponseDelivery delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
	private final HttpStack stack;
	private final ExecutorService workers;

	public RequestQueue(HttpStack stack, int threadPoolSize) {
		this.stack = stack;
		workers = Executors.newFixedThreadPool(threadPoolSize);
	}

	public <T> Request<T> add(final Request<T> request) {
		currentRequests.add(request);
		workers.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A request cancelled before its worker starts is dropped with no delivery at
					// all.
					if (!request.isCanceled())
						delivery.postResponse(request, perform(request));
				} catch (VolleyError e) {
					delivery.postError(request, e);
				} catch (RuntimeException e) {
					delivery.postError(request, new VolleyError(e));
				} finally {
					currentRequests.remove(request);
				}
			}
		});
		return request;
	}

	private <T> Response<T> perform(Request<T> request) throws VolleyError {
		while (true) {
			try {
				HttpResponse response = stack.performRequest(request, Collections.<String, String>emptyMap());
				int status = response.getStatusLine().getStatusCode();
				if (status < 200 || status > 299) {
					// The entity is consumed before throwing so the pooled connection can be
					// reused; statuses outside 200 to 299 are never retried.
					EntityUtils.consume(response.getEntity());
					throw new VolleyError("HTTP " + status);
				}
				return request.parseNetworkResponse(response);
			} catch (InterruptedIOException e) {
				request.getRetryPolicy().retry(new VolleyError(e));
			} catch (IOException e) {
				throw new VolleyError(e);
			}
		}
	}

	public void cancelAll(Object tag) {
		// Iterating a synchronized set needs its lock held; tag must be non-null, and requests
		// without a tag never match.
		synchronized (currentRequests) {
			for (Request<?> request : currentRequests) {
				if (tag.equals(request.getTag()))
					request.cancel();
			}
		}
	}

	public void stop() {
		workers.shutdownNow();
	}
}
