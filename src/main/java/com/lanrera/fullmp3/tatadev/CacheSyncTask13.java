/*
 * Reconciles the cache service's per-track records with the activity's playlist on a background
 * thread and reports whether anything changed. For each item whose URI the cache holds, it clears
 * availability when offline or when isTrackCached fails, starts downloads for queued items on
 * Wi-Fi, and resets stale playing or streaming marks. With a playback service it also marks the
 * current item as streaming, playing or paused. onPostExecute redraws the list only if something
 * changed and the task was not cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask13 extends AsyncTask {

    CacheSyncTask13()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Becomes true once any cache record is altered; returned boxed so onPostExecute knows
        // whether to redraw.
        boolean changed;
        if(activity.playlist != null && activity.audioCacheService != null)
        {
            boolean networkConnected = ConnectivityUtils.isNetworkAvailable();
            boolean wifiConnected = ConnectivityUtils.isWifiConnected();
            if(activity.audioService != null)
            {
                boolean playlistOnService = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if(playlistOnService)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancel stops the loop between items;
                // records already changed stay changed.
                for(int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem item = activity.playlist.getItem(j);
                    if(item == null)
                        continue;
                    String key = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);
                    if(activity.audioCacheService.contains(key))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        // Example: an item marked available while networkConnected is false is set
                        // unavailable regardless of isTrackCached. When online, it stays available
                        // only if isTrackCached(key) is true.
                        if(cacheItem.isAvailable() && !(networkConnected && activity.isTrackCached(key)))
                        {
                            activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Queued items download only on Wi-Fi, and only if downloadable and not
                        // yet downloaded. Off Wi-Fi, a queued item falls to the else-if, which
                        // matches only PLAYING or STREAMING, so it is left alone.
                        if(wifiConnected && cacheState == CacheState.QUEUED)
                        {
                            if(item.isDownloadable() && !activity.audioCacheService.isDownloaded(key))
                                activity.audioCacheService.download(item.getUri(), false, false);
                        } else
                        if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistOnService || !isCurrent))
                        {
                            // A playing or streaming mark on any item that is not the service's
                            // current one is reset to STOPPED.
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // mark the item currently handled by the service
                    if(playlistOnService && isCurrent)
                    {
                        // The current item's status is written on every run while the service is
                        // playing or paused, so changed becomes true even if the mark was already
                        // correct. A stopped service leaves the mark as it was.
                        if(activity.audioService.isPlaying())
                        {
                            if(activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // Without a playback service, only availability is reconciled; statuses and
                // downloads are not touched.
                int count = activity.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        if(activity.audioCacheService.contains(key) && activity.audioCacheService.getItem(key).isAvailable() && !(networkConnected && activity.isTrackCached(key)))
                        {
                            activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            changed = false;
        }
        // Boxed because the raw AsyncTask passes results as Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean hasChanged = (Boolean)result;
        // A task cancelled after its work is done skips the redraw, even if it changed records.
        if(!isCancelled() && hasChanged.booleanValue())
        {
            // The cast assumes the list adapter is a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Not set by the constructor; it must be assigned before execute, since doInBackground
     * dereferences it.
     */
    Audio77165 activity;
}
