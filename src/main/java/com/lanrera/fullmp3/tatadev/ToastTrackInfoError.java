/*
 * Closes dialog 3 and shows a toast saying track info could not be fetched; the literal 1 is the
 * value of Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ToastTrackInfoError implements Runnable {

	private final Audio77154 activity;

	ToastTrackInfoError(Audio77154 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
