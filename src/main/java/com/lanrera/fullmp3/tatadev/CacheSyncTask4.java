/*
 * Background task that walks the activity's playlist and brings cache entries in line with network
 * and playback state. It marks entries unavailable, queues downloads on Wi-Fi, and sets play
 * statuses. It returns whether anything changed. On the UI thread it then refreshes the list
 * adapter if a change was made.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask<Object, AudioItem, Object> {
    /**
     * The constructor leaves this null, so the caller must assign activity before execute.
     * Otherwise doInBackground throws NullPointerException.
     */
    Audio77131 activity;

    CacheSyncTask4() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Despite its name, this flag turns true on any availability or status change, not only on
        // deletions.
        boolean deletedFiles = false;
        // Without a playlist or a cache service the task does nothing and returns false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean netConnected = ConnectivityUtils.isNetworkAvailable();
            boolean wifiConnected = ConnectivityUtils.isWifiConnected();
            if (this.activity.audioService != null) {
                boolean playlistContainsCurrent = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                // When the service's playlist does not match, currentItem is AudioItem.empty(), so
                // no playlist entry is treated as current.
                AudioItem currentItem = playlistContainsCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int length = this.activity.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk partway
                // through the playlist.
                for (int i = 0; i < length && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.activity.cacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // An available entry is marked unavailable when the network is down or
                            // when isCached reports false for its key. Example: with netConnected
                            // false, every available entry in the playlist is switched off.
                            if (cacheItem.isAvailable() && (!netConnected || !this.activity.isCached(key))) {
                                this.activity.cacheService.setAvailable(key, false);
                                deletedFiles = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry is downloaded only on Wi-Fi, only if the item is
                            // downloadable, and only if the service has not already downloaded it.
                            if (wifiConnected && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !this.activity.cacheService.isDownloaded(key)) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistContainsCurrent || !isCurrent)) {
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                deletedFiles = true;
                            }
                        }
                        // The current item's status is set from the service even when its key was
                        // not found by contains above. Streaming gives STREAMING, other playing
                        // gives PLAYING, and paused gives PAUSED. Any other state leaves the
                        // status unchanged.
                        if (playlistContainsCurrent && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    deletedFiles = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    deletedFiles = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                deletedFiles = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the availability pass runs and play statuses
                // are left alone.
                int length = this.activity.playlist.size();
                for (int i = 0; i < length && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.cacheService.contains(key) && this.activity.cacheService.getItem(key).isAvailable() && (!netConnected || !this.activity.isCached(key))) {
                            this.activity.cacheService.setAvailable(key, false);
                            deletedFiles = true;
                        }
                    }
                }
            }
        }
        return new Boolean(deletedFiles);
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean updateNeeded = ((Boolean) result).booleanValue();
        // The adapter is notified only when the task was not cancelled and a change was recorded.
        if (!isCancelled() && updateNeeded) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
