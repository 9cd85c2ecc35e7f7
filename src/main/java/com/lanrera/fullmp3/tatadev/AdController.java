package com.lanrera.fullmp3.tatadev;

/**
 * Stand-in for the interstitial ad controller: the ad SDK is not built, so no ad is ever loaded
 * or shown. It keeps the loading state that AdCloseListener's callbacks drive.
 */
final class AdController {
	/** The ad being shown; none without an ad SDK. */
	Object interstitialAd;
	boolean loading;

	/** Asks for the next ad; without an ad SDK the request stays open. */
	void loadNext() {
		loading = true;
	}

	void retryLoad() {
		loadNext();
	}

	void onLoadFinished() {
		loading = false;
	}
}
