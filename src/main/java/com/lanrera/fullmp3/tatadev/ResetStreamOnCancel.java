/*
 * Cancel listener for an Audio77143 dialog that only sets showingStreamInfo to false; it leaves
 * streamInfoTask alone.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetStreamOnCancel implements DialogInterface.OnCancelListener {
	final Audio77143 player;

	ResetStreamOnCancel(Audio77143 p) {
		player = p;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingStreamInfo = false;
	}
}
