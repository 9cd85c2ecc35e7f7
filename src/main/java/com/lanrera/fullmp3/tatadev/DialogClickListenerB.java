/*
 * Clears showingTrackInfo on the Audio77139 player for any button click; the button index i is
 * ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListenerB implements android.content.DialogInterface.OnClickListener
{

	final Audio77139 player;

	DialogClickListenerB(Audio77139 player)
	{
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		player.showingTrackInfo = false;
	}
}
