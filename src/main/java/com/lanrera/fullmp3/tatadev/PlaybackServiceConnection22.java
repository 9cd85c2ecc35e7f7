package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22 implements ServiceConnection
{
	final Audio77138 owner;

	PlaybackServiceConnection22(Audio77138 paramAudio77137)
	{
		this.owner = paramAudio77137;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		// A binder that is not a ServiceBinder throws ClassCastException here.
		owner.audioService = (AudioService)((ServiceBinder)binder).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		Audio77138.syncPlaybackState();
		PlaybackState localPlaybackState = owner.audioService.getPlaybackState();
		// A service found Paused gets resumePlayback right after binding.
		if (localPlaybackState == PlaybackState.Paused)
		{
			Audio77138.resumePlayback(owner);
		}
		if ((owner.playlist != null) && (owner.audioService != null))
		{
			Playlist activePlaylist = owner.audioService.getPlaylist();
			// A missing or empty service playlist is filled from the activity's playlist.
			if ((activePlaylist == null) || (activePlaylist.size() == 0))
			{
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.reloadPlaylist();
				AudioService player = owner.audioService;
				int resolvedPos = Audio77138.currentPosition();
				player.setCurrentIndex(resolvedPos);
			}
			else if (owner.playlist.isDifferentFrom(activePlaylist))
			{
				owner.playlist = activePlaylist;
				owner.audioService.reloadPlaylist();
				AudioService player = owner.audioService;
				int resolvedPos = Audio77138.currentPosition();
				player.setCurrentIndex(resolvedPos);
				Audio77138.currentPosition();
				PlaylistAdapter viewAdapter = (PlaylistAdapter)owner.getListAdapter();
				if (viewAdapter != null)
					viewAdapter.updatePlaylist(activePlaylist);
			}
			Audio77138.currentPosition();
			// Pending sync and state are restored only once the playlists agree.
			if (owner.pendingPlaybackSync)
			{
				Audio77138.restorePendingSync(owner);
				Audio77138.restorePendingState(owner);
			}
		}
		// Called whether or not a playlist existed.
		Audio77138.onServiceReady(owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		owner.serviceBound = false;
	}
}
