/*
 * On each broadcast it receives, starts the SDK's background jobs only when a network is
 * available, and otherwise does nothing.
 */
package com.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.server.ServerSDK;
import com.server.utils.Utils;

public class NetworkStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Utils.isNetworkAvailable(context)) {
			ServerSDK.getInstance().startJobsBackground();
		}
	}
}
