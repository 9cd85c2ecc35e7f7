/*
 * When its dialog is cancelled, cancels the owner's track-info task, runs two owner helpers and
 * removes dialog 3. It does nothing if no task exists.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77128TaskCancelListener implements
		DialogInterface.OnCancelListener {
	final Audio77128 owner;

	Audio77128TaskCancelListener(Audio77128 context) {
		owner = context;
	}

	public final void onCancel(DialogInterface dialog) {
		if (owner.trackInfoTask != null) {
			owner.trackInfoTask.cancel(true);
			Audio77128.access$5100(owner);
			Audio77128.access$4400(owner);
			owner.removeDialog(3);
		}
	}
}
