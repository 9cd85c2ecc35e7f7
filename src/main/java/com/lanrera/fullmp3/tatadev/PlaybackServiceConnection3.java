package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection
{
	final Audio77137 owner;

	PlaybackServiceConnection3(Audio77137 paramAudio77137)
	{
		this.owner = paramAudio77137;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		owner.audioService = (AudioService)((ServiceBinder)binder).getService();
		owner.isBound = true;
		owner.refreshSeekBar();
		Audio77137.syncPlaybackState();
		PlaybackState localPlaybackState = owner.audioService.getPlaybackState();
		// A service already in the Paused state gets resumePlayback as soon as the activity binds.
		if (localPlaybackState == PlaybackState.Paused)
		{
			Audio77137.resumePlayback(owner);
		}
		if ((owner.playlist != null) && (owner.audioService != null))
		{
			Playlist activePlaylist = owner.audioService.getPlaylist();
			// A missing or empty service playlist is seeded from the activity's playlist.
			if ((activePlaylist == null) || (activePlaylist.size() == 0))
			{
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.reloadPlaylist();
				AudioService player = owner.audioService;
				int resolvedPos = Audio77137.currentPosition();
				player.setCurrentIndex(resolvedPos);
			}
			else if (owner.playlist.isDifferentFrom(activePlaylist))
			{
				owner.playlist = activePlaylist;
				owner.audioService.reloadPlaylist();
				AudioService player = owner.audioService;
				int resolvedPos = Audio77137.currentPosition();
				player.setCurrentIndex(resolvedPos);
				Audio77137.currentPosition();
				PlaylistAdapter viewAdapter = (PlaylistAdapter)owner.getListAdapter();
				if (viewAdapter != null)
					viewAdapter.updatePlaylist(activePlaylist);
			}
			Audio77137.currentPosition();
			// Pending state is restored only after the playlists agree.
			if (owner.needsRefresh)
			{
				Audio77137.restorePendingSync(owner);
				Audio77137.restorePendingState(owner);
			}
		}
		// Runs whether or not a playlist was present.
		Audio77137.onServiceReady(owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		owner.isBound = false;
	}
}
