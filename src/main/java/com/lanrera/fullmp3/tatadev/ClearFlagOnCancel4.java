/*
 * Cancelling the dialog it listens to only sets the activity's showingTrackInfo to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnCancel4 implements DialogInterface.OnCancelListener {
	final Audio77185 activity;
	
	ClearFlagOnCancel4(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
