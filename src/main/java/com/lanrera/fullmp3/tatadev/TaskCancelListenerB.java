/*
 * When the dialog is cancelled, cancels currentTask with interruption, calls access$5100 and
 * access$4400, and removes dialog 3. Without a current task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListenerB implements android.content.DialogInterface.OnCancelListener
{

	final Audio77139 player;

	TaskCancelListenerB(Audio77139 player)
	{
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		if (player.currentTask != null)
		{
			player.currentTask.cancel(true);
			Audio77139.access$5100(player);
			Audio77139.access$4400(player);
			player.removeDialog(3);
		}
	}
}
