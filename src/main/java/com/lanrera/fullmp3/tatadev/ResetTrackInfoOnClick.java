/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the button id is not checked.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetTrackInfoOnClick implements DialogInterface.OnClickListener {

	ResetTrackInfoOnClick(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		audio.showingTrackInfo = false;
	}

	private final Audio77157 audio;

}
