/*
 * When the dialog is cancelled and a metadata task exists, cancels it with interruption allowed,
 * resets the dialog state and removes progress dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {

	final Audio77152 audio;

	CancelTaskOnCancel(Audio77152 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.audio.metadataTask!=null)
		{
			this.audio.metadataTask.cancel(true);
			Audio77152.resetDialogFlag(this.audio);
			Audio77152.clearDialogState(this.audio);
			this.audio.removeDialog(3);
		}
	}

}
