/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; it changes no
 * other state.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class StreamInfoErrorRunnable2 implements Runnable {
	final Audio77185 activity;

	StreamInfoErrorRunnable2(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
