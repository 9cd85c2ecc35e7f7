package com.lanrera.fullmp3.tatadev;

import android.content.Context;

/**
 * Playback settings the screens read when they start.
 */
final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/**
	 * The audio service streams every track; STREAM is the only player type.
	 */
	static PlayerType getPlayerType(final Context context) {
		return PlayerType.STREAM;
	}
}
