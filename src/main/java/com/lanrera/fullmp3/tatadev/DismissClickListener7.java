package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/** Click listener that marks the track info as no longer showing. */
final class DismissClickListener7 implements DialogInterface.OnClickListener {
	
	final Audio77096 player;
	
	/**
	 * Creates a new DismissClickListener.
	 */
	DismissClickListener7(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button clears the flag, because which is ignored.
		player.showingTrackInfo = false;
	}
}
