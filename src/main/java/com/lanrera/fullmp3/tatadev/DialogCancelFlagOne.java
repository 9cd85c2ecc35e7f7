/*
 * Cancelling the dialog clears showingTrackInfo on the activity, so the info dialog counts as
 * closed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelFlagOne implements DialogInterface.OnCancelListener {
	DialogCancelFlagOne(Audio77155 activity) { this.activity = activity; }
	@Override public void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
	private final Audio77155 activity;
}
