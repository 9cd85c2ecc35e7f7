/*
 * Connects the player to the audio service and reconciles their playlists. On connect it stores
 * the service, refreshes the controls and calls access$3900. If the service is paused it also
 * calls access$6400. When the player has a playlist, it either hands that playlist to a service
 * that has none or adopts the service's playlist when the two are the same. A disconnect only
 * clears audioServiceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection
{
	final Audio77139 player;

	PlayerServiceConnection5(Audio77139 player)
	{
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		player.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		player.audioServiceBound = true;
		player.updatePlayerControls();
		Audio77139.access$3900();
		if (player.audioService.getState() == PlayerState.Paused)
		{
			Audio77139.access$6400(player);
		}
		if (player.playlist != null && player.audioService != null)
		{
			Playlist playlist = player.audioService.getPlaylist();
			// A null or empty service playlist is replaced by the player's playlist, which is then
			// prepared and given the settings returned by access$4600.
			if (playlist == null || playlist.size() == 0)
			{
				player.audioService.setPlaylist(player.playlist);
				player.audioService.preparePlaylist();
				player.audioService.updateSettings(Audio77139.access$4600());
			} else
			if (player.playlist.isSameAs(playlist))
			{
				// When isSameAs holds, the player takes the service's instance so both share one
				// object, and the adapter is switched to it too. A different non-empty service
				// playlist leaves both sides unchanged.
				player.playlist = playlist;
				player.audioService.preparePlaylist();
				player.audioService.updateSettings(Audio77139.access$4600());
				Audio77139.access$4600();
				PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
				if (playlistadapter != null)
				{
					playlistadapter.setPlaylist(playlist);
				}
			}
			Audio77139.access$4600();
			// access$7200 and then access$7300 run only after the playlist has been reconciled,
			// and only when startOnConnect is set.
			if (player.startOnConnect)
			{
				Audio77139.access$7200(player);
				Audio77139.access$7300(player);
			}
		}
		Audio77139.access$6700(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		player.audioServiceBound = false;
	}
}
