/*
 * Declares only an empty nested Entry class, with no cache operations.
 */
package org.android.volley;

public interface Cache {
	public static class Entry {
	}
}
