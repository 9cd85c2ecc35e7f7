/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable
{
	final Audio77138 player;

	TrackInfoErrorRunnable4(Audio77138 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
