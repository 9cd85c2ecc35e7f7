/*
 * Runs in the background to bring the cache service's per-track flags in line with connectivity
 * and the audio service's playback, then refreshes the list if anything changed. doInBackground
 * walks player.playlist and clears the downloading flag of an item when the device is offline or
 * when Audio77122.access$3300 returns false for its id. When the audio service is bound, it also
 * marks the current track PLAYING, STREAMING or PAUSED, resets stale PLAYING/STREAMING marks to
 * STOPPED, and on Wi-Fi enqueues QUEUED cacheable items that are not streams. onPostExecute uses
 * the Boolean result to decide whether to call notifyDataSetChanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122, AudioItem, CacheState, AudioCacheService, 
//            ConnectivityUtils, CacheItem

final class CacheRefreshTask2 extends AsyncTask
{

    protected final Object doInBackground(Object aobj[])
    {
        // Set on each state change, so the adapter is only refreshed when at least one flag was
        // written.
        boolean needToRefresh = false;
        if (player.playlist != null && player.audioCacheService != null)
        {
            // Connectivity is read once per run, so every item is judged against the same result.
            boolean isNetworkAvailable = ConnectivityUtils.isConnected();
            boolean isWifiAvailable = ConnectivityUtils.isWifiConnected();
            if (player.audioService != null)
            {
                // If the service is playing another playlist, items are compared with
                // AudioItem.empty(). The current-track branch below also requires
                // isPlayingPlaylist.
                boolean isPlayingPlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
                AudioItem item = isPlayingPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int i = 0;
                int size = player.playlist.size();
                // isCancelled is checked before each item, so a cancelled task stops part way
                // through the list.
                while (i < size && !isCancelled()) 
                {
                    AudioItem item1 = player.playlist.getItem(i);
                    if (item1 != null)
                    {
                        String itemId = item1.getId();
                        boolean isEqualToCurrentTrack = item1.isSameAs(item);
                        if (player.audioCacheService.contains(itemId))
                        {
                            CacheItem cacheItem = player.audioCacheService.getItem(itemId);
                            // A downloading flag is kept only while the network is up and
                            // Audio77122.access$3300 returns true for this id. Otherwise it is
                            // cleared.
                            if (cacheItem.isDownloading() && (!isNetworkAvailable || !Audio77122.access$3300(player, itemId)))
                            {
                                player.audioCacheService.setDownloading(itemId, false);
                                needToRefresh = true;
                            }
                            CacheState itemState = cacheItem.getState();
                            // Unless the device is on Wi-Fi and the item is QUEUED, a PLAYING or
                            // STREAMING mark is reset to STOPPED for any item that is not the
                            // service's current track in this playlist.
                            if (!isWifiAvailable || itemState != CacheState.QUEUED)
                            {
                                if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!isPlayingPlaylist || !isEqualToCurrentTrack))
                                {
                                    player.audioCacheService.setState(itemId, CacheState.STOPPED);
                                    needToRefresh = true;
                                }
                            } else
                            if (item1.isCacheable() && !item1.getType().isStream())
                            {
                                // Only this case sends an item back to the queue. It does not set
                                // needToRefresh.
                                player.audioCacheService.enqueue(item1.getId(), false, false);
                            }
                        }
                        // The current track's state follows the service: streaming gives
                        // STREAMING, other playback gives PLAYING, and paused gives PAUSED. When
                        // the service is neither playing nor paused, nothing is written. This runs
                        // whether or not the cache contains the item.
                        if (isPlayingPlaylist && isEqualToCurrentTrack)
                            if (player.audioService.isPlaying())
                            {
                                if (player.audioService.isStreaming())
                                {
                                    player.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    needToRefresh = true;
                                } else
                                {
                                    player.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    needToRefresh = true;
                                }
                            } else
                            if (player.audioService.isPaused())
                            {
                                player.audioCacheService.setState(itemId, CacheState.PAUSED);
                                needToRefresh = true;
                            }
                    }
                    i++;
                }
            } else
            {
                // Without the audio service, only the downloading flags are checked, using the
                // same network and access$3300 rule as above.
                int j = 0;
                int size = player.playlist.size();
                for (int i = j; i < size && !isCancelled(); i++)
                {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null)
                    {
                        String itemId = item.getId();
                        if (player.audioCacheService.contains(itemId) && player.audioCacheService.getItem(itemId).isDownloading() && (!isNetworkAvailable || !Audio77122.access$3300(player, itemId)))
                        {
                            player.audioCacheService.setDownloading(itemId, false);
                            needToRefresh = true;
                        }
                    }
                }

            }
        } else
        if (player.playlist != null)
        {
            AudioCacheService audiocacheservice = player.audioCacheService;
        }
        return Boolean.valueOf(needToRefresh);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task, or a run that changed nothing, leaves the list untouched.
        if (!isCancelled() && boolean1.booleanValue())
        {
            // The adapter is cast to BaseAdapter. A null adapter skips the refresh.
            BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be assigned before execute(). The no-argument constructor leaves it null, and
     * doInBackground reads it at once.
     */
    Audio77122 player;

    CacheRefreshTask2()
    {
    }
}
