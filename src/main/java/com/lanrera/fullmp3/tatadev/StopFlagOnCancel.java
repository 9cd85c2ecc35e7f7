/*
 * Sets the player's showingTrackInfo to false when the dialog this listens to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class StopFlagOnCancel implements DialogInterface.OnCancelListener {
	final Audio77150 player;

	StopFlagOnCancel(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
