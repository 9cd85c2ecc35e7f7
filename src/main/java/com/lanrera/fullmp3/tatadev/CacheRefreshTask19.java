/*
 * Brings the cache service's per-item records in line with connectivity and with what the audio
 * service is doing. doInBackground walks each playlist item once, clearing stale availability,
 * starting Wi-Fi downloads and setting playback states. It returns whether any record changed, and
 * onPostExecute uses that flag to redraw the list.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask19 extends AsyncTask<Object, Object, Object> {

    /**
     * The caller assigns this after construction and before execute(). doInBackground dereferences
     * it with no null check.
     */
    Audio77099 player;

    CacheRefreshTask19() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String currentId;
        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and the list is not redrawn.
        if (this.player.playlist == null || this.player.audioCacheService == null) {
            return new Boolean(false);
        }
        // Connectivity is sampled once, so every item in this pass is judged against the same
        // online and Wi-Fi state.
        boolean online = ConnectivityUtils.isNetworkAvailable();
        boolean wifiConnected = ConnectivityUtils.isWifiConnected();
        boolean changed = false;
        if (this.player.audioService != null) {
            boolean samePlaylist = this.player.playlist.matches(this.player.audioService.getPlaylist());
            // When the service plays another playlist, samePlaylist is false. Every PLAYING or
            // STREAMING entry here is then reset to STOPPED, and none gets a live state below.
            AudioItem current = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.player.playlist.size();
            for (int i = 0; i < count; i++) {
                // Cancellation is checked per item, and records already changed stay changed.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.player.playlist.getItem(i);
                if (item != null) {
                    currentId = item.getUri();
                    boolean same = AudioItem.isSame(item, current);
                    if (this.player.audioCacheService.contains(currentId)) {
                        CacheItem ci = this.player.audioCacheService.getItem(currentId);
                        // Availability is cleared when offline, or when online and the item is not
                        // cached.
                        if (ci.isAvailable() && (!online || !this.player.isCached(currentId))) {
                            this.player.audioCacheService.setAvailable(currentId, false);
                            changed = true;
                        }
                        CacheState state = ci.getState();
                        // Queued items download only on Wi-Fi and only for downloadable items
                        // not yet downloaded.
                        if (wifiConnected && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !this.player.audioCacheService.isDownloaded(currentId)) {
                                this.player.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: the service streams item 2 of this playlist while item 5 is
                            // still marked PLAYING. Item 5 becomes STOPPED here and item 2 becomes
                            // STREAMING below.
                            if (!samePlaylist || !same) {
                                this.player.audioCacheService.setStatus(currentId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs whether or not the cache service already holds the item. A service
                    // that is neither playing nor paused leaves the state as it is.
                    if (samePlaylist && same) {
                        if (this.player.audioService.isPlaying()) {
                            if (this.player.audioService.isStreaming()) {
                                this.player.audioCacheService.setStatus(currentId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.player.audioCacheService.setStatus(currentId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.player.audioService.isPaused()) {
                            this.player.audioCacheService.setStatus(currentId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service, only availability is cleared. No downloads start and no state
            // changes.
            int count = this.player.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.player.playlist.getItem(i);
                if (item != null) {
                    currentId = item.getUri();
                    if (this.player.audioCacheService.contains(currentId)) {
                        CacheItem ci = this.player.audioCacheService.getItem(currentId);
                        if (ci.isAvailable()) {
                            if (!(online && this.player.isCached(currentId))) {
                                this.player.audioCacheService.setAvailable(currentId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object changed) {
        // The adapter is told to redraw only when the pass was not cancelled and at least one
        // record changed.
        if (!isCancelled() && ((Boolean) changed).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
