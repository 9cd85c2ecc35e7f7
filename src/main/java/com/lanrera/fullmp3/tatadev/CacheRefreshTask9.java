/*
 * Background pass over the activity's playlist that brings cache entries in line with connectivity
 * and with the playback service, then refreshes the list if anything changed. Entries are marked
 * unavailable unless the device is online and the track is cached. Stale playing or streaming
 * states are reset to stopped. The service's current item gets its live state. doInBackground
 * returns a Boolean that onPostExecute reads to decide whether to call notifyDataSetChanged on the
 * adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9
extends AsyncTask<Object, Object, Object> {
    /**
     * Not set by the constructor; it must be assigned before execute, since doInBackground
     * dereferences it straight away.
     */
    Audio77182 activity;

    CacheRefreshTask9() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if(this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Connectivity is read once per pass, so every item in this pass is judged against the
            // same online and Wi-Fi snapshot.
            boolean connected = ConnectivityUtils.isNetworkAvailable();
            boolean wifi = ConnectivityUtils.isWifiConnected();
            if(this.activity.audioService != null) {
                // active is true only when the activity's playlist matches the service's.
                // Otherwise current falls back to AudioItem.empty() rather than null.
                boolean active = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem current = active ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                changed = false;
                // The loop stops early on cancellation; changed keeps whatever was gathered up to
                // that point.
                for(int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, current);
                        if(this.activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // Example: offline, so connected is false, and an available entry is
                            // marked unavailable whether or not it is cached.
                            if(cacheItem.isAvailable() && !(connected && this.activity.isTrackCached(key))) {
                                this.activity.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Because this is an if/else-if, a queued entry on Wi-Fi is never
                            // checked for a stale playing state in the same pass.
                            if(wifi && state == CacheState.QUEUED) {
                                // Queued remote items start downloading once on Wi-Fi
                                if(item.isDownloadable() && !this.activity.audioCacheService.isDownloaded(key)) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!active || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs even when the cache has no entry for the key. It reports
                        // changed on every pass while the current item plays or is paused, even if
                        // the status was already set. If the service is neither playing nor
                        // paused, nothing is written.
                        if(active && isCurrent) {
                            if(this.activity.audioService.isPlaying()) {
                                if(this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no playback service bound, only the availability rule is applied.
                int size = this.activity.playlist.size();
                changed = false;
                for(int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        if(this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isAvailable() && !(connected && this.activity.isTrackCached(key))) {
                            this.activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            if(this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            changed = false;
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The adapter is refreshed only when the task was not cancelled and at least one entry
        // changed.
        if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
