/*
 * On cancel, stops any metadata task, allowing thread interruption, clears the dialog flags and
 * state, and removes progress dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnDialogCancel implements DialogInterface.OnCancelListener {

	final Audio77153 audio;

	CancelTaskOnDialogCancel(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Without a task, the dialog state is left untouched.
		if(this.audio.metadataTask!=null)
		{
			this.audio.metadataTask.cancel(true);
			Audio77153.resetDialogFlag(this.audio);
			Audio77153.clearDialogState(this.audio);
			this.audio.removeDialog(3);
		}
	}

}
