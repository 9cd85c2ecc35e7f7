/*
 * Removes dialog 3 from the activity and then shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class PlayerTrackInfoErrorRunnable
  implements Runnable {
	final Audio77175 activity;

	PlayerTrackInfoErrorRunnable(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
