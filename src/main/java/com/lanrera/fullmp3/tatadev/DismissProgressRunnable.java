package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog of Audio77126 when there is no track to look up, and
 * says so.
 */
final class DismissProgressRunnable implements Runnable {
	final Audio77126 activity;

	DismissProgressRunnable(final Audio77126 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
