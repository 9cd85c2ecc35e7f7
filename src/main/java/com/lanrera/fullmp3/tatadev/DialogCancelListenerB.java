/*
 * Clears showingTrackInfo on the Audio77139 player when its dialog is cancelled, so the track info
 * no longer counts as showing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListenerB implements android.content.DialogInterface.OnCancelListener
{

	final Audio77139 player;

	DialogCancelListenerB(Audio77139 player)
	{
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		player.showingTrackInfo = false;
	}
}
