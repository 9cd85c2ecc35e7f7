/*
 * Clears dialogShowing when the dialog is cancelled, so the activity no longer treats it as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnDialogCancel implements DialogInterface.OnCancelListener {

	final Audio77153 audio;

	ClearFlagOnDialogCancel(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.dialogShowing = false;
	}

}
