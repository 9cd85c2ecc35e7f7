/*
 * Clears the owner's showingTrackInfo flag when any button of its dialog is clicked; the button
 * pressed is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77128ClickDismissListener implements
		DialogInterface.OnClickListener {
	final Audio77128 owner;

	Audio77128ClickDismissListener(Audio77128 context) {
		owner = context;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.showingTrackInfo = false;
	}
}
