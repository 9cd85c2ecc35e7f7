/*
 * On binding to the player service, stores it on the activity, refreshes the seek bar and mode
 * indicators, and starts the time blink if playback is paused. It then reconciles playlists. A
 * matching, non-empty service playlist replaces the activity's own and is handed to the adapter.
 * An empty or missing one is given the activity's playlist. Pending syncs are pushed, and the
 * cache state is cleared last.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection26 implements ServiceConnection {
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.audio.serviceBound = true;
		this.audio.updateSeekBar();
		Audio77108.updateModeIndicators(this.audio);
		
		if (this.audio.audioService.getState() == PlaybackState.Paused)
			Audio77108.startTimeBlinking(this.audio);
		
		if (this.audio.playlist != null && this.audio.audioService != null)
		{
			Playlist playing = this.audio.audioService.getPlaylist();
			
			if (playing != null && playing.size() != 0)
			{
				// A non-matching service playlist is left alone, so the activity keeps showing its
				// own list.
				if (this.audio.playlist.matches(playing))
				{
					this.audio.playlist = playing;
					this.audio.audioService.refresh();
					this.audio.audioService.setPlayOrder(this.audio.getPlaylistMode());
					this.audio.getPlaylistMode();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
					
					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(playing);
				}
			}
			else
			{
				// The service had nothing queued, so this screen's playlist becomes the one it
				// plays, in the current play order.
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				this.audio.audioService.setPlayOrder(this.audio.getPlaylistMode());
			}
			
			this.audio.getPlaylistMode();
			
			if (this.audio.playlistNeedsSync)
			{
				Audio77108.syncServicePlaylist(this.audio, this.audio.playlist);
				Audio77108.refreshListAdapter(this.audio, this.audio.getListView());
			}
		}
		
		this.audio.clearCacheState();
	}
	
	public void onServiceDisconnected(ComponentName className)
	{
		this.audio.serviceBound = false;
	}
	
	PlayerServiceConnection26(Audio77108 audio)
	{
		this.audio = audio;
	}
	
	private final Audio77108 audio;
}
