/*
 * Clears showingTrackInfo when its dialog is cancelled, so the activity no longer counts the
 * track-info dialog as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetTrackInfoOnCancel implements DialogInterface.OnCancelListener {

	ResetTrackInfoOnCancel(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	private final Audio77157 audio;

}
