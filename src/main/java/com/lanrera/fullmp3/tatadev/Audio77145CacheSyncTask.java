/*
 * Background task that brings each playlist item's entry in the audio cache service in line with
 * the network and the player. Entries that fail the network or isCached check become unavailable,
 * queued ones may start downloading on Wi-Fi, and the current item's status follows the player.
 * The Boolean result tells onPostExecute whether the list adapter needs a refresh. The activity
 * field is not set by the constructor and is read on both threads, so it must be assigned before
 * execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio77145CacheSyncTask extends AsyncTask
{

    Audio77145CacheSyncTask()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
    protected final Object doInBackground(Object params[])
    {
        // This stays false unless a setAvailable or setStatus call is made. Without a playlist or
        // cache service nothing is checked and false is returned.
        boolean changed;
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Both network checks are read once per run, so a change during the loop is only seen
            // on the next run.
            boolean connected = ConnectivityUtils.isNetworkAvailable();
            boolean downloadAllowed = ConnectivityUtils.isWifiConnected();
            if (activity.audioService != null)
            {
                // Player state counts only when the player holds a matching playlist. Otherwise
                // currentItem is the empty item, so no entry matches it.
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // isCancelled is checked on each pass so a cancelled task stops early. Null items
                // are skipped.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null)
                        continue;
                    String key = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);
                    if (activity.audioCacheService.contains(key))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        // An available entry is marked unavailable when there is no network, or
                        // when Audio77145.isCached returns false for the key. For example, being
                        // offline flips it even when isCached is true.
                        if (cacheItem.isAvailable() && (!connected || !Audio77145.isCached(activity, key)))
                        {
                            activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued items start downloading only on Wi-Fi, downloadable and not
                        // downloaded yet. Otherwise a PLAYING or STREAMING state on a non-current item
                        // becomes STOPPED.
                        if (downloadAllowed && state == CacheState.QUEUED)
                        {
                            // A download call is made only for downloadable items that are not
                            // downloaded yet, and it does not set changed.
                            if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(key))
                                activity.audioCacheService.download(item.getUri(), false, false);
                        } else
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // For the current item the status follows the player. It becomes STREAMING
                    // while playing a stream, PLAYING while playing otherwise, and PAUSED when
                    // paused. A stopped player leaves it unchanged. This runs even when
                    // contains(key) was false.
                    if (samePlaylist && isCurrent)
                    {
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // Without a player, only availability is reconciled and statuses are left alone.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null)
                        continue;
                    String key = item.getUri();
                    if (activity.audioCacheService.contains(key) && activity.audioCacheService.getItem(key).isAvailable() && (!connected || !Audio77145.isCached(activity, key)))
                    {
                        activity.audioCacheService.setAvailable(key, false);
                        changed = true;
                    }
                }
            }
        } else
        {
            changed = false;
        }
        // The result is boxed because AsyncTask passes it on as an Object.
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean hasChanged = (Boolean)result;
        // Once the task is cancelled the adapter is left alone, even if entries were changed.
        if (isCancelled())
            return;
        if (hasChanged.booleanValue())
        {
            // The refresh happens only when something changed, and a null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * This is assigned outside the constructor and used from both the background and the main
     * thread.
     */
    Audio77145 activity;
}
