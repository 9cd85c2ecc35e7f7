/*
 * Any button on the dialog clears showingTrackInfo, regardless of which button was pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogDismissFlagTwo implements DialogInterface.OnClickListener {
	DialogDismissFlagTwo(Audio77156 activity) { this.activity = activity; }
	@Override public void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
	private final Audio77156 activity;
}
