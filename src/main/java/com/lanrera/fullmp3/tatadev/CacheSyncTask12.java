/*
 * Reconciles the cache service's entries with the activity's playlist off the UI thread, then
 * refreshes the list if anything changed. doInBackground visits each non-null playlist item whose
 * URI key the cache service contains and may clear its available flag. When a playback service is
 * bound, it also starts downloads for queued items on Wi-Fi, stops entries left PLAYING or
 * STREAMING that are not the current track, and stamps the current track's state. owner must be
 * assigned before execute, since the constructor leaves it null.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask12 extends AsyncTask {
    /**
     * Set by the caller after construction; doInBackground dereferences it without a check.
     */
    Audio77158 owner;

    CacheSyncTask12() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and the adapter is not refreshed.
        if (owner.playlist == null || owner.audioCacheService == null) {
            return new Boolean(changed);
        }
        // Connectivity is sampled once before the loop, so a change during the walk is only seen
        // on the next run.
        boolean networkConnected = ConnectivityUtils.isNetworkAvailable();
        boolean wifiConnected = ConnectivityUtils.isWifiConnected();
        if (owner.audioService != null) {
            // An item counts as current only when the activity's playlist matches the service's;
            // otherwise every item is compared against AudioItem.empty().
            boolean playlistOnService = owner.playlist.matches(owner.audioService.getPlaylist());
            AudioItem currentlyPlaying = playlistOnService ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = owner.playlist.size();
            int i = 0;
            while (i < count) {
                // Checked once per item. On cancel the partial flag is returned, but AsyncTask
                // then calls onCancelled instead of onPostExecute, so no refresh follows.
                if (isCancelled()) {
                    return new Boolean(changed);
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentlyPlaying);
                    if (owner.audioCacheService.contains(key)) {
                        // getItem is reached only after contains succeeds for the same key.
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        // A cached item keeps its flag only while the network is up and
                        // isCached returns true for its key. Otherwise the flag is cleared.
                        if (cacheItem.isAvailable()) {
                            boolean keepCache = false;
                            if (networkConnected && owner.isCached(key)) {
                                keepCache = true;
                            }
                            if (!keepCache) {
                                owner.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Example: on Wi-Fi, a QUEUED entry whose item is downloadable and not yet
                        // downloaded starts a download; this branch never sets changed.
                        if (wifiConnected && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !owner.audioCacheService.isDownloaded(key)) {
                                owner.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistOnService || !isCurrent)) {
                            // Reached whenever the Wi-Fi-and-QUEUED test fails. A PLAYING or
                            // STREAMING entry becomes STOPPED unless it is the current item of the
                            // service's playlist.
                            owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs even for items the cache does not contain. While the service is playing
                    // or paused, changed is set on every pass, so the adapter is refreshed each
                    // run; in any other state the status is left as is.
                    if (playlistOnService && isCurrent) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without a playback service, only the available flags are reconciled; statuses and
            // downloads are untouched.
            int count = owner.playlist.size();
            int i = 0;
            while (i < count) {
                if (isCancelled()) {
                    return new Boolean(changed);
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    if (owner.audioCacheService.contains(key)) {
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        if (cacheItem.isAvailable()) {
                            boolean keepCache = false;
                            if (networkConnected && owner.isCached(key)) {
                                keepCache = true;
                            }
                            if (!keepCache) {
                                owner.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                        }
                    }
                }
                i++;
            }
        }
        return new Boolean(changed);
    }

    /**
     * Nothing to undo on cancel; the loop stops at its next check.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasChanged = (Boolean) result;
        // The result is always the Boolean from doInBackground. The list adapter must be a
        // BaseAdapter or null.
        if (!isCancelled() && hasChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
