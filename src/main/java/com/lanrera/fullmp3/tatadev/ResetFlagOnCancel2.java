/*
 * Cancelling the dialog it listens to only sets Audio77183's showingTrackInfo to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancel2 implements DialogInterface.OnCancelListener {
	final Audio77183 activity;
	
	ResetFlagOnCancel2(final Audio77183 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
