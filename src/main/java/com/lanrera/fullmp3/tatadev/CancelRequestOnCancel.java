/*
 * Cancelling the dialog cancels currentTask with interruption allowed, then resets and clears the
 * track info and removes dialog 3. With no currentTask, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelRequestOnCancel implements DialogInterface.OnCancelListener {
	final Audio77185 activity;
	
	CancelRequestOnCancel(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.currentTask != null) {
			activity.currentTask.cancel(true);
			activity.resetTrackInfoState();
			activity.clearTrackInfo();
			activity.removeDialog(3);
		}
	}
}
