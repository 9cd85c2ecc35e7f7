/*
 * When the dialog is cancelled, cancels currentTask with interruption, resets and clears the track
 * info, and removes dialog 3. Nothing happens when no task is set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener5 implements android.content.DialogInterface.OnCancelListener
{
	final Audio77138 player;

	TaskCancelListener5(Audio77138 player)
	{
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (player.currentTask != null)
		{
			player.currentTask.cancel(true);
			player.resetTrackInfoState();
			player.clearTrackInfo();
			player.removeDialog(3);
		}
	}
}
