/*
 * When the dialog is cancelled and a stream-info task exists, cancels it (allowing interruption),
 * clears Audio77143's track-info state and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelStreamOnCancel implements DialogInterface.OnCancelListener {
	final Audio77143 player;

	CancelStreamOnCancel(Audio77143 p) {
		player = p;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.streamInfoTask != null) {
			player.streamInfoTask.cancel(true);
			player.resetTrackInfoState();
			player.clearTrackInfo();
			player.removeDialog(3);
		}
	}
}
