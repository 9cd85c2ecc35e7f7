/*
 * Cancelling the dialog cancels infoTask with interruption allowed, then calls clearItem and
 * clearTask and removes dialog 3. With no infoTask, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancel3 implements DialogInterface.OnCancelListener {
	final Audio77183 activity;
	
	CancelTaskOnCancel3(final Audio77183 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.clearItem();
			activity.clearTask();
			activity.removeDialog(3);
		}
	}
}
