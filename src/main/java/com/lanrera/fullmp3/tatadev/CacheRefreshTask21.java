/*
 * Reconciles cache entries for the screen's playlist with network state and the player service off
 * the UI thread, then refreshes the list on the UI thread if anything changed. doInBackground
 * walks every playlist item. With a bound player it also stops stale playing entries and marks the
 * current item as streaming, playing or paused. Without a player it only clears availability. Its
 * Boolean result goes to onPostExecute, which notifies the adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask21 extends AsyncTask {
	// Brings the cache states of the playlist's items in line with the player; true if any changed.
	protected Object doInBackground(Object[] params)
	{
		boolean modified = false;
		
		if (this.audio.playlist != null && this.audio.audioCacheService != null)
		{
			boolean networkAvailable = ConnectivityUtils.isNetworkAvailable();
			boolean downloadsEnabled = ConnectivityUtils.isWifiConnected();
			
			if (this.audio.audioService != null)
			{
				// When the playlists differ, an empty item is compared instead, and the status
				// update below is skipped anyway because it also requires isCurrentPlaylist.
				boolean isCurrentPlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
				AudioItem currentAudioItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int numItems = this.audio.playlist.size();
				
				// Checking isCancelled on each pass lets cancel() end the walk early, and the flag
				// gathered so far is still returned.
				for (int i = 0; i < numItems && !this.isCancelled(); ++i)
				{
					AudioItem audioItem = this.audio.playlist.getItem(i);
					
					if (audioItem != null)
					{
						String url = audioItem.getUri();
						boolean isCurrentAudioItem = AudioItem.isSame(audioItem, currentAudioItem);
						
						if (this.audio.audioCacheService.contains(url))
						{
							CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
							
							if (cacheItem.isAvailable())
							{
								// An available entry loses availability when the network is down
								// or the activity no longer reports the URL as cached.
								boolean isActiveItem = networkAvailable && this.audio.isCached(url);
								
								if (!isActiveItem)
								{
									this.audio.audioCacheService.setAvailable(url, false);
									modified = true;
								}
							}
							
							CacheState cacheState = cacheItem.getState();
							
							// A queued entry is downloaded only over Wi-Fi, and only if the item
							// is downloadable and not yet downloaded; a queued entry never reaches
							// the playing/streaming branch.
							if (downloadsEnabled && cacheState == CacheState.QUEUED)
							{
								if (audioItem.isDownloadable() && !this.audio.audioCacheService.isDownloaded(url))
									this.audio.audioCacheService.download(audioItem.getUri(), false, false);
							}
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							{
								// An entry still marked playing or streaming but no longer the
								// service's current item is reset to STOPPED.
								if (!isCurrentPlaylist || !isCurrentAudioItem)
								{
									this.audio.audioCacheService.setStatus(url, CacheState.STOPPED);
									modified = true;
								}
							}
						}
						
						// Applied whether or not the cache holds the URL; when the player is
						// neither playing nor paused, the status is left unchanged.
						if (isCurrentPlaylist && isCurrentAudioItem)
						{
							if (this.audio.audioService.isPlaying())
							{
								if (this.audio.audioService.isStreaming())
								{
									this.audio.audioCacheService.setStatus(url, CacheState.STREAMING);
									modified = true;
								}
								else
								{
									this.audio.audioCacheService.setStatus(url, CacheState.PLAYING);
									modified = true;
								}
							}
							else if (this.audio.audioService.isPaused())
							{
								this.audio.audioCacheService.setStatus(url, CacheState.PAUSED);
								modified = true;
							}
						}
					}
				}
			}
			else
			{
				// Without a player service, only availability is reconciled and no states are
				// touched.
				int numItems = this.audio.playlist.size();
				
				for (int i = 0; i < numItems && !this.isCancelled(); ++i)
				{
					AudioItem audioItem = this.audio.playlist.getItem(i);
					
					if (audioItem != null)
					{
						String url = audioItem.getUri();
						
						if (this.audio.audioCacheService.contains(url))
						{
							CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
							
							if (cacheItem.isAvailable())
							{
								boolean isActiveItem = networkAvailable && this.audio.isCached(url);
								
								if (!isActiveItem)
								{
									this.audio.audioCacheService.setAvailable(url, false);
									modified = true;
								}
							}
						}
					}
				}
			}
		}
		
		return new Boolean(modified);
	}
	
	protected void onCancelled() { }
	
	protected void onPostExecute(Object result)
	{
		Boolean modified = (Boolean)result;
		
		// A cancelled task skips the refresh, and the adapter is redrawn only when doInBackground
		// reported a change.
		if (!this.isCancelled() && modified)
		{
			BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
			
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	Audio77106 audio;
}
