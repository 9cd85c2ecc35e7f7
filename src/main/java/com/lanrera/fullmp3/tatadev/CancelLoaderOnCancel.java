/*
 * When the dialog is cancelled, stops infoTask with cancel(true), updates and resets the
 * track-info state and removes dialog 3; with no task, cancelling changes nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoaderOnCancel implements DialogInterface.OnCancelListener {
	final Audio77150 player;

	CancelLoaderOnCancel(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.player.infoTask != null) {
			this.player.infoTask.cancel(true);
			Audio77150.updateTrackInfoState(this.player);
			Audio77150.resetTrackInfoState(this.player);
			this.player.removeDialog(3);
		}
	}
}
