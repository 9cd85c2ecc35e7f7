package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static checks of the active network, read through the application context given to initialize.
 * Before initialize the network counts as available, though not as Wi-Fi.
 */
final class ConnectivityUtils {
	private static Context context;

	static void initialize(Context c) {
		context = c.getApplicationContext();
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * True when there is an active network that can be used, connected or not yet.
	 */
	static boolean isAvailable() {
		if (context == null) {
			return true;
		}
		NetworkInfo info = activeNetwork();
		return info != null && info.isAvailable();
	}

	/**
	 * True when the active network is connected.
	 */
	static boolean isNetworkAvailable() {
		if (context == null) {
			return true;
		}
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	static boolean isWifiConnected() {
		if (context == null) {
			return false;
		}
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
