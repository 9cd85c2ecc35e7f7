/*
 * Cancelling the dialog interrupts a running info task, resets the track-info state and removes
 * the getting-track-info dialog. With no task, it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancelTwo implements DialogInterface.OnCancelListener {
	CancelTaskOnCancelTwo(Audio77156 activity) { this.activity = activity; }
	@Override public void onCancel(DialogInterface dialog) {
		if (this.activity.infoTask != null) { this.activity.infoTask.cancel(true); this.activity.resetTrackInfoState(); this.activity.clearTrackInfo(); this.activity.removeDialog(Audio77156.DIALOG_GETTING_TRACKINFO_ID); }
	}
	private final Audio77156 activity;
}
