package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/** Cancel listener for the track info dialog. */
final class DismissCancelListener6 implements DialogInterface.OnCancelListener {
	
	final Audio77096 player;
	
	/**
	 * Creates a new DismissCancelListener.
	 */
	DismissCancelListener6(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears the flag that was set just before it was shown.
		player.showingTrackInfo = false;
	}
}
