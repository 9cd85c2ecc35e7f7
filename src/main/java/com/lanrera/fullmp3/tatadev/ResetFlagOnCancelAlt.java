/*
 * Clears infoDialogShowing whenever the attached dialog is cancelled, so the activity stops
 * treating it as open.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancelAlt implements android.content.DialogInterface.OnCancelListener {
	final Audio77163 activity;

	ResetFlagOnCancelAlt(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		activity.infoDialogShowing = false;
	}
}
