/*
 * Brings each entry of Audio77090's playlist in line with connectivity and the playback service,
 * in the background, then refreshes the list on the UI thread if anything changed. doInBackground
 * walks audio.playlist and, through audio.audioCacheService, clears availability, asks for
 * downloads on Wi-Fi, resets old PLAYING or STREAMING marks to STOPPED and marks the service's
 * current item PLAYING, STREAMING or PAUSED. It returns a Boolean that onPostExecute reads to
 * decide whether to call notifyDataSetChanged on the list adapter. The audio field is set by no
 * constructor, so it must be assigned before the task is executed.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio77090CacheRefreshTask extends AsyncTask {
    /**
     * The owning screen; every step reads its playlist, services or adapter through this field.
     */
    Audio77090 audio;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object... params) {
        // Set on any cache write, so the adapter is refreshed only when something changed.
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to reconcile, and the task
        // returns false.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean connected = ConnectivityUtils.isNetworkAvailable();
            boolean wifiConnected = ConnectivityUtils.isWifiConnected();
            // With a playback service, playback states are reconciled too; without one, the else
            // branch applies only the availability rule.
            if (this.audio.audioService != null) {
                boolean playingPlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                // When the service plays a different playlist, entries are compared against
                // AudioItem.empty() instead of the service's current item.
                AudioItem currentItem = playingPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                // Cancellation is checked before each entry, so a cancel stops the walk part way
                // and the changes made so far are still reported.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean itemPlaying = AudioItem.isSame(item, currentItem);
                        if (this.audio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(id);
                            // An available entry is marked unavailable when offline or when
                            // isCached is false for its id.
                            if (cacheItem.isAvailable() && (!connected || !this.audio.isCached(id))) {
                                this.audio.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // On Wi-Fi, a queued entry is sent to download(id, false, false)
                            // only if the item is cacheable and not yet fully stored.
                            if (wifiConnected && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !this.audio.audioCacheService.isDownloaded(id)) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingPlaylist || !itemPlaying)) {
                                // Reached for any entry that is not a queued entry on Wi-Fi: a
                                // PLAYING or STREAMING mark on an entry that is not the service's
                                // current item is reset, which clears marks left by an earlier
                                // track.
                                this.audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs after the reset step, so the current item gets its live status
                        // written every pass; when the service is neither playing nor paused, no
                        // status is written for it.
                        if (playingPlaylist && itemPlaying) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, states are left untouched and only availability is
                // cleared when offline or when isCached is false.
                int count = this.audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.audio.audioCacheService.contains(id) && this.audio.audioCacheService.getItem(id).isAvailable() && (!connected || !this.audio.isCached(id))) {
                            this.audio.audioCacheService.setAvailable(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        // A cancelled task skips the refresh, and onCancelled is empty, so a cancel discards the
        // result.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }
}
