package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure with a long toast in place of dialog 2.
 */
final class TrackInfoErrorToastAlt implements Runnable {
	final Audio77150 player;

	TrackInfoErrorToastAlt(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);

		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
