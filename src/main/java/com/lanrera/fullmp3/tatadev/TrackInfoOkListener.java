package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog of Audio77126: the dialog is no longer shown.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Audio77126 activity;

	TrackInfoOkListener(final Audio77126 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
