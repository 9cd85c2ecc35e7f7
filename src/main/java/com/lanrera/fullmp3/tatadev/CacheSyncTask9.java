/*
 * Runs in the background over the activity's playlist, with entries keyed by item URI. It syncs
 * cache availability with the network and each entry's status with the audio service, and returns
 * true if it wrote anything. With the service bound, queued entries may start downloading and
 * stale PLAYING or STREAMING entries become STOPPED. Without the service, only availability is
 * touched. The audio field must be assigned before execute, since there is no constructor.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask {
    Audio77147 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (audio.playlist != null && audio.cacheService != null) {
            // Network and Wi-Fi state are sampled once per run and hold for the whole loop.
            boolean online = ConnectivityUtils.isNetworkAvailable();
            boolean downloadAllowed = ConnectivityUtils.isWifiConnected();
            if (audio.audioService != null) {
                boolean isCurrentPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                // If the service holds a different playlist, currentItem is AudioItem.empty().
                // isCurrentItem then has no effect, because both checks that use it also require
                // isCurrentPlaylist.
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // The loop checks isCancelled before each item; entries updated earlier are not
                // rolled back.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        if (audio.cacheService.contains(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            // Availability survives only when the network is up and audio.isCached
                            // confirms the URI, so with no network every available entry is set
                            // unavailable.
                            if (cacheItem.isAvailable() && !(online && audio.isCached(key))) {
                                audio.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                // A download starts only on Wi-Fi, for a queued, downloadable item
                                // that the cache service does not already report as downloaded; it
                                // does not count as a change.
                                if (item.isDownloadable() && !audio.cacheService.isDownloaded(key)) {
                                    audio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrentItem)) {
                                audio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The player's own item gets STREAMING or PLAYING while playing, or PAUSED
                        // when paused; in any other state nothing is written. Each such write sets
                        // changed without comparing to the old status.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (audio.cacheService.contains(key) && audio.cacheService.getItem(key).isAvailable()
                                && !(online && audio.isCached(key))) {
                            audio.cacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
            // Without a playlist and a cache service the run does no work and reports no change.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // Cancelled or unchanged runs skip the refresh, and a null adapter is tolerated.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
