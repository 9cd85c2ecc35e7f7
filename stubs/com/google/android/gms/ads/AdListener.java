package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener, which is not served by Maven Central: the callbacks an ad
 * calls when it loads, fails to load or is closed. No ad SDK runs here, so only the app's own
 * code calls them.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(final int errorCode) {
	}

	public void onAdLoaded() {
	}
}
