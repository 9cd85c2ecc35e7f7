package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass that matches each playlist item's cache flags to connectivity and the playback
 * service. It returns TRUE when any flag changed, so the list is refreshed.
 */
final class CacheSyncTask10 extends AsyncTask {
	/**
	 * Must be assigned before execute(); doInBackground uses it without a null check.
	 */
	Audio77153 audio;
	
	@Override
	protected final Object doInBackground(Object[] parameters) {
		boolean listchanged = false;
		if(this.audio.playlist!=null && this.audio.cacheService!=null)
		{
			// Get if networking is connected
			boolean connected = ConnectivityUtils.isConnected();
			boolean wificonnected = ConnectivityUtils.isWifi();
			
			if(this.audio.audioService!=null)
			{
				// When the playlists differ, every PLAYING or STREAMING entry is stopped and no
				// state comes from the service, whatever current matches.
				boolean playingsameplaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
				
				// Get current item if the service is playing same playlist
				AudioItem current = null;
				if(playingsameplaylist)
				{
					current = this.audio.audioService.getCurrentItem();
				}
				else
				{
					current = AudioItem.empty();
				}
				
				// Check each item
				int listsize = this.audio.playlist.size();
				// The size is read once. Cancellation is checked per item, so cancel() stops the
				// pass early.
				for(int i = 0; i<listsize; i = i+1)
				{
					// Check if task was cancelled
					if(this.isCancelled())
					{
						break;
					}
					
					// Get item
					AudioItem item = this.audio.playlist.getItem(i);
					if(item!=null)
					{
						// Get item id
						String itemid = item.getId();
						
						// Check if item is same as service current item
						boolean issameitem = item.matches(current);
						
						// Check item cache state
						if(this.audio.cacheService.contains(itemid)==true)
						{
							// Get item from cache
							CacheItem cacheitem = this.audio.cacheService.getItem(itemid);
							
							// If not connected or item is not in use, mark item as unavailable
							if(cacheitem.isAvailable()==true)
							{
								// An available item becomes unavailable when offline or not in
								// use. This pass never makes an item available again.
								if(connected==false || Audio77153.isItemInUse(this.audio, itemid)==false)
								{
									this.audio.cacheService.setAvailable(itemid, false);
									listchanged = true;
								}
							}
							
							// Get item cache state
							CacheState cachestate = cacheitem.getState();
							
							// If wifi is connected and the item is scheduled for caching
							if(wificonnected==true && cachestate==CacheState.QUEUED)
							{
								// If the item is downloadable and is not already cached
								if(item.isDownloadable()==true && item.getCacheInfo().isReady()==false)
								{
									// Cache the item
									this.audio.cacheService.download(item.getId(), false, false);
								}
							}
							
							// Check if the playlist is not the one playing by the service or the item is not the current
							// If the item is currently playing, set cache state to stopped
							if(cachestate==CacheState.PLAYING || cachestate==CacheState.STREAMING)
							{
								// Only the service's current item in the same playlist keeps
								// PLAYING or STREAMING. Starting a QUEUED download above does not
								// set listchanged.
								if(playingsameplaylist==false || issameitem==false)
								{
									this.audio.cacheService.setStatus(itemid, CacheState.STOPPED);
									listchanged = true;
								}
							}
						}
						
						// If service is playing the same playlist and the item is same as current
						// Set item cache state to its correct value
						if(playingsameplaylist==true && issameitem==true)
						{
							// If service is playing or paused, get playing status
							if(this.audio.audioService.isPlaying()==true)
							{
								// If service is streaming, set state to streaming, otherwise set it to playing
								if(this.audio.audioService.isStreaming()==true)
								{
									// The status is rewritten each pass even if unchanged, so
									// listchanged is true whenever the current item is playing or
									// paused.
									this.audio.cacheService.setStatus(itemid, CacheState.STREAMING);
									listchanged = true;
								}
								else
								{
									this.audio.cacheService.setStatus(itemid, CacheState.PLAYING);
									listchanged = true;
								}
							}
							else if(this.audio.audioService.isPaused()==true)
							{
								// A current item that is neither playing nor paused keeps its
								// cache state.
								this.audio.cacheService.setStatus(itemid, CacheState.PAUSED);
								listchanged = true;
							}
						}
					}
				}
			}
			else
			{
				// Service is not bound to activity, check each item cache state
				int listsize = this.audio.playlist.size();
				// Without the service, only availability is synced; playing states are left alone.
				for(int i = 0; i<listsize; i = i+1)
				{
					// Check if task was cancelled
					if(this.isCancelled())
					{
						break;
					}
					
					// Get item
					AudioItem item = this.audio.playlist.getItem(i);
					if(item!=null)
					{
						// Get item id
						String itemid = item.getId();
						
						// Check item cache
						if(this.audio.cacheService.contains(itemid)==true)
						{
							// Get item from cache
							CacheItem cacheitem = this.audio.cacheService.getItem(itemid);
							
							// If not connected or item is not in use, mark item as unavailable
							if(cacheitem.isAvailable()==true)
							{
								if(connected==false || Audio77153.isItemInUse(this.audio, itemid)==false)
								{
									this.audio.cacheService.setAvailable(itemid, false);
									listchanged = true;
								}
							}
						}
					}
				}
			}
		}
		// Never null; onPostExecute unboxes it directly.
		return new Boolean(listchanged);
	}
	
	@Override
	protected final void onCancelled() {
		// Not used
	}
	
	/**
	 * Refreshes only after an uncancelled run that changed a flag.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// Convert parameters
		Boolean listchanged = (Boolean)result;
		
		// Update view if task has completed and has changed the list status flags
		if(this.isCancelled()==false && listchanged.booleanValue()==true)
		{
			// Get list adapter
			ListAdapter listadapter = this.audio.getListAdapter();
			if(listadapter!=null)
			{
				// Notify changes in data
				BaseAdapter basetlistadapter = (BaseAdapter)listadapter;
				// The adapter must be a BaseAdapter, or the cast above throws.
				basetlistadapter.notifyDataSetChanged();
			}
		}
	}
}
