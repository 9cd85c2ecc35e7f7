package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * This Runnable is executed if a track information request failed.
 */
final class TrackInfoErrorRunnable6 implements Runnable {

	final PlaybackActivity activity;

	TrackInfoErrorRunnable6(PlaybackActivity parent) {
		this.activity = parent;
	}

	/**
	 * Removes dialog 3 and shows a long toast. The track info dialog is not opened, and
	 * showingTrackInfo is left unchanged.
	 */
	@Override
	public void run() {
		this.activity.removeDialog(3);

		Toast.makeText(
					  this.activity, R.string.unable_to_get_track_info,
					  Toast.LENGTH_LONG
					  ).show();
	}

}
