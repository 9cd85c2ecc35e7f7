/*
 * Binds Audio77137 to the AudioService. On connect it stores the service, sets isBound and
 * refreshes the seek bar and views. It then fills an empty service with the owner's playlist, or
 * adopts the service's playlist when the two match. Disconnect only clears isBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection
{
	final Audio77137 owner;

	PlaybackServiceConnection3(Audio77137 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		owner.audioService = (AudioService)((ServiceBinder)binder).getService();
		owner.isBound = true;
		owner.refreshSeekBar();
		owner.updateViews();
		PlaybackState localPlaybackState = owner.audioService.getState();
		// A service already in the Paused state gets actionHandler.start() as soon as the activity
		// binds.
		if (localPlaybackState == PlaybackState.Paused)
		{
			owner.actionHandler.start();
		}
		if ((owner.playlist != null) && (owner.audioService != null))
		{
			Playlist activePlaylist = owner.audioService.getPlaylist();
			// A service with no tracks receives the owner's playlist and play order. A matching
			// service list replaces the owner's instance and is handed to the adapter. Any other
			// list is left untouched.
			if ((activePlaylist == null) || (activePlaylist.size() == 0))
			{
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				AudioService player = owner.audioService;
				player.setPlayOrder(owner.getShuffleMode());
			}
			else if (owner.playlist.matches(activePlaylist))
			{
				owner.playlist = activePlaylist;
				owner.audioService.refresh();
				AudioService player = owner.audioService;
				player.setPlayOrder(owner.getShuffleMode());
				owner.getShuffleMode();
				PlaylistAdapter viewAdapter = (PlaylistAdapter)owner.getListAdapter();
				if (viewAdapter != null)
					viewAdapter.setPlaylist(activePlaylist);
			}
			owner.getShuffleMode();
			// needsRefresh reapplies and redraws the playlist only after the reconciliation, so it
			// uses the final instance.
			if (owner.needsRefresh)
			{
				owner.applyPlaylist(owner.playlist);
				owner.refreshList(owner.getListView());
			}
		}
		// resetCacheState runs on every connect, whether or not a playlist exists.
		owner.resetCacheState();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		owner.isBound = false;
	}
}
