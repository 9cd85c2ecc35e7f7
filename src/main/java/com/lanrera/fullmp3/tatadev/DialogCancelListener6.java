/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key or an outside touch.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener6 implements android.content.DialogInterface.OnCancelListener
{
	final Audio77138 player;

	DialogCancelListener6(Audio77138 player)
	{
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		player.showingTrackInfo = false;
	}
}
