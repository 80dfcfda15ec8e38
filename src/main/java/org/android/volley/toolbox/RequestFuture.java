/*
 * Turns the asynchronous listeners into a blocking call: it acts as both listeners, and get waits
 * on its own monitor until either callback sets done.
 */
package org.android.volley.toolbox;

import java.util.concurrent.ExecutionException;

import org.android.volley.Response;
import org.android.volley.VolleyError;

public class RequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {
	private boolean done;
	private T result;
	private VolleyError error;

	public static <E> RequestFuture<E> newFuture() {
		return new RequestFuture<E>();
	}

	private RequestFuture() {
	}

	public synchronized T get() throws InterruptedException, ExecutionException {
		// Waits with no timeout; the done flag, not the result, ends the wait, so a null response
		// still returns.
		while (!done)
			wait();
		if (error != null)
			throw new ExecutionException(error);
		return result;
	}

	@Override
	public synchronized void onResponse(T response) {
		result = response;
		done = true;
		notifyAll();
	}

	@Override
	public synchronized void onErrorResponse(VolleyError error) {
		this.error = error;
		done = true;
		notifyAll();
	}
}
