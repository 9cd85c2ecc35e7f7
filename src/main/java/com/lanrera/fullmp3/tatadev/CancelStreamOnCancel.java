package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Cancels a running track info load when its dialog is cancelled.
 */
final class CancelStreamOnCancel implements DialogInterface.OnCancelListener {
	final Audio77143 player;

	CancelStreamOnCancel(Audio77143 p) {
		player = p;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing if no task was started.
		if (player.trackInfoTask != null) {
			// true lets the task's thread be interrupted, not only marked as cancelled.
			player.trackInfoTask.cancel(true);
			Audio77143.updateTrackInfoState(player);
			Audio77143.clearTrackInfo(player);
			player.removeDialog(3);
		}
	}
}
