/*
 * Cancelling the dialog interrupts a running track-info task, clears the task and pending item,
 * and removes dialog 3. With no task, it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancelOne implements DialogInterface.OnCancelListener {
	CancelTaskOnCancelOne(Audio77155 activity) { this.activity = activity; }
	@Override public void onCancel(DialogInterface dialog) {
		if (this.activity.trackInfoTask != null) { this.activity.trackInfoTask.cancel(true); Audio77155.clearTrackInfoTask(this.activity); Audio77155.clearPendingTrackInfoItem(this.activity); this.activity.removeDialog(3); }
	}
	private final Audio77155 activity;
}
