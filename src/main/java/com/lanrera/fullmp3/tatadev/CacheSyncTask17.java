/*
 * Background pass that brings the cache service's per-item state in line with the Audio77066
 * playlist and the player, then refreshes the list when anything was written. doInBackground walks
 * each playlist item: it drops the permanent flag when the network is down or access$3300 rejects
 * the key, starts loading QUEUED items when auto-load is on, resets stale PLAYING or STREAMING
 * entries to STOPPED and copies the player's state onto the current item. Its Boolean result
 * reaches onPostExecute, which calls notifyDataSetChanged on the main thread. The activity field
 * is dereferenced at once, so it must be set before execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask17 extends AsyncTask {
    /**
     * Read from the background thread, so playlist, service and cacheService are whatever the
     * activity holds while the pass runs.
     */
    Audio77066 activity;
    
    /**
     * Nothing to undo on cancel; the loops stop at the next isCancelled() check and AsyncTask
     * calls onCancelled instead of onPostExecute.
     */
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final Object doInBackground(Object[] aobj) {
        // Without a playlist or a cache service the whole pass is skipped and false is returned,
        // so no refresh happens.
        boolean majorChanges = (activity.playlist != null) && (activity.cacheService != null);
        boolean itemChanged = false;
        
        // cek state 
        if (majorChanges == true) 
        {
            // Read once per run, so every item in this pass is judged against the same network and
            // auto-load values.
            boolean isNetworkAvailable = ConnectivityUtils.isNetworkAvailable();
            boolean isCacheAutoLoadOn = ConnectivityUtils.isAutoLoadEnabled();
            boolean audioServiceOnline = activity.service != null;
            
            if (audioServiceOnline == true) 
            {
                Playlist p = activity.service.getPlaylist();
                // When the player holds a different playlist, currentItemPlaying is false and
                // currentItem is AudioItem.empty(), so the state-copying block below is skipped
                // for every item.
                boolean currentItemPlaying = activity.playlist.isSame(p);
                AudioItem currentItem;
                if (currentItemPlaying) {
                    currentItem = activity.service.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                
                // Size is read once; the cancel check before each item lets a cancelled pass stop
                // early, keeping whatever itemChanged has so far.
                for (int j1 = 0, j2 = activity.playlist.size(); j1 < j2 && isCancelled() == false; j1++) 
                {
                    AudioItem audioItem = activity.playlist.get(j1);
                    // Null entries are skipped rather than failing the pass.
                    if (audioItem == null) {
                        continue;
                    }
                    
                    String itemUrl = audioItem.getKey();
                    boolean selected = audioItem.isSame(currentItem);
                    boolean cached = activity.cacheService.contains(itemUrl);
                    
                    if (cached == true) 
                    {
                        CacheItem cacheItem = activity.cacheService.get(itemUrl);
                        
                        // cek apakah item di-cache secara permanen
                        if (cacheItem.isPermanent() == true) 
                        {
                            // The permanent flag survives only when the network is up and
                            // access$3300 returns true for the key. Example: network off gives
                            // !(false && ...) which is true, so setPermanent(key, false) runs and
                            // access$3300 is never called.
                            if (!(isNetworkAvailable && Audio77066.access$3300(activity, itemUrl))) 
                            {
                                activity.cacheService.setPermanent(itemUrl, false);
                                itemChanged = true;
                            } 
                        }
                        
                        // cek apakah membutuhkan auto-load
                        CacheState cacheState = cacheItem.getState();
                        
                        // cacheState comes from the cacheItem fetched before any setPermanent call
                        // in this iteration.
                        if (isCacheAutoLoadOn == true && 
                            cacheState == CacheState.QUEUED) 
                        {
                            if (audioItem.isCacheable() == true 
                                && audioItem.getSource().isLocal() == false)
                            {
                                // Starting a load does not set itemChanged, so a load alone never
                                // triggers a list refresh.
                                activity.cacheService.load(audioItem.getKey(), false, false);
                            }
                        } 
                        else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && 
                            (!currentItemPlaying || !selected)) 
                        {
                                // An entry left PLAYING or STREAMING that is not the player's
                                // current item, or whose playlist is not the player's, is reset to
                                // STOPPED.
                                activity.cacheService.setState(itemUrl, CacheState.STOPPED);
                                itemChanged = true;
                        }
                    }
                    
                    // Runs for cached and uncached items alike. Example: playing and streaming
                    // writes STREAMING, playing without streaming writes PLAYING, paused writes
                    // PAUSED, any other player state writes nothing. The state is written without
                    // comparing to the old one, so each pass during playback or pause reports a
                    // change.
                    if (currentItemPlaying && selected) {
                        if (activity.service.isPlaying()) {
                            if (activity.service.isStreaming()) {
                                activity.cacheService.setState(itemUrl, CacheState.STREAMING);
                                itemChanged = true;
                            } else {
                                activity.cacheService.setState(itemUrl, CacheState.PLAYING);
                                itemChanged = true;
                            }
                        } else if (activity.service.isPaused()) {
                            activity.cacheService.setState(itemUrl, CacheState.PAUSED);
                            itemChanged = true;
                        }
                    }
                }
            }
            else
            {
                // tanpa audio service hanya status permanen item yang diperiksa
                for (int i1 = 0, j1 = activity.playlist.size(); i1 < j1 && isCancelled() == false; i1++) 
                    {
                    AudioItem audioItem = activity.playlist.get(i1);
                    
                    if (audioItem == null) {
                        continue;
                    }
                    
                    String itemUrl = audioItem.getKey();
                    if (activity.cacheService.contains(itemUrl) == false) {
                        continue;
                    }
                    
                    CacheItem cacheItem = activity.cacheService.get(itemUrl);
                    if (cacheItem.isPermanent() == false) {
                        continue;
                    }
                    
                    // Same rule as the service branch: the flag stays only with the network up and
                    // access$3300 returning true.
                    if (!(isNetworkAvailable && Audio77066.access$3300(activity, itemUrl))) {
                        activity.cacheService.setPermanent(itemUrl, false);
                        itemChanged = true;
                    }
                }
            }
        }
        
        // Boxed because the untyped AsyncTask passes results as Object; onPostExecute unboxes it.
        return new Boolean(itemChanged);
    }
    

    @Override
    protected final void onPostExecute(Object obj) {
        // The cast holds because doInBackground's only return is a Boolean.
        Boolean itemChanged = (Boolean) obj;
        
        // Runs on the main thread, so the adapter can be notified here; a cancelled task skips the
        // refresh.
        if (isCancelled() == false && itemChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // With no adapter there is no list to refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
        
}
