/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	private final Audio77154 activity;

	TrackInfoCancelListener(Audio77154 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
