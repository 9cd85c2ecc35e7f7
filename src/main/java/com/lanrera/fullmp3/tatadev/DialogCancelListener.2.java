package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * This listener is executed when the track info dialog is cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final PlaybackActivity activity;

	DialogCancelListener(PlaybackActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

}
