/*
 * Removes the progress dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable2 implements Runnable {
	final PlaylistActivity activity;

	ShowTrackInfoErrorRunnable2(PlaylistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
