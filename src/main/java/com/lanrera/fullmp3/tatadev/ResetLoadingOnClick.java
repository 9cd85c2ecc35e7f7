/*
 * Click listener for an Audio77142 dialog that sets showingTrackInfo to false, whichever button
 * was pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
	final Audio77142 player;

	ResetLoadingOnClick(Audio77142 p) {
		player = p;
	}

	@Override
	public final void onClick(DialogInterface d, int w) {
		player.showingTrackInfo = false;
	}
}
