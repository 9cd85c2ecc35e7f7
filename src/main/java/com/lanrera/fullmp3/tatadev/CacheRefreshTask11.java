/*
 * Background pass that checks each playlist item's entry in the audio cache service against the
 * current network state and, when the playback service is bound, against what that service is
 * playing. doInBackground returns a Boolean telling whether any entry was modified, and
 * onPostExecute then makes the list adapter redraw. The activity field must be assigned before
 * execute, and cancellation stops the loop between items.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11 extends AsyncTask
{
    /**
     * The constructor does not set this field. If it is still null when the task runs, the first
     * field access in doInBackground throws NullPointerException.
     */
    Audio77188 activity;

    CacheRefreshTask11()
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed;
        // Without a playlist or a cache service, nothing is examined and the result is false.
        if ((activity.playlist != null) && (activity.audioCacheService != null))
        {
            // Both flags are sampled once per run, so a network change during the loop shows up
            // only on the next run.
            boolean storageAvailable = ConnectivityUtils.isNetworkAvailable();
            boolean queueEnabled = ConnectivityUtils.isWifiConnected();
            if (activity.audioService != null)
            {
                // When the service is on another playlist, currentItem falls back to
                // AudioItem.empty(), and the later isCurrentPlaylist test keeps every item out of
                // the status update.
                boolean isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // isCancelled() is tested before each item, so cancel(true) stops the pass early;
                // the partial changed value is still returned.
                for (int i = 0; (i < count) && (!isCancelled()); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        if (activity.audioCacheService.contains(key))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // The available flag is cleared when there is no network or the file
                            // is not cached here.
                            if ((cacheItem.isAvailable()) && ((!storageAvailable) || (!activity.isCached(key))))
                            {
                                activity.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // On Wi-Fi, QUEUED downloadable items that are not downloaded yet start
                            // downloading. This does not set the changed flag.
                            if ((queueEnabled) && (cacheState == CacheState.QUEUED))
                            {
                                if ((item.isDownloadable()) && (!activity.audioCacheService.isDownloaded(key)))
                                    activity.audioCacheService.download(item.getUri(), false, false);
                            }
                            else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item is reset to STOPPED. For example, when playback moves from
                                // item 3 to item 4, item 3 is stopped here and item 4 is marked
                                // further down in the same pass.
                                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is set without the contains check. changed
                        // becomes true on every pass while that item is playing or paused, so the
                        // adapter redraws each time.
                        if ((isCurrentPlaylist) && (isCurrentItem))
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a bound playback service, only the availability flag is updated and
                // statuses stay untouched.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; (i < count) && (!isCancelled()); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        if ((activity.audioCacheService.contains(key)) && (activity.audioCacheService.getItem(key).isAvailable()) && ((!storageAvailable) || (!activity.isCached(key))))
                        {
                            activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The list is redrawn only when the task finished uncancelled and at least one entry
        // changed.
        if ((!isCancelled()) && (changed.booleanValue()))
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
