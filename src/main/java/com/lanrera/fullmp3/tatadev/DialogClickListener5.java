/*
 * Clears the player's showingTrackInfo flag whenever any dialog button is clicked; the button
 * index is not looked at.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener5 implements android.content.DialogInterface.OnClickListener
{
	final Audio77138 player;

	DialogClickListener5(Audio77138 player)
	{
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		player.showingTrackInfo = false;
	}
}
