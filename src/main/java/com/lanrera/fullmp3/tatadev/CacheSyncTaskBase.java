/*
 * Brings the cache service's records for each playlist row, keyed by URI, in line with the network
 * and the player on a background thread, and returns whether any record changed. Entries marked
 * available are rechecked with isCached, and queued entries start downloading over wifi. When
 * audioService is set, rows that are no longer current lose PLAYING or STREAMING, while the
 * current row takes the player's state. onPostExecute redraws the list only on a true result.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskBase extends AsyncTask {
    /**
     * Set by the caller before execute. It is read without a null check.
     */
    Audio77070 activity;

    protected final Object doInBackground(Object[] args) {
        // With no playlist or no cache service, nothing is checked and false is returned.
        if ((null == activity.playlist) || (null == activity.cacheService)) {
            return new Boolean(false);
        }
        boolean connected = ConnectivityUtils.isNetworkAvailable();
        boolean wifiConnected = ConnectivityUtils.isWifiConnected();
        boolean changed = false;

        if (null != activity.audioService) {
            // If the player holds a different playlist, no row counts as current, because every
            // use of isCurrent is combined with inCurrentPlaylist.
            boolean inCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem currentItem = inCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int i = 0;
            int count = activity.playlist.size();
            boolean updated = false;

            // A cancelled task stops at the next row. Null rows are skipped without touching the
            // cache.
            while ((i < count) && (!isCancelled())) {
                AudioItem audioItem = activity.playlist.getItem(i);

                if (null == audioItem) {
                    i++;
                    continue;
                }

                String key = audioItem.getUri();
                boolean isCurrent = AudioItem.isSame(audioItem, currentItem);

                if (activity.cacheService.contains(key)) {
                    CacheItem cacheItem = activity.cacheService.getItem(key);

                    // Offline, every available entry is marked unavailable. Online, only the
                    // entries isCached rejects are marked.
                    if (cacheItem.isAvailable()) {
                        boolean playing;

                        if (connected) {
                            playing = activity.isCached(key);
                        } else {
                            playing = false;
                        }

                        if (!playing) {
                            activity.cacheService.setAvailable(key, false);
                            updated = true;
                        }
                    }

                    CacheState state = cacheItem.getState();

                    // Queued items are only downloaded over wifi
                    if ((wifiConnected) && (state == CacheState.QUEUED)) {
                        if ((audioItem.isDownloadable()) && (!activity.cacheService.isDownloaded(key))) {
                            String itemKey = audioItem.getUri();
                            activity.cacheService.download(itemKey, false, false);
                        }
                    } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!inCurrentPlaylist) || (!isCurrent))) {
                        activity.cacheService.setStatus(key, CacheState.STOPPED);
                        updated = true;
                    }
                }

                // For example, the current row becomes STREAMING while streaming, PLAYING during
                // other playback and PAUSED while paused. Any other player state leaves it
                // unchanged.
                if ((inCurrentPlaylist) && (isCurrent)) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(key, CacheState.STREAMING);
                            updated = true;
                        } else {
                            activity.cacheService.setStatus(key, CacheState.PLAYING);
                            updated = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(key, CacheState.PAUSED);
                        updated = true;
                    }
                }


                i++;
            }

            changed = updated;

        } else {
            // With no player service only the availability pass runs, so play states and queued
            // downloads are left alone.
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
                if (!activity.cacheService.contains(key)) {
                    i++;
                    continue;
                }

                CacheItem cacheItem = activity.cacheService.getItem(key);
                if (!cacheItem.isAvailable()) {
                    i++;
                    continue;
                }

                boolean playing;
                if (connected) {
                    playing = activity.isCached(key);
                } else {
                    playing = false;
                }

                if (!playing) {
                    activity.cacheService.setAvailable(key, false);
                    updated = true;
                }

                i++;
            }

            changed = updated;

        }

        // A true result tells onPostExecute to notify the adapter.
        return new Boolean(changed);
    }


    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task never redraws. Otherwise the adapter, if set, is told that its data
        // changed.
        if (isCancelled()) {
        } else if (changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
