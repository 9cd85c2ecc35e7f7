/*
 * Background task that reconciles the cache service's entry for each playlist item with
 * connectivity and with the audio service's playback, keyed by item URI, and reports whether
 * anything changed. doInBackground runs the pass off the UI thread; onPostExecute then calls
 * notifyDataSetChanged on the list adapter only when the result is true and the task was not
 * cancelled. The audio field must be set before execute, since doInBackground dereferences it
 * unchecked.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask23 extends AsyncTask<Void, Void, Boolean>
{
    // ===========================================================
    // Fields
    // ===========================================================

    Audio77190 audio;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected Boolean doInBackground(Void... params) 
    {	
        Boolean changed = false;
        AudioItem item, current = null;       
        CacheItem cacheItem = null;
        CacheState cacheState = null;
        boolean isCurrent = false;
        
        // Without a playlist or cache service the task returns false and touches nothing.
        if (audio.playlist != null && audio.cacheService != null)
        {
            // Both flags are read once per run; restricted is taken from isWifiConnected.
            boolean online = ConnectivityUtils.isNetworkAvailable(); 
            boolean restricted = ConnectivityUtils.isWifiConnected();
            
            if (audio.audioService != null)
            {
                // playing is true only when the service holds a playlist matching ours; otherwise
                // current is AudioItem.empty() and isCurrent compares each item against that.
                boolean playing = audio.playlist.matches(audio.audioService.getPlaylist());
                current = playing ? audio.audioService.getCurrentItem() : AudioItem.empty(); 
                
                int count = audio.playlist.size();
                // Cancellation stops the walk at the next item; earlier updates are not rolled
                // back.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    item = audio.playlist.getItem(i);
                    if (item != null) 
    	            {    	        
    	                // Cache entries are keyed by the item's URI, so two items with the same
    	                // URI share one entry.
    	                String key = item.getUri();
    	                isCurrent = AudioItem.isSame(item, current);
    	            	
    	                if (audio.cacheService.contains(key))
    	                {
    	                    cacheItem = audio.cacheService.getItem(key);
                            // An available entry stays available only while online and while its
                            // file is cached here.
                            if (cacheItem.isAvailable() && !(online && audio.isCached(key)))
                            {    	            	          	
        	                	audio.cacheService.setAvailable(key, false);
        	                	changed = true;   	
                            }
                            
    	                	cacheState = cacheItem.getState();
        	            	// On Wi-Fi, queued downloadable items that are not downloaded yet start
        	            	// downloading. This branch does not set changed, so it alone does not
        	            	// trigger a redraw.
        	            	if (restricted && cacheState == CacheState.QUEUED)
        	            	{
        	        			if (item.isDownloadable() && !audio.cacheService.isDownloaded(key))
        	        			{
        	        				audio.cacheService.download(item.getUri(), false, false);
        	        			}
        	            	}
        	            	else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playing || !isCurrent))
            	            {       	                      	    	                	            
            	                // A playing or streaming entry that is not the service's current
            	                // item of this playlist is set back to stopped.
            	                audio.cacheService.setStatus(key, CacheState.STOPPED);
            	                changed = true;
            	            }    	        
    	                }
    	                
    	                // The current item's status follows the service even when it has no cache
    	                // entry yet. Since each run writes it again while playing or paused,
    	                // changed is true on every such run and the list redraws.
    	                if (playing && isCurrent)
    	                {
		            		if (audio.audioService.isPlaying())
		            		{
		            			if (audio.audioService.isStreaming())
		            			{
		            				audio.cacheService.setStatus(key, CacheState.STREAMING);
		            				changed = true;
		            			}
		            			else
		            			{
		            				audio.cacheService.setStatus(key, CacheState.PLAYING);	
		            				changed = true;
		            			}
		            		}
		            		else if (audio.audioService.isPaused())
		            		{
		            			audio.cacheService.setStatus(key, CacheState.PAUSED);
		            			changed = true;  
		            		}
		            	} 
    	            }
                }
            }
            else
            {
                // With no audio service, only stale availability flags are cleared. Play states
                // are left untouched.
                int count = audio.playlist.size();
                // The loop checks isCancelled before each item, so cancelling stops the walk at
                // the next item.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
    	            item = audio.playlist.getItem(i);
    	            if (item != null) 
    	            {
    	                String key = item.getUri();	      
                        if (audio.cacheService.contains(key))
	                    {
	                        cacheItem = audio.cacheService.getItem(key);
	                        if (cacheItem.isAvailable() && !(online && audio.isCached(key)))
	                        {    	            	          	
	        	                audio.cacheService.setAvailable(key, false);
	        	                changed = true;     
	                        }
		                }
    	            }
	            }
            }
        }
        
        return new Boolean(changed);
    }
    
    @Override
    protected void onCancelled()
    {
    }
    
    @Override
    protected void onPostExecute(Boolean result)
    {                
        // When cancelled, the result is ignored and no redraw happens.
        if (!isCancelled())
        {           
            if (result != null && result.booleanValue())
            {            
            	// getListAdapter must return a BaseAdapter, otherwise the cast throws
            	// ClassCastException.
            	BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();           
	            if (adapter != null)
	            {               
	                adapter.notifyDataSetChanged();
	            }           
            }
        }
    }
}
