/*
 * Binds Audio77138 to the AudioService and reconciles the playlists on connect. It stores the
 * service, sets serviceBound and refreshes the seek bar and views. It then either gives the
 * owner's playlist to an empty service or adopts the service's playlist when they match.
 * Disconnect only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22 implements ServiceConnection
{
	final Audio77138 owner;

	PlaybackServiceConnection22(Audio77138 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		owner.audioService = (AudioService)((ServiceBinder)binder).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		owner.updateViews();
		PlaybackState localPlaybackState = owner.audioService.getState();
		// A service found Paused gets tickerHelper.start() right after binding.
		if (localPlaybackState == PlaybackState.Paused)
		{
			owner.tickerHelper.start();
		}
		if ((owner.playlist != null) && (owner.audioService != null))
		{
			Playlist activePlaylist = owner.audioService.getPlaylist();
			// Empty service: it takes the owner's playlist and play order. Matching lists: the
			// owner adopts the service's instance and hands it to the adapter, so UI and service
			// share one object. Differing lists are left alone.
			if ((activePlaylist == null) || (activePlaylist.size() == 0))
			{
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				AudioService player = owner.audioService;
				player.setPlayOrder(owner.getPlaylistMode());
			}
			else if (owner.playlist.matches(activePlaylist))
			{
				owner.playlist = activePlaylist;
				owner.audioService.refresh();
				AudioService player = owner.audioService;
				player.setPlayOrder(owner.getPlaylistMode());
				owner.getPlaylistMode();
				PlaylistAdapter viewAdapter = (PlaylistAdapter)owner.getListAdapter();
				if (viewAdapter != null)
					viewAdapter.setPlaylist(activePlaylist);
			}
			owner.getPlaylistMode();
			// The pending sync runs after the reconciliation above, so it applies and redraws the
			// final playlist.
			if (owner.pendingPlaybackSync)
			{
				Audio77138PlaylistManagerReceiver.applyServicePlaylist(owner, owner.playlist);
				owner.refreshListAdapter(owner.getListView());
			}
		}
		// Cache state is reset on every connect, even without an owner playlist.
		owner.resetCacheState();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		owner.serviceBound = false;
	}
}
