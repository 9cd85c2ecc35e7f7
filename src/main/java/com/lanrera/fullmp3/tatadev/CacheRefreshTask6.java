/*
 * Sets the cache state of each playlist item from the playback service and the network on a
 * background thread, then refreshes the list on the UI thread if anything changed. The loop in
 * doInBackground marks entries unavailable when offline or no longer cached. When the service is
 * bound, it also starts queued downloads on Wi-Fi and sets the playing, streaming, paused or
 * stopped state of each item. The Boolean result tells onPostExecute whether the adapter must be
 * told to redraw.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and network state.
final class CacheRefreshTask6 extends AsyncTask {
    /**
     * Must be set before execute(); doInBackground reads its playlist, cache service and audio
     * service without a null check on the field itself.
     */
    Audio77169 player;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the list is not redrawn.
        if (this.player.playlist == null || this.player.cacheService == null) {
            changed = false;
        } else {
            boolean networkAvailable = ConnectivityUtils.isNetworkAvailable();
            // Downloads of queued items start only when Wi-Fi is connected; any network is enough
            // to keep cached entries marked available.
            boolean downloadAllowed = ConnectivityUtils.isWifiConnected();
            boolean samePlaylist;
            if (this.player.audioService != null) {
                samePlaylist = this.player.playlist.matches(this.player.audioService.getPlaylist());
                // If the service is playing a different playlist, the empty item is used as the
                // current one, so no item here can match it and every playing or streaming entry
                // gets stopped.
                AudioItem currentItem = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.player.playlist.size();
                changed = false;
                int i = 0;
                // The cancel check on each pass lets cancel() end a long playlist scan early;
                // onPostExecute then skips the redraw.
                while (i < count && !isCancelled()) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.player.cacheService.contains(key)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(key);
                            // An available entry is marked unavailable when there is no network or
                            // the player no longer reports it cached. For example, offline with
                            // isCached true still gives false, because the first operand already
                            // holds.
                            if (cacheItem.isAvailable() && (!networkAvailable || !this.player.isCached(key))) {
                                this.player.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only if it can be downloaded and is
                            // not already on disk, and the download is started with both flags
                            // false.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !this.player.cacheService.isDownloaded(key)) {
                                    this.player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.player.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written from the service on every run, so
                        // changed is true whenever it is playing or paused, even if the stored
                        // state was the same.
                        if (samePlaylist && isCurrent) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                int count = this.player.playlist.size();
                changed = false;
                int i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        // Without a bound audio service, only the availability check runs; play
                        // states are left as they are.
                        if (this.player.cacheService.contains(key) && this.player.cacheService.getItem(key).isAvailable() && (!networkAvailable || !this.player.isCached(key))) {
                            this.player.cacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        }
        // Boxed so the untyped AsyncTask can hand the flag to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task returns here without touching the adapter, even if it found changes.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.player.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
