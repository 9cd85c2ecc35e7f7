/*
 * Marks the player's dialog as no longer showing when the user cancels it.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener8 implements DialogInterface.OnCancelListener {
	final Audio77148 player;

	DialogCancelListener8( Audio77148 p ) {
		this.player = p;
	}

	@Override
	public void onCancel( DialogInterface dialog ) {
		this.player.dialogShowing = false;
	}
}
