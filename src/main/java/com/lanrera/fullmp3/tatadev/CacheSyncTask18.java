/*
 * Brings the cache service's per-item records in line with the activity's playlist on a background
 * thread, then redraws the list if any record changed. Rows are looked up by URI, available
 * entries are rechecked, and queued entries are downloaded over wifi. When a player service is
 * bound, stale playing states are stopped and the current row mirrors the player. doInBackground
 * reads and writes activity fields directly, and onPostExecute acts on its boolean result.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask18 extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground dereferences it without a null check.
     */
    Audio77071 activity;

    protected final Object doInBackground(Object[] args) {
        // Without a playlist or a cache service the result is false, and the list is not redrawn.
        if ((activity.playlist == null) || (activity.audioCacheService == null)) {
            return new Boolean(false);
        }

        // Connectivity is sampled once, so every row in one run sees the same network state.
        boolean connected = ConnectivityUtils.isNetworkAvailable();
        boolean wifiConnected = ConnectivityUtils.isWifiConnected();
        boolean changed = false;

        if (activity.audioService != null) {
            boolean inCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            // When the activity's playlist is not the one the player holds, AudioItem.empty() is
            // used as the current item. isCurrent only matters together with inCurrentPlaylist.
            AudioItem currentItem = inCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int i = 0;
            int count = activity.playlist.size();
            boolean updated = false;

            // isCancelled is checked before each row, so a cancelled run stops early. Null rows
            // are skipped.
            while ((i < count) && (!isCancelled())) {
                AudioItem audioItem = activity.playlist.getItem(i);
                if (null == audioItem) {
                    i++;
                    continue;
                }
                String key = audioItem.getUri();
                boolean isCurrent = AudioItem.isSame(audioItem, currentItem);

                if (activity.audioCacheService.contains(key)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(key);
                    boolean playing;
                    // An available entry stays available only if the network is up and
                    // isCachedFile confirms the key. Otherwise it is marked unavailable.
                    if (cacheItem.isAvailable()) {
                        if (connected) {
                            playing = activity.isCachedFile(key);
                        } else {
                            playing = false;
                        }

                        if (!playing) {
                            activity.audioCacheService.setAvailable(key, false);
                            updated = true;
                        }
                    }

                    CacheState state = cacheItem.getState();
                    // Queued items are only downloaded over wifi
                    if ((wifiConnected) && (state == CacheState.QUEUED)) {
                        if ((audioItem.isDownloadable()) && (!activity.audioCacheService.isDownloaded(key))) {
                            String itemKey = audioItem.getUri();
                            activity.audioCacheService.download(itemKey, false, false);
                        }
                    } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!inCurrentPlaylist) || (!isCurrent))) {
                        activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                        updated = true;
                    }
                }

                // The current row copies the player: streaming gives STREAMING, other playback
                // gives PLAYING and pause gives PAUSED. Any other player state leaves the row as
                // it was.
                if ((inCurrentPlaylist) && (isCurrent)) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                            updated = true;
                        } else {
                            activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                            updated = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        updated = true;
                    }
                }

                i++;
            }

            changed = updated;

        } else {
            // With no player service only the availability recheck runs. Play states are not
            // touched and no downloads start.
            int i = 0;
            int count = activity.playlist.size();
            boolean updated = false;

            while ((i < count) && (!isCancelled())) {
                AudioItem audioItem = activity.playlist.getItem(i);
                if (null == audioItem) {
                    i++;
                    continue;
                }
                String key = audioItem.getUri();
                if (!activity.audioCacheService.contains(key)) {
                    i++;
                    continue;
                }
                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                if (!cacheItem.isAvailable()) {
                    i++;
                    continue;
                }
                boolean playing;
                if (connected) {

                    playing = activity.isCachedFile(key);
                }
                else {
                    playing = false;
                }
                if (!playing) {
                    activity.audioCacheService.setAvailable(key, false);
                    updated = true;
                }
                i++;
            }

            changed = updated;

        }


        return new Boolean(changed);


    }


    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread. The adapter is notified only when a run that was not cancelled
     * changed something.
     */
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        if (isCancelled()) {
        } else if (changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
