/*
 * Runs when its dialog is cancelled: if a track-info loader exists, it calls cancel(true) on it,
 * resets and clears the track info, and removes dialog 3; with no loader nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTrackInfoLoadOnCancel implements DialogInterface.OnCancelListener {

	CancelTrackInfoLoadOnCancel(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			audio.resetTrackInfoState();
			audio.clearTrackInfo();
			audio.removeDialog(3);
		}
	}

	private final Audio77157 audio;

}
