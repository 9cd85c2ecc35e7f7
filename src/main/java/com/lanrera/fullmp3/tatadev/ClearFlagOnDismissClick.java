/*
 * Sets showingTrackInfo to false when a dialog button wired to this listener is clicked; which
 * button was clicked is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnDismissClick implements DialogInterface.OnClickListener {
	final Audio77150 player;

	ClearFlagOnDismissClick(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
