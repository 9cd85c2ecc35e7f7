/*
 * Clears dialogShowing when the dialog is cancelled, so the activity no longer treats it as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnCancel2 implements DialogInterface.OnCancelListener {

	final Audio77152 audio;

	ClearFlagOnCancel2(Audio77152 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.dialogShowing = false;
	}

}
