/*
 * Clears the activity's infoShowing flag when any dialog button is pressed, whichever button it
 * is.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
	final PlaylistActivity player;

	ClickFlagListener(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.infoShowing = false;
	}
}
