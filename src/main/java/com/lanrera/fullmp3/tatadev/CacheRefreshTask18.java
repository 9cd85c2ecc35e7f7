/*
 * Runs off the UI thread to bring each cached playlist entry's availability and playback state in
 * line with connectivity and the bound playback service. It then refreshes the list on the UI
 * thread if anything changed. doInBackground walks the activity's playlist and marks cached items
 * unavailable when offline or when their stream cannot be reached. When the playback service is
 * bound, it also starts downloads for queued local items on Wi-Fi, stops stale playing states, and
 * records the current item's playing, streaming or paused state. The Boolean result is true only
 * when at least one cache entry was changed, and onPostExecute uses it to decide whether to notify
 * the adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask18 extends AsyncTask
{
	/**
	 * Must be non-null before the task runs, since every step, including onPostExecute,
	 * dereferences it.
	 */
	Audio77097 activity;
	
	@Override
	protected final Object doInBackground( final Object[] none )
	{
		boolean result = false;
		
		// Without a playlist or a cache service there is nothing to reconcile, so the task reports
		// no change.
		if (activity.playlist == null || activity.audioCacheService == null)
		{
			return Boolean.valueOf( result );
		}
		
		// Connectivity is read once up front, so every item in this pass is judged against the
		// same snapshot.
		final boolean online = ConnectivityUtils.isConnected();
		final boolean onWifi = ConnectivityUtils.isWifi();
		
		if ( activity.audioService != null )
		{
			final boolean playlistIsLoaded = activity.playlist.matches( activity.audioService.getPlaylist() );
			
			// currentItem stays the empty item unless the service holds this same playlist, so
			// isSameAs is tested against the empty item for a foreign playlist.
			AudioItem currentItem = AudioItem.empty();

			if ( playlistIsLoaded )
			{
					currentItem = activity.audioService.getCurrentItem();
			}
			
			final int playlistSize = activity.playlist.getSize();
			
			// The loop stops early when the task is cancelled; changes made to earlier items
			// remain in the cache service.
			for (int i = 0; i < playlistSize && !isCancelled(); i++) 
			{
				final AudioItem item = activity.playlist.getItem( i );
				if (item != null)
				{
					final String key = item.getKey();
					final boolean thisItemIsPlaying = item.isSameAs( currentItem );
					
					if ( activity.audioCacheService.contains( key ) )
					{
						final CacheItem cacheItem = activity.audioCacheService.getItem( key );
						
						if ( cacheItem.isAvailable() )
						{
							boolean itemAvailable = true;
							
							// An available entry stays available only while online and its stream
							// is reachable; offline it is always marked unavailable.
							if ( online )
							{
								if ( activity.isStreamAccessible( key ) )
								{
									itemAvailable = true;
								}
								else
								{
									itemAvailable = false;
								}
							}
							else
							{
								itemAvailable = false;
							}
							
							if ( !itemAvailable )
							{
								activity.audioCacheService.setAvailable( key, false );
								result = true;
							}
						}
					
						final CacheState currentStatus = cacheItem.getState();
						// On Wi-Fi, a queued item that is local but whose source is unavailable is
						// handed to download; off Wi-Fi a queued item is left as it is.
						if ( onWifi && currentStatus == CacheState.QUEUED )
						{
							if ( item.isLocal() && !item.getSource().isAvailable() )
							{
								activity.audioCacheService.download( item.getKey(), false, false );
							}
						}
						else if (currentStatus == CacheState.PLAYING || currentStatus == CacheState.STREAMING)
						{
							// A cache entry left in PLAYING or STREAMING is reset to STOPPED
							// unless it is the item the service is currently on from this
							// playlist.
							if ( !playlistIsLoaded || !thisItemIsPlaying )
							{
								activity.audioCacheService.setStatus( key, CacheState.STOPPED );
								
								result = true;
							}
						}
					}
					// The current item's status is rewritten on every pass; if the service is
					// neither playing nor paused, its status is not touched here.
					if ( playlistIsLoaded && thisItemIsPlaying )
					{
						if ( activity.audioService.isPlaying() )
						{
							if ( activity.audioService.isStreaming() )
							{
								activity.audioCacheService.setStatus( key, CacheState.STREAMING );
								result = true;
							}
							else
							{
								activity.audioCacheService.setStatus( key, CacheState.PLAYING );
								result = true;
							}
						}
						else if (activity.audioService.isPaused())
						{
							activity.audioCacheService.setStatus( key, CacheState.PAUSED );
							result = true;
						}
					}
				}
			}
		}
		else 
		{
			// With no playback service bound, only the availability check runs, and cache states
			// are left alone.
			final int playlistSize = activity.playlist.getSize();
			for (int i = 0; i < playlistSize && !isCancelled(); i++ ) 
			{
				final AudioItem item = activity.playlist.getItem( i );
				if (item != null)
				{
					final String key = item.getKey();
					if ( activity.audioCacheService.contains( key ) )
					{
						final CacheItem cacheItem = activity.audioCacheService.getItem( key );
						if ( cacheItem.isAvailable() )
						{
							boolean itemAvailable = true;
							if ( online )
							{
								if ( activity.isStreamAccessible( key ) )
								{
									itemAvailable = true;
								}
								else
								{
									itemAvailable = false;
								}
							}
							else
							{
								itemAvailable = false;
							}
							if ( !itemAvailable )
							{
								activity.audioCacheService.setAvailable( key, false );
								result = true;
							}
						}
					}
				}
			}
		}
		return Boolean.valueOf( result );
	}
	
	@Override
	protected final void onCancelled(){}
	
	@Override
	protected final void onPostExecute( final Object result )
	{
		final Boolean outcome = ( Boolean )result;
		
		// After cancellation nothing is redrawn, and the adapter is notified only when at least
		// one entry changed.
		if (!isCancelled() && outcome.booleanValue())
		{
			// The list adapter must be a BaseAdapter, or this cast throws ClassCastException.
			final BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
			
			if (baseAdapter != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
