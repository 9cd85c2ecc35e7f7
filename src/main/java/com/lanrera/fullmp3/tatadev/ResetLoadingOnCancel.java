/*
 * Cancel listener for an Audio77142 dialog that only sets showingTrackInfo to false; it leaves
 * infoTask alone.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
	final Audio77142 player;

	ResetLoadingOnCancel(Audio77142 p) {
		player = p;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
