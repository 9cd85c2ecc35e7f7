/*
 * When the dialog is cancelled while a track-info task exists, it cancels the task with
 * interruption, resets the views and info, and removes dialog 3. With no task, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TrackInfoTaskCancelListener implements android.content.DialogInterface.OnCancelListener {

	private final Audio77154 activity;

	TrackInfoTaskCancelListener(Audio77154 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.refreshTrackInfoViews();
			activity.resetTrackInfo();
			activity.removeDialog(3);
		}
	}
}
