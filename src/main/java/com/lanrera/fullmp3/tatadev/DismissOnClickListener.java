/*
 * Clears showingTrackInfo on any click in its dialog; which button was pressed is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {

	private final Audio77089 audio;

	DismissOnClickListener(final Audio77089 audio) {
		this.audio = audio;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		audio.showingTrackInfo = false;
	}
}
