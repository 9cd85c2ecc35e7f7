/*
 * A click on any dialog button clears showingTrackInfo; the which argument is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogDismissFlagOne implements DialogInterface.OnClickListener {
	DialogDismissFlagOne(Audio77155 activity) { this.activity = activity; }
	@Override public void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
	private final Audio77155 activity;
}
