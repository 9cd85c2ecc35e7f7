/*
 * Follows the same binding flow for Audio77110: it stores and flags the service, refreshes the
 * seek bar and playback, restores the paused UI, reconciles playlists, applies pending sync and
 * progress, and then updates the controls.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionV3 implements ServiceConnection
{

	final Audio77110 audio;
	
	ServiceConnectionV3( final Audio77110 audio )
	{
		this.audio = audio;
	}

	@Override
	public void onServiceConnected( final ComponentName name, final IBinder binder )
	{
		audio.audioService = (AudioService)( (ServiceBinder)binder ).getService();
		audio.serviceBound = true;
		
		audio.updateSeekBar();
		Audio77110.refreshPlayback();
		
		if ( audio.audioService.getPlaybackState() == PlaybackState.Paused )
		{
			Audio77110.resumePlaybackUi( audio );
		}
		
		if ( audio.playlist != null && audio.audioService != null )
		{
			final Playlist serviceList = audio.audioService.getPlaylist();
			
			// An empty service takes the local playlist. When isDifferent returns true, the
			// service's list replaces both the local one and the adapter's instead. Both branches
			// set the service position from getSelectedPosition.
			if ( serviceList == null || serviceList.size() == 0 )
			{
				audio.audioService.setPlaylist( audio.playlist );
				audio.audioService.refresh();
				audio.audioService.setPosition( Audio77110.getSelectedPosition() );
			}
			else if ( audio.playlist.isDifferent( serviceList ) == true )
			{
				audio.playlist = serviceList;
				audio.audioService.refresh();
				audio.audioService.setPosition( Audio77110.getSelectedPosition() );
				
				Audio77110.getSelectedPosition();
				
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				
				if ( adapter != null )
				{
					adapter.setPlaylist( serviceList );
				}
			}
			
			Audio77110.getSelectedPosition();
			
			// The pending sync is applied before the pending progress.
			if ( audio.pendingSync == true )
			{
				Audio77110.applyPendingSync( audio );
				Audio77110.applyPendingProgress( audio );
			}
		}
		
		Audio77110.updateControls( audio );
	}

	@Override
	public void onServiceDisconnected( final ComponentName name )
	{
		// Disconnect only clears serviceBound; audioService stays set.
		audio.serviceBound = false;
	}
}
