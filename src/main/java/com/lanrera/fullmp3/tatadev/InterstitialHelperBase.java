package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.Intent;

/**
 * What an interstitial ad leaves behind for AdCloseListener: the screen it was shown over, and
 * whether the audio paused for it, and which track, are to play again once it closes.
 */
final class InterstitialHelperBase {
	static Context pendingContext;
	static boolean resumeAfterAd;
	static AudioItem pendingAudioItem;
	static boolean playPending;

	private InterstitialHelperBase() {
	}

	/**
	 * Brings the audio service up again, so that it takes the play request that follows.
	 */
	static void resumeAudio(final Context context) {
		context.startService(new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, context, AudioService.class));
	}
}
