/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a Toast.LENGTH_LONG toast,
 * the value 1.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorToastAlt2 implements Runnable {
	final Audio77163 activity;

	TrackInfoErrorToastAlt2(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
