/*
 * When the attached dialog is cancelled while a track-info task exists, the task is cancelled with
 * interruption, the owner's track-info state is reset and cleared, and dialog 3 is removed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{
	final Audio77137 owner;

	CancelTaskListener3(Audio77137 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (owner.trackInfoTask != null)
		{
			owner.trackInfoTask.cancel(true);
			owner.resetTrackInfoState();
			owner.clearTrackInfo();
			owner.removeDialog(3);
		}
	}
}
