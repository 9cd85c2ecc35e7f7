/*
 * Cancel listener for a pending track-info request: cancelling the dialog interrupts the
 * activity's trackInfoTask and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTrackTask implements android.content.DialogInterface.OnCancelListener {
	final Audio77162 activity;

	CancelTrackTask(Audio77162 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Without a started request the cancel does nothing.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio77162.prepareInfoDialog(activity);
			Audio77162.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
