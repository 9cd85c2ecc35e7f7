/*
 * Brings the cache service's per-item flags into line with the activity's playlist and the
 * player's state off the main thread, then refreshes the list if anything changed. For each
 * playlist item it clears the available flag on cached items unless Wi-Fi is connected and the
 * item is in use. It also stops cached items marked playing or streaming that are not the current
 * item, and starts downloads for queued items when a network is up. Finally it marks the current
 * item as streaming, playing or paused from the player. The activity field must be assigned before
 * execute, since no constructor sets it.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask16 extends AsyncTask
{
    /**
     * Set by the caller after construction; doInBackground and onPostExecute both read it without
     * a null check.
     */
    Audio77186 activity;
    
    @Override
    protected final Object doInBackground(Object params[])
    {
        // Becomes true whenever any flag or status is written, so onPostExecute redraws the list
        // only when needed.
        boolean changed = false;
        
        if(activity.playlist != null && activity.audioCacheService != null)
        {
            // Both network checks are taken once per run, so a change during the loop is only seen
            // on the next run.
            boolean wifiConnected = ConnectivityUtils.isWifiConnected();
            boolean networkAvailable = ConnectivityUtils.isNetworkAvailable();
            
            if(activity.audioService != null)
            {
                // The service's current item is used only when the service plays the same playlist
                // source; otherwise AudioItem.empty() is compared against instead.
                boolean samePlaylist = activity.playlist.isSameSource(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int i = 0;
                for(int size = activity.playlist.size(); i < size; i++)
                {
                    // Checked before each item, so a cancelled run stops early; onPostExecute also
                    // checks isCancelled before redrawing.
                    if(isCancelled())
                    {
                        break;
                    }
                    
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String id = item.getId();
                        boolean sameItem = item.isSameAs(currentItem);
                        if(activity.audioCacheService.contains(id))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(id);
                            // Availability is cleared unless Wi-Fi is connected and the item is in
                            // use; for example, on mobile data an available cached item always
                            // loses the flag.
                            if(cacheItem.isAvailable() && !(wifiConnected && Audio77186.isItemInUse(activity, id)))
                            {
                                activity.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                            
                            CacheState status = cacheItem.getState();
                            // With no network, or for any item that is not queued, a playing or
                            // streaming status on anything but the service's current item is reset
                            // to stopped. A queued item with a network starts a download only if
                            // it is downloadable and its source is not ready.
                            if(!networkAvailable || status != CacheState.QUEUED)
                            {
                                if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !sameItem))
                                {
                                    activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            else
                            if(item.isDownloadable() && !item.getSource().isReady())
                            {
                                activity.audioCacheService.download(item.getId(), false, false);
                            }
                        }
                        
                        // Runs for every playlist item, cached or not, and sets the status of the
                        // service's current item from live player state. A current item that is
                        // neither playing nor paused keeps its old status.
                        if(samePlaylist && sameItem)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                	activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
	                            {
	                            	activity.audioCacheService.setStatus(id, CacheState.PLAYING);
	                                changed = true;
	                            }
                            }
                            else if(activity.audioService.isPaused())
                            {                      
                            	activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            }
            else
            {
                // Without a player service only availability is brought into line; statuses are
                // left untouched.
                int i = 0;
                for(int size = activity.playlist.size(); i < size; i++)
                {
                    if(isCancelled())
                    {
                        break;
                    }
                    
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String id = item.getId();
                        if(activity.audioCacheService.contains(id) && activity.audioCacheService.getItem(id).isAvailable() && !(wifiConnected && Audio77186.isItemInUse(activity, id)))
                        {
                            activity.audioCacheService.setAvailable(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }        
        
        return new Boolean(changed);
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The adapter is notified only when the run was not cancelled and something changed.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final void onCancelled()
    {
    }
}
