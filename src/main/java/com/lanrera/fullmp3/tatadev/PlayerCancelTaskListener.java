/*
 * When the dialog is cancelled, cancels the activity's pending task with interruption, clears
 * trackInfoItem and pendingTask, and removes dialog 3. With no pending task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class PlayerCancelTaskListener
  implements DialogInterface.OnCancelListener {
	final Audio77175 activity;

	PlayerCancelTaskListener(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			activity.trackInfoItem = null;
			activity.pendingTask = null;
			activity.removeDialog(3);

		}
	}

}
