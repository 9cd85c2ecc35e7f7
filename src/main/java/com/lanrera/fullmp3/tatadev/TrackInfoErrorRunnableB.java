/*
 * Removes dialog 3 on the Audio77139 player and shows a toast with the unable_to_get_track_info
 * message.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnableB implements Runnable
{
	final Audio77139 player;

	TrackInfoErrorRunnableB(Audio77139 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
