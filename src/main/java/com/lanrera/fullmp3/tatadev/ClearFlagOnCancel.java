/*
 * Sets the player's showingTrackInfo to false when the dialog it listens to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
	final Audio77149 player;

	ClearFlagOnCancel(Audio77149 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface di) {
		player.showingTrackInfo = false;
	}
}
