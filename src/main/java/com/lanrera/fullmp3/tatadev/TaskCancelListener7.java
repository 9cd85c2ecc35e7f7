package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * This listener is executed when the user cancels the retrieval of the track
 * information while the task is executing.
 */
final class TaskCancelListener7 implements DialogInterface.OnCancelListener {

	final PlaybackActivity activity;

	TaskCancelListener7(PlaybackActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			PlaybackActivity.resetTrackInfoTask(activity);

			PlaybackActivity.clearTrackInfoState(activity);

			activity.removeDialog(3);
		}
	}

}
