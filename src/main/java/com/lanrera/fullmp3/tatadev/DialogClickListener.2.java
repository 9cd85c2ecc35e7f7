/*
 * Clears the player's dialogShowing flag on any dialog click, whichever button was pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio77148 player;

	DialogClickListener( Audio77148 p ) {
		this.player = p;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		this.player.dialogShowing = false;
	}
}
