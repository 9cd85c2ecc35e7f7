/*
 * Clears showingTrackInfo on a click of any dialog button, whichever button was pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements android.content.DialogInterface.OnClickListener {

	private final Audio77154 activity;

	TrackInfoDismissListener(Audio77154 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
