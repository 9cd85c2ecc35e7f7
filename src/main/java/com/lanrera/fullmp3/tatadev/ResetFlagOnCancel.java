/*
 * Cancel listener that clears the activity's infoDialogShowing flag when the dialog it is attached
 * to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements android.content.DialogInterface.OnCancelListener {
	final Audio77162 activity;

	ResetFlagOnCancel(Audio77162 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.activity.infoDialogShowing = false;
	}
}
