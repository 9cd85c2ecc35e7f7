/*
 * When the dialog is cancelled, aborts any running load task, clears the info state and fields,
 * and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener15 implements DialogInterface.OnCancelListener {
	final PlaylistActivity player;

	CancelTaskListener15(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.loadTask != null) {
			// The true argument lets the running task be interrupted; with no task set nothing is
			// reset or removed.
			player.loadTask.cancel(true);
			PlaylistActivity.clearInfoState(player);
			PlaylistActivity.resetInfoFields(player);
			player.removeDialog(3);
		}
	}
}
