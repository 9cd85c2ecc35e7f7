package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Audio77126, with Back or a tap outside: the dialog is no
 * longer shown.
 */
final class Audio77126TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio77126 activity;

	Audio77126TrackInfoCancelListener(final Audio77126 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
