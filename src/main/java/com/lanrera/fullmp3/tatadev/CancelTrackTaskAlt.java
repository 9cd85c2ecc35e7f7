/*
 * When the dialog is cancelled, any running trackInfoTask is cancelled with interruption allowed,
 * the info state is reset and dialog 3 is removed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTrackTaskAlt implements android.content.DialogInterface.OnCancelListener {
	final Audio77163 activity;

	CancelTrackTaskAlt(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio77163.prepareInfoDialog(activity);
			Audio77163.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
