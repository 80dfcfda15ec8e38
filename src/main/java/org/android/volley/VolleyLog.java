/*
 * Logs under TAG, writing debug messages only while DEBUG is true and errors always.
 */
package org.android.volley;

import android.util.Log;

public class VolleyLog {
	public static String TAG = "Volley";
	public static boolean DEBUG = false;

	public static void d(String msg) {
		if (DEBUG)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
