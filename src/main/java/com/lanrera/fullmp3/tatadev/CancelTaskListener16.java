/*
 * Handles cancelling the progress dialog while track info loads. It cancels the loader with
 * interruption allowed, clears the loader, item and info fields, and removes the dialog.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/** Task cancel listener. */
final class CancelTaskListener16 implements DialogInterface.OnCancelListener {
	
	final Audio77096 player;
	
	/**
	 * Creates a new CancelTaskListener.
	 */
	CancelTaskListener16(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (player.trackInfoLoader != null) {
			player.trackInfoLoader.cancel(true);
			Audio77096.clearTrackInfoLoader(player);
			Audio77096.clearTrackInfoItem(player);
			Audio77096.clearTrackInfo(player);
			// Dismiss the progress dialog.
			player.removeDialog(3);
		}
	}
}
