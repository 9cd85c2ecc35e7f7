package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * activity as context.
 */
final class TrackInfoErrorRunnable157 implements Runnable {

	TrackInfoErrorRunnable157(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(
			audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG
		).show();
	}

	private final Audio77157 audio;

}
