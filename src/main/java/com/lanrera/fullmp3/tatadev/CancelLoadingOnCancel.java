/*
 * When the dialog is cancelled and a track-info task exists, cancels that task (allowing
 * interruption), clears the player's track-info state and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadingOnCancel implements DialogInterface.OnCancelListener {
	final Audio77142 player;

	CancelLoadingOnCancel(Audio77142 p) {
		player = p;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.infoTask != null) {
			player.infoTask.cancel(true);
			player.resetTrackInfoState();
			player.clearTrackInfo();
			player.removeDialog(3);
		}
	}
}
