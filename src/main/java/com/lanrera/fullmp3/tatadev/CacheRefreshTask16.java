/*
 * Reconciles the cache service's entry for each item in the activity's playlist with storage
 * readiness, network availability and the playback service. doInBackground does this off the UI
 * thread and reports whether any entry was changed. onPostExecute then refreshes the list adapter
 * on the UI thread, but only when something changed. Without a playback service, only availability
 * is reconciled. Playback states are left alone in that case.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask16 extends AsyncTask
{

    /**
     * Returns Boolean true as soon as any setAvailable(false) or setStatus call is made. Queuing a
     * download alone does not count as a change.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, and the
        // result is false.
        if(activity.playlist != null && activity.cacheService != null)
        {
            boolean storageReady = ConnectivityUtils.isAvailable();
            boolean networkAvailable = ConnectivityUtils.isNetworkAvailable();
            if(activity.audioService != null)
            {
                // The service's current item only applies when the service is playing this same
                // playlist. Otherwise AudioItem.empty() is compared against each item instead.
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled task stops early but
                // still returns whatever it changed so far.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String location = audioItem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
                        if(activity.cacheService.contains(location))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(location);
                            // An available entry is marked unavailable when storage is not ready
                            // or it has no cached file.
                            if(cacheItem.isAvailable() && (!storageReady || !activity.isCached(location)))
                            {
                                // An entry marked available is demoted when storage is not ready
                                // or the activity has no cached file for it. For example, with
                                // storage unavailable, every available entry becomes unavailable.
                                activity.cacheService.setAvailable(location, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Downloading only starts for entries that are QUEUED while the
                            // network is up, and only when the item is downloadable and not
                            // already downloaded. Otherwise the PLAYING/STREAMING check below
                            // applies.
                            if(networkAvailable && state == CacheState.QUEUED)
                            {
                                if(audioItem.isDownloadable() && !activity.cacheService.isDownloaded(location))
                                    activity.cacheService.download(audioItem.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING mark left on an item that is not the
                                // service's current track in this playlist is reset to STOPPED.
                                activity.cacheService.setStatus(location, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the cache service contains the location. It
                        // marks the current track STREAMING, PLAYING or PAUSED to mirror the
                        // service. For example, with item 1 current and streaming, item 1 becomes
                        // STREAMING and a stale PLAYING on item 0 becomes STOPPED. Each of these
                        // calls sets changed, even if the status was already equal.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(location, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setStatus(location, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(location, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else
            {
                // With no playback service bound, only the availability rule is applied to each
                // item.
                int count = activity.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String location = audioItem.getUri();
                        if(activity.cacheService.contains(location) && activity.cacheService.getItem(location).isAvailable() && (!storageReady || !activity.isCached(location)))
                        {
                            activity.cacheService.setAvailable(location, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            // In this branch nothing is reconciled, so the adapter is not refreshed.
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    /**
     * Runs on the UI thread. It skips the refresh when the task was cancelled, when nothing
     * changed, or when there is no adapter. The cast requires the list adapter to be a
     * BaseAdapter.
     */
    protected final void onPostExecute(Object result)
    {
        Boolean hasChanged = (Boolean)result;
        if(!isCancelled() && hasChanged.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The owning activity. It is dereferenced without a null check, so it has to be assigned
     * before the task executes.
     */
    Audio77092 activity;
}
