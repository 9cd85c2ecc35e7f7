/*
 * Click listener for an Audio77143 dialog that clears showingStreamInfo, whichever button was
 * pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetStreamOnClick implements DialogInterface.OnClickListener {
	final Audio77143 player;

	ResetStreamOnClick(Audio77143 p) {
		player = p;
	}

	@Override
	public final void onClick(DialogInterface d, int w) {
		player.showingStreamInfo = false;
	}
}
