package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, adopts the service's playlist if it has one, otherwise hands over the activity's
 * playlist. Then any pending seek and play are replayed.
 */
final class PlaybackServiceConnection6 implements ServiceConnection {

	final Audio77153 audio;

	PlaybackServiceConnection6(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName classname, IBinder binder) {
		// Assumes a local ServiceBinder; any other binder fails this cast.
		this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		this.audio.playbackServiceBound = true;
		this.audio.refreshBindings();
		Audio77153.refreshState();
		
		// Update activity if service is paused
		if(this.audio.audioService.getPlaybackState()==PlaybackState.Paused)
		{
			Audio77153.onPaused(this.audio);
		}
		
		if(this.audio.playlist!=null && this.audio.audioService!=null)
		{
			// Ask service which is the active playlist
			Playlist active = this.audio.audioService.getPlaylist();
			
			// A null or empty service playlist counts as none, so the activity's list is handed
			// over.
			if(active!=null && active.size()!=0)
			{
				// If service playlist is different than activity playlist
				if(this.audio.playlist.isDifferentFrom(active)==true)
				{
					// Replace activity playlist with the one on the service
					this.audio.playlist = active;
					
					// Start service and set service play mode
					this.audio.audioService.start();
					// The service is started again even when it keeps its own playlist.
					this.audio.audioService.setPlayMode(Audio77153.getPlayMode());
					Audio77153.getPlayMode();
					
					// Notify loaded list
					PlaylistAdapter adapter = ((PlaylistAdapter)this.audio.getListAdapter());
					if(adapter!=null)
					{
						// The adapter is pointed at the service's list so rows match what is
						// playing.
						adapter.setPlaylist(active);
					}
				}
			}
			else
			{
				// Service has no playlist, set activity playlist, start service and set play mode
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.start();
				this.audio.audioService.setPlayMode(Audio77153.getPlayMode());
			}
			Audio77153.getPlayMode();
			
			// Check if activity has pending play command, sent before service was ready
			if(this.audio.pendingPlay==true)
			{
				// Runs only when both the service and a playlist exist. A pending play without a
				// playlist stays pending.
				Audio77153.applyPendingSeek(this.audio);
				Audio77153.applyPendingPlay(this.audio);
			}
		}
		
		Audio77153.onConnectionComplete(this.audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName classname) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.audio.playbackServiceBound = false;
	}

}
