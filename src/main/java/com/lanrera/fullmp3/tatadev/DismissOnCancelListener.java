/*
 * Clears showingTrackInfo when its dialog is cancelled, so the screen stops treating track info as
 * on display.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {

	private final Audio77089 audio;

	DismissOnCancelListener(final Audio77089 audio) {
		this.audio = audio;
	}

	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
