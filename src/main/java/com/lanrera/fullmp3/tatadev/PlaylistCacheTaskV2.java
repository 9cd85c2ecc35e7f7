/*
 * Runs a background pass that reconciles the cache entries of the playlist of Audio77109 with
 * connectivity and the AudioService. It returns a Boolean change flag, and onPostExecute uses that
 * flag to decide whether to refresh the list adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTaskV2 extends AsyncTask
{
	/**
	 * This field has no constructor. It must be assigned before execute, or doInBackground throws
	 * NullPointerException on its first read.
	 */
	Audio77109 audio;
	
	@Override
	protected Object doInBackground( Object[] params )
	{
		Boolean result = new Boolean( false );
		
		// A missing playlist or cache service ends the pass with false.
		if ( audio.playlist == null || audio.cacheService == null )
		{
			return result;
		}
		
		// Both connectivity checks are made once, before the loop, so every item sees the same
		// values.
		final boolean connected = ConnectivityUtils.isNetworkAvailable();
		final boolean wifi = ConnectivityUtils.isWifiConnected();
		
		if ( audio.audioService != null )
		{
			// playing is true only when the service's playlist matches this one; otherwise the
			// empty item stands in, and isSame matches nothing.
			final boolean playing = audio.playlist.matches( audio.audioService.getPlaylist() );
			final AudioItem playingItem = playing == true ? audio.audioService.getCurrentItem() : AudioItem.empty();
			final int count = audio.playlist.size();
			
			for ( int i = 0; i < count; i++ )
			{
				// On cancellation the loop ends and the partial flag is returned.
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
				
				if ( audio.cacheService.contains( itemId ) == true )
				{
					final CacheItem cachedItem = audio.cacheService.getItem( itemId );
					
					if ( cachedItem.isAvailable() == true )
					{
						// When offline, or when audio.isCached returns false, an available entry
						// is marked unavailable.
						if ( connected == false || audio.isCached( itemId ) == false )
						{
							audio.cacheService.setAvailable( itemId, false );
							result = new Boolean( true );
						}
					}
					
					final CacheState cacheState = cachedItem.getState();
					
					// A queued item is downloaded only on Wi-Fi, when it is downloadable and not
					// yet downloaded; the flag is not raised for this.
					if ( 	wifi == true &&
							cacheState == CacheState.QUEUED )
					{
						if ( 	item.isDownloadable() == true &&
								audio.cacheService.isDownloaded( itemId ) == false )
						{
							audio.cacheService.download( item.getUri(), false, false );
						}
					}
					else if ( 	cacheState == CacheState.PLAYING || 
								cacheState == CacheState.STREAMING )
					{
						if ( playing == false || itemPlaying == false )
						{
							audio.cacheService.setStatus( itemId, CacheState.STOPPED );
							result = new Boolean( true );
						}
					}
				}
				
				// The current item's status mirrors the service (STREAMING, PLAYING or PAUSED)
				// even without a cache entry. While it plays, every pass reports a change.
				if ( playing == true && itemPlaying == true )
				{
					if ( audio.audioService.isPlaying() == true )
					{
						if ( audio.audioService.isStreaming() == true )
						{
							audio.cacheService.setStatus( itemId, CacheState.STREAMING );
							result = new Boolean( true );
						}
						else
						{
							audio.cacheService.setStatus( itemId, CacheState.PLAYING );
							result = new Boolean( true );
						}
					}
					else
					{
						if ( audio.audioService.isPaused() == true )
						{
							audio.cacheService.setStatus( itemId, CacheState.PAUSED );
							result = new Boolean( true );
						}
					}
				}
			}
		}
		else
		{
			// No service bound: only the availability check runs.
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
				
				if ( audio.cacheService.contains( itemId ) == true )
				{
					final CacheItem cachedItem = audio.cacheService.getItem( itemId );
					
					if ( cachedItem.isAvailable() == true )
					{
						if ( connected == false || audio.isCached( itemId ) == false )
						{
							audio.cacheService.setAvailable( itemId, false );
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
		
		// The adapter is refreshed only if the task was not cancelled and something changed.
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
