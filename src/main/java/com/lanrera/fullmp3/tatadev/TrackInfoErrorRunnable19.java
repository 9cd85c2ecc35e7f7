/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable19 implements Runnable {

	private final Audio77089 audio;

	TrackInfoErrorRunnable19(final Audio77089 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
