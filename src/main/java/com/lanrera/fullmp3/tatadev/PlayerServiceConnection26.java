package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection26 implements ServiceConnection {
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.audio.serviceIsBound = true;
		this.audio.updateSeekBar();
		Audio77108.showRefreshProgress();
		
		if (this.audio.audioService.getPlaybackState() == PlaybackState.Paused)
			this.audio.restorePausedState();
		
		if (this.audio.playlist != null && this.audio.audioService != null)
		{
			Playlist playing = this.audio.audioService.getPlaylist();
			
			// A service with no playlist, or an empty one, receives this screen's playlist. A
			// non-empty playlist is adopted only if it matches, otherwise both stay unchanged.
			if (playing != null && playing.size() != 0)
			{
				if (this.audio.playlist.matches(playing))
				{
					// After this the screen and the service hold the same playlist object, and the
					// adapter is switched to it.
					this.audio.playlist = playing;
					this.audio.audioService.refreshPlaylist();
					this.audio.audioService.restorePosition(Audio77108.getSavedPosition());
					Audio77108.getSavedPosition();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
					
					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(playing);
				}
			}
			else
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refreshPlaylist();
				this.audio.audioService.restorePosition(Audio77108.getSavedPosition());
			}
			
			Audio77108.getSavedPosition();
			
			// The list scroll and the track info dialog are restored only when pendingServiceSync
			// is set.
			if (this.audio.pendingServiceSync)
			{
				this.audio.restoreListScroll();
				this.audio.restoreTrackInfoDialog();
			}
		}
		
		// Controls are updated even when no playlist is set.
		this.audio.updateControls();
	}
	
	public void onServiceDisconnected(ComponentName className)
	{
		this.audio.serviceIsBound = false;
	}
	
	PlayerServiceConnection26(Audio77108 audio)
	{
		this.audio = audio;
	}
	
	private final Audio77108 audio;
}
