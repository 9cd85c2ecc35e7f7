/*
 * Background pass that reconciles each playlist item's cache entry with connectivity and with the
 * playback service. It returns true when it changed an availability or play state, and
 * onPostExecute then calls notifyDataSetChanged on the list adapter on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class Audio77151CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
    /**
     * Must be assigned before execute(): there is no constructor, and doInBackground dereferences
     * it without a check.
     */
    Audio77151 player;

    @Override
    protected void onPostExecute(Boolean refreshList) {
        // The result is never null, because doInBackground always returns a Boolean; a cancelled
        // task skips the refresh.
        if (!isCancelled() && refreshList.booleanValue()) {
            ListAdapter adapter = this.player.getListAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    // Brings the cache states of the playlist items in line with the cache and the playback state.
    @Override
    protected Boolean doInBackground(Object... params) {
        boolean refreshList = false;
        // Without a playlist or a cache service, nothing is touched and false is returned.
        if (!(this.player.playlist == null || this.player.cacheService == null)) {
            // Connectivity is read once for the whole pass, not per item.
            boolean isConnected = ConnectivityUtils.isNetworkAvailable();
            boolean isWifi = ConnectivityUtils.isWifiConnected();
            if (this.player.audioService != null) {
                // isLinked means the service holds a playlist matching this one; otherwise items
                // are compared against AudioItem.empty() instead of the service's current item.
                boolean isLinked = this.player.playlist.matches(this.player.audioService.getPlaylist());
                AudioItem current = isLinked ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.player.playlist.size();
                // A cancel stops the loop between items; changes already made stay in place.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isPlaying = AudioItem.isSame(item, current);
                        if (this.player.cacheService.contains(key)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(key);
                            // An available entry stays available only if the device is online and
                            // isFileCached reports the key; offline, every available entry is
                            // marked unavailable.
                            if (cacheItem.isAvailable()) {
                                boolean isLoading = false;
                                if (isConnected) {
                                    isLoading = this.player.isFileCached(key);
                                }
                                if (!isLoading) {
                                    this.player.cacheService.setAvailable(key, false);
                                    refreshList = true;
                                }
                            }
                            CacheState status = cacheItem.getState();
                            // On Wi-Fi, a QUEUED entry starts a download if the item is
                            // downloadable and not yet downloaded; this alone does not set
                            // refreshList.
                            if (isWifi && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !this.player.cacheService.isDownloaded(key)) {
                                    this.player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isLinked || !isPlaying)) {
                                this.player.cacheService.setStatus(key, CacheState.STOPPED);
                                refreshList = true;
                            }
                        }
                        // The current item's state is written even when it had no cache entry
                        // above. Streaming wins over PLAYING, paused gives PAUSED, and any other
                        // service state leaves it unchanged.
                        if (isLinked && isPlaying) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(key, CacheState.STREAMING);
                                    refreshList = true;
                                } else {
                                    this.player.cacheService.setStatus(key, CacheState.PLAYING);
                                    refreshList = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(key, CacheState.PAUSED);
                                refreshList = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only the availability check runs; play states are left
                // as they are.
                int size = this.player.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.player.cacheService.contains(key) && this.player.cacheService.getItem(key).isAvailable()) {
                            boolean isLoading = false;
                            if (isConnected) {
                                isLoading = this.player.isFileCached(key);
                            }
                            if (!isLoading) {
                                this.player.cacheService.setAvailable(key, false);
                                refreshList = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(refreshList);
    }
}
