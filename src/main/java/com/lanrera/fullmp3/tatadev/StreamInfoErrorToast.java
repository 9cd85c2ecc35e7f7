/*
 * Removes Audio77143's dialog 3 and reports a failed track-info lookup with a toast built from a
 * string resource.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class StreamInfoErrorToast implements Runnable {
	final Audio77143 player;

	StreamInfoErrorToast(Audio77143 p) {
		player = p;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// Duration is Toast.LENGTH_LONG.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
