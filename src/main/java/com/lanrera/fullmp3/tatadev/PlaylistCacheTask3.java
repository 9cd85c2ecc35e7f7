/*
 * Runs a background pass over the playlist of Audio77108 that brings each item's cache entry in
 * line with connectivity and the playback service. doInBackground returns a Boolean that says
 * whether anything changed. onPostExecute reads it and refreshes the list adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask3 extends AsyncTask
{
	/**
	 * This field is not set by a constructor. It must be assigned before execute, or the first
	 * access throws NullPointerException.
	 */
	Audio77108 audio;
	
	@Override
	protected Object doInBackground( Object[] params )
	{
		Boolean result = new Boolean( false );
		
		// With no playlist or no cache service there is nothing to reconcile, and the flag stays
		// false.
		if ( audio.playlist == null || audio.audioCacheService == null )
		{
			return result;
		}
		
		final boolean connected = ConnectivityUtils.isNetworkAvailable();
		final boolean wifi = ConnectivityUtils.isWifiConnected();
		
		if ( audio.audioService != null )
		{
			// If the service is playing another playlist, playingItem is the empty item, so no
			// item in this list counts as playing.
			final boolean playing = audio.playlist.matches( audio.audioService.getPlaylist() );
			final AudioItem playingItem = playing == true ? audio.audioService.getCurrentItem() : AudioItem.empty();
			final int count = audio.playlist.size();
			
			for ( int i = 0; i < count; i++ )
			{
				// A cancelled run stops early and returns what it has changed so far.
				if ( isCancelled() == true )
				{
					break;
				}
				
				AudioItem item = audio.playlist.getItem( i );
				
				if ( item == null )
				{
					continue;
				}
				
				final String itemId = item.getUri();
				final boolean itemPlaying = AudioItem.isSame( item, playingItem ) == true;
				
				if ( audio.audioCacheService.contains( itemId ) == true )
				{
					final CacheItem cachedItem = audio.audioCacheService.getItem( itemId );
					
					if ( cachedItem.isAvailable() == true )
					{
						// An entry marked available becomes unavailable when the device is offline
						// or when isCached returns false.
						if ( connected == false || Audio77108.isCached( audio, itemId ) == false )
						{
							audio.audioCacheService.setAvailable( itemId, false );
							result = new Boolean( true );
						}
					}
					
					final CacheState cacheState = cachedItem.getState();
					
					// A queued item starts downloading only on Wi-Fi, and only if it is
					// downloadable and not yet downloaded. Starting a download leaves the flag
					// unchanged.
					if ( 	wifi == true &&
							cacheState == CacheState.QUEUED )
					{
						if ( 	item.isDownloadable() == true &&
								audio.audioCacheService.isDownloaded( itemId ) == false )
						{
							audio.audioCacheService.download( item.getUri(), false, false );
						}
					}
					else if ( 	cacheState == CacheState.PLAYING || 
								cacheState == CacheState.STREAMING )
					{
						// A leftover PLAYING or STREAMING state on any item other than the one now
						// playing is reset to STOPPED.
						if ( playing == false || itemPlaying == false )
						{
							audio.audioCacheService.setStatus( itemId, CacheState.STOPPED );
							result = new Boolean( true );
						}
					}
				}
				
				// The current item's state is set from the service whether or not the cache holds
				// it. The flag turns true on every run in which that item is playing or paused.
				if ( playing == true && itemPlaying == true )
				{
					if ( audio.audioService.isPlaying() == true )
					{
						if ( audio.audioService.isStreaming() == true )
						{
							audio.audioCacheService.setStatus( itemId, CacheState.STREAMING );
							result = new Boolean( true );
						}
						else
						{
							audio.audioCacheService.setStatus( itemId, CacheState.PLAYING );
							result = new Boolean( true );
						}
					}
					else
					{
						if ( audio.audioService.isPaused() == true )
						{
							audio.audioCacheService.setStatus( itemId, CacheState.PAUSED );
							result = new Boolean( true );
						}
					}
				}
			}
		}
		else
		{
			// With no playback service, only availability is rechecked.
			int count = audio.playlist.size();
			
			for ( int i = 0; i < count; i++ )
			{
				if ( isCancelled() == true )
				{
					break;
				}
				
				AudioItem item = audio.playlist.getItem( i );
				
				if ( item == null )
				{
					continue;
				}
				
				String itemId = item.getUri();
				
				if ( audio.audioCacheService.contains( itemId ) == true )
				{
					final CacheItem cachedItem = audio.audioCacheService.getItem( itemId );
					
					if ( cachedItem.isAvailable() == true )
					{
						if ( connected == false || Audio77108.isCached( audio, itemId ) == false )
						{
							audio.audioCacheService.setAvailable( itemId, false );
							result = new Boolean( true );
						}
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected void onCancelled()
	{
		return;
	}
	
	@Override
	protected void onPostExecute( Object result )
	{
		Boolean update = (Boolean)result;
		
		// A cancelled task, or a pass with no change, leaves the list untouched.
		if ( isCancelled() == true )
		{
			return;
		}
		
		if ( update.booleanValue() == false )
		{
			return;
		}
		
		final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
		
		if ( adapter != null )
		{
			adapter.notifyDataSetChanged();
		}
		
		return;
	}
	
}
