/*
 * Static helpers that read device state for request headers and job scheduling: the active
 * network, the app's version code and a CHANNEL value from the manifest meta-data. Each lookup
 * falls back to a fixed value instead of throwing: a null network, a version code of 0 or an empty
 * channel.
 */
package com.server.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.server.mode.Mode;

public class Utils {
	private static final String CHANNEL_KEY = "CHANNEL";

	/**
	 * Returns null when the connectivity service is unavailable or no network is active, and
	 * callers treat that as offline.
	 */
	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Mode.ANY accepts any connected network, while every other value demands Wi-Fi, so a
	 * Wi-Fi-only job on a connected mobile network gives false.
	 */
	public static boolean isJobRunnable(Context context, int network) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& (network == Mode.ANY || info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// NONE is reported only when there is no active network; an active network that is not
		// connected still reports its type.
		if (info == null)
			return "NONE";
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "MOBILE";
		default:
			return "OTHER";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getZapyaChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object channel = meta == null ? null : meta.get(CHANNEL_KEY);
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
