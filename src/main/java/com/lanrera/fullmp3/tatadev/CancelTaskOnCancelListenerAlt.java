/*
 * Cancel handler for Audio77108. If a track-info task exists, it is cancelled with interruption,
 * its item and task references are cleared and dialog 3 is removed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerAlt implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog)
	{
		if (this.audio.infoTask != null)
		{
			this.audio.infoTask.cancel(true);
			Audio77108.clearTrackInfoItem(this.audio);
			Audio77108.clearInfoTask(this.audio);
			this.audio.removeDialog(3);
		}
	}
	
	CancelTaskOnCancelListenerAlt(Audio77108 audio) { this.audio = audio; }
	
	private final Audio77108 audio;
}
