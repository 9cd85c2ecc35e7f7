/*
 * Clears the activity's infoShowing flag when the info dialog is cancelled, so the activity treats
 * it as no longer shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelFlagListener4 implements DialogInterface.OnCancelListener {
	final PlaylistActivity player;

	CancelFlagListener4(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.infoShowing = false;
	}
}
