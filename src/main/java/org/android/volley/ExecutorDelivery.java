/*
 * Hands finished requests to a Handler's thread, so listeners run there rather than on the worker
 * thread that made the network call.
 */
package org.android.volley;

import android.os.Handler;

public class ExecutorDelivery implements ResponseDelivery {
	private final Handler handler;

	public ExecutorDelivery(Handler handler) {
		this.handler = handler;
	}

	public void postResponse(Request<?> request, Response<?> response) {
		postResponse(request, response, null);
	}

	public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
		handler.post(new Runnable() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void run() {
				// Cancellation is checked again when the posted task runs, so a request cancelled
				// after its network call gets neither a response nor an error, and the optional
				// runnable is skipped too.
				if (request.isCanceled())
					return;
				if (response.isSuccess())
					((Request) request).deliverResponse(response.result);
				else
					request.deliverError(response.error);
				if (runnable != null)
					runnable.run();
			}
		});
	}

	public void postError(Request<?> request, VolleyError error) {
		postResponse(request, Response.error(error));
	}
}
