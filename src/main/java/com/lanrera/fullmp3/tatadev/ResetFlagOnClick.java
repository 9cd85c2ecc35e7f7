/*
 * Dialog click listener that clears infoDialogShowing on any button press; the button index is
 * ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClick implements android.content.DialogInterface.OnClickListener {
	final Audio77162 activity;

	ResetFlagOnClick(Audio77162 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.infoDialogShowing = false;
	}
}
