/*
 * Walks the playlist on a background thread and adjusts cache-service flags and statuses for each
 * entry. Back on the UI thread, it refreshes the list adapter only if something changed. With a
 * player present it also stops stale PLAYING or STREAMING entries and marks the current track
 * STREAMING, PLAYING or PAUSED. Without a player it only clears availability.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the player
 * and the network state.
 */
class CacheSyncTask24 extends AsyncTask 
{			
	/**
	 * Must be assigned before execute, because doInBackground dereferences it with no null check.
	 */
	Audio77110 activity;

	protected Object doInBackground(Object... args) 
	{

		// Set after each setAvailable or setStatus call but not after a download request;
		// onPostExecute reads it to decide whether to notify the adapter.
		boolean changed = false;
		
		if (activity.playlist != null && activity.cacheService != null) {

			boolean network = ConnectivityUtils.isNetworkAvailable();
			boolean limited_network = ConnectivityUtils.isLimitedNetwork();
			// A null player means nothing is queued, so the else branch below handles availability
			// only.
			boolean queued_files = activity.player != null;
			boolean current_in_list;
			
			if (queued_files) 
				current_in_list = activity.playlist.contains(activity.player.getCurrentTrack());
			else
				current_in_list = false;
			
			AudioItem current_item;
			
			if (current_in_list)
				current_item = activity.player.getCurrentItem(); 
			else 
				current_item = AudioItem.empty();
			
			if (queued_files) {
				
				for (int i = 0, end = activity.playlist.getCount();
					 !isCancelled() && i < end; ++i) {

					AudioItem item = activity.playlist.getItem(i);
					
					if (item != null) {
					
						String id = item.getId();
						// When the current track is not in the playlist, the comparison is against
						// AudioItem.empty().
						boolean current = item.matches(current_item);
						
						if (activity.cacheService.contains(id)) {
							
							CacheItem cache_item = activity.cacheService.getItem(id);
							
							if (cache_item.isAvailable()) {
								
								// An available entry is cleared when there is no network or it is
								// not being played; it stays available only when both hold.
								if (!network || !activity.isBeingPlayed(id)) {
								
									activity.cacheService.setAvailable(id, false);
									changed = true;
								}
							}
							
							CacheState status = cache_item.getStatus();
							
							// On a limited network, a QUEUED item that is downloadable and not
							// local is passed to download.
							if (limited_network &&
									status == CacheState.QUEUED) {
								
								if (item.isDownloadable() &&
									!item.getSource().isLocal()) {
									
									activity.cacheService.download(item.getId(), false, false);
								}
							} else if (status == CacheState.PLAYING ||
								   	status == CacheState.STREAMING) {
									
									// A PLAYING or STREAMING entry that is not the current track
									// is reset to STOPPED.
									if (!current_in_list || !current) {
										
										activity.cacheService.setStatus(id, CacheState.STOPPED);
										changed = true;
									}
							}
						}
						
						// For the current track the status follows the player; a player that is
						// neither playing nor paused leaves the status as it is.
						if (current_in_list && 
							current) {
							
							if (activity.player.isPlaying()) {
								
								if (activity.player.isStreaming()) {
									
									activity.cacheService.setStatus(id, CacheState.STREAMING);
									changed = true;
								} else {
									
									activity.cacheService.setStatus(id, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.player.isPaused()) {
								
								activity.cacheService.setStatus(id,
									   CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				
				for (int i = 0, end = activity.playlist.getCount();
					 !isCancelled() && i < end; ++i) {

					AudioItem item = activity.playlist.getItem(i);


					if (item != null)
					{
						String id = item.getId();


						if (activity.cacheService.contains(id)) {

							CacheItem cache_item = activity.cacheService.getItem(id);


							if (cache_item.isAvailable()) {

								if (!network ||
									!activity.isBeingPlayed(id)) {

									activity.cacheService.setAvailable(id, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	protected void onCancelled()
	{
	}
	
	protected void onPostExecute(Object result)
	{
		boolean changed = ((Boolean)result).booleanValue();
			
		// A cancelled task skips the adapter refresh even if it changed entries.
		if (!isCancelled() && changed) {

			BaseAdapter adapter =(BaseAdapter)activity.getListAdapter();

			if (adapter != null) 
				adapter.notifyDataSetChanged();
		}
	}
}
