/*
 * When the dialog is cancelled while a track-info task exists, it cancels that task with
 * interruption, clears the track-info state and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog)
	{
		if (this.audio.infoTask != null)
		{
			this.audio.infoTask.cancel(true);
			this.audio.resetTrackInfoState();
			this.audio.clearTrackInfo();
			this.audio.removeDialog(3);
		}
	}
	
	CancelTaskOnCancelListener2(Audio77106 audio) { this.audio = audio; }
	
	private final Audio77106 audio;
}
