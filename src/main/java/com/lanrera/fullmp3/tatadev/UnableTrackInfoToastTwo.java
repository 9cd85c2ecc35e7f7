/*
 * Closes the getting-track-info dialog, then shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableTrackInfoToastTwo implements Runnable {
	UnableTrackInfoToastTwo(Audio77156 activity) { this.activity = activity; }
	@Override public void run() {
		this.activity.removeDialog(Audio77156.DIALOG_GETTING_TRACKINFO_ID);
		// Closes dialog 3 first. Duration is Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	private final Audio77156 activity;
}
