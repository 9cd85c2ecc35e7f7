/*
 * Any click on the attached dialog resets infoDialogShowing to false, whichever button was
 * pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClickAlt implements android.content.DialogInterface.OnClickListener {
	final Audio77163 activity;

	ResetFlagOnClickAlt(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.infoDialogShowing = false;
	}
}
