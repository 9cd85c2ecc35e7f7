/*
 * Cancelling the dialog cancels a pending infoTask with cancel(true), then updates and resets the
 * track-info state and drops dialog 3; without a task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTrackInfoLoader implements DialogInterface.OnCancelListener {
	final Audio77149 player;

	CancelTrackInfoLoader(Audio77149 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.player.infoTask != null) {
			this.player.infoTask.cancel(true);
			Audio77149.updateTrackInfoState(this.player);
			Audio77149.resetTrackInfoState(this.player);
			this.player.removeDialog(3);
		}
	}
}
