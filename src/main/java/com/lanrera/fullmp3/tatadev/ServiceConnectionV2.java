/*
 * On connect, stores the AudioService, marks it bound and refreshes the seek bar and playback,
 * blinking the time if paused. It then reconciles playlists with the service, applies any pending
 * sync and clears the cache state. On disconnect, only serviceBound is cleared; the audioService
 * reference is kept.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionV2 implements ServiceConnection
{
	
	final Audio77109 audio;
	
	ServiceConnectionV2( final Audio77109 audio )
	{
		this.audio = audio;
	}

	@Override
	public void onServiceConnected( final ComponentName name, final IBinder binder )
	{
		audio.audioService = (AudioService)( (ServiceBinder)binder ).getService();
		audio.serviceBound = true;
		
		audio.updateSeekBar();
		audio.refreshPlayback();
		
		if ( audio.audioService.getState() == PlaybackState.Paused )
		{
			audio.blinkCurrentTime();
		}
		
		if ( audio.playlist != null && audio.audioService != null )
		{
			final Playlist serviceList = audio.audioService.getPlaylist();
			
			// An empty service adopts this screen's playlist. Otherwise a matching service
			// playlist replaces the local one and the adapter's, so the service's list wins.
			if ( serviceList == null || serviceList.size() == 0 )
			{
				audio.audioService.setPlaylist( audio.playlist );
				audio.audioService.refresh();
				// The play order comes from getPlaylistMode after the service refreshes.
				audio.audioService.setPlayOrder( audio.getPlaylistMode() );
			}
			else if ( audio.playlist.matches( serviceList ) == true )
			{
				audio.playlist = serviceList;
				audio.audioService.refresh();
				audio.audioService.setPlayOrder( audio.getPlaylistMode() );
				
				audio.getPlaylistMode();
				
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				
				if ( adapter != null )
				{
					adapter.setPlaylist( serviceList );
				}
			}
			
			audio.getPlaylistMode();
			
			// pendingSync pushes the local playlist to the service and refreshes the list view;
			// the flag is not cleared here.
			if ( audio.pendingSync == true )
			{
				audio.syncServicePlaylist( audio.playlist );
				audio.refreshList( audio.getListView() );
			}
		}
		
		// Runs on every connect, even when the playlist is null.
		Audio77109.clearCacheState( audio );
	}

	@Override
	public void onServiceDisconnected( final ComponentName name )
	{
		audio.serviceBound = false;
	}
}
