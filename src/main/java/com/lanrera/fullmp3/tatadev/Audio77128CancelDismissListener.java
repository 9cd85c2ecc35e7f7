/*
 * Clears the owner's showingTrackInfo flag when the dialog it is attached to is cancelled, as by
 * the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77128CancelDismissListener implements
		DialogInterface.OnCancelListener {
	final Audio77128 owner;

	Audio77128CancelDismissListener(Audio77128 context) {
		owner = context;
	}

	public final void onCancel(DialogInterface dialog) {
		owner.showingTrackInfo = false;
	}
}
