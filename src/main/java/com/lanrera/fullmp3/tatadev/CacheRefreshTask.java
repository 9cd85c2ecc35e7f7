/*
 * Reconciles the cache entries of the activity's playlist with connectivity and the player service
 * on a background thread, then refreshes the list if anything changed. doInBackground walks the
 * playlist, marks entries unavailable when the device is offline or the key is not cache-active,
 * re-queues QUEUED remote items whose cache file is incomplete, drops stale PLAYING or STREAMING
 * entries to STOPPED, and stamps the current item with the service's state. The Boolean it returns
 * reaches onPostExecute on the UI thread, which calls notifyDataSetChanged only if the task was
 * not cancelled and the flag is true.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before the task runs; every step dereferences it without a null check.
     */
    Audio77116 activity;

    // Brings the cache entries of the playlist in line with connectivity and the player's state
    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean online = ConnectivityUtils.isOnline();
            boolean downloadAllowed = ConnectivityUtils.canDownload();
            if (this.activity.service != null) {
                // The current item only counts when the service plays this same playlist;
                // otherwise current becomes the empty item, so no entry matches it.
                boolean isPlayingList = this.activity.playlist.matches(this.activity.service.getPlaylist());
                AudioItem current = isPlayingList ? this.activity.service.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // isCancelled() is checked on each pass so a cancel ends the walk early.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.get(i);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrent = item.isSame(current);
                        if (this.activity.cacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.cacheService.get(key);
                            // An entry is turned unavailable when offline or when its key is not
                            // cache-active; entries already unavailable are skipped, so changed is
                            // set only for real transitions.
                            if (cacheItem.isAvailable() && !(online && Audio77116.isCacheActive(this.activity, key))) {
                                this.activity.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Re-queuing does not set changed, so on its own it causes no list
                            // refresh.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isRemote() && !item.getCacheFile().isComplete()) {
                                    this.activity.cacheService.queue(item.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlayingList || !isCurrent)) {
                                this.activity.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the key had no cache entry, and it sets changed on
                        // every run while playing or paused, so the list refreshes each time for
                        // the current item.
                        if (isPlayingList && isCurrent) {
                            if (this.activity.service.isPlaying()) {
                                if (this.activity.service.isStreaming()) {
                                    this.activity.cacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.service.isPaused()) {
                                this.activity.cacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service only availability is reconciled; no states change.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.get(i);
                    if (item != null) {
                        String key = item.getKey();
                        if (this.activity.cacheService.contains(key) && this.activity.cacheService.get(key).isAvailable()
                                && !(online && Audio77116.isCacheActive(this.activity, key))) {
                            this.activity.cacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // Boxed so the flag can travel through AsyncTask's Object-typed result.
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled run or an unchanged cache leaves the adapter alone.
        if (!isCancelled() && result) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
