/*
 * Reconciles the cache service's per-track records with the owner's playlist, network state and
 * playback, then refreshes the list if anything changed. The caller must assign the audio field
 * before execute, because doInBackground dereferences it and nothing here sets it. doInBackground
 * walks the playlist on a worker thread and returns whether any record was altered. onPostExecute
 * runs on the UI thread and redraws only for an uncancelled run that reported a change.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheStateTask extends AsyncTask {
    Audio77129 audio;

    CacheStateTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean online = ConnectivityUtils.isNetworkAvailable();
            boolean canDownload = ConnectivityUtils.isWifiConnected();
            if (this.audio.audioService != null) {
                // Items count as current only while the service holds this same playlist.
                // Otherwise currentItem is AudioItem.empty(), and every current-item test below
                // also requires isCurrentPlaylist.
                boolean isCurrentPlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.audio.playlist.size();
                changed = false;
                // Cancellation ends the loop early, and onPostExecute then discards the partial
                // result.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        boolean isCurrentItem = AudioItem.isSame(audioItem, currentItem);
                        if (this.audio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
                            // Availability is cleared when offline or when isCached rejects the
                            // URL. For example, with no network an available track is marked
                            // unavailable and changed becomes true.
                            if (cacheItem.isAvailable() && !(online && this.audio.isCached(url))) {
                                this.audio.audioCacheService.setAvailable(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued track is downloaded only while isWifiConnected reported
                            // true, and only if it is downloadable and not yet downloaded;
                            // starting a download does not set changed.
                            if (canDownload && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !this.audio.audioCacheService.isDownloaded(url)) {
                                    this.audio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A track still recorded as playing or streaming that is not the
                                // service's current item is reset to stopped.
                                this.audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is rewritten from the service on every pass, so
                        // changed is true whenever it is playing or paused, even if the state was
                        // already the same.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the availability check runs, and play states
                // are left as they are.
                int size = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        if (this.audio.audioCacheService.contains(url) && this.audio.audioCacheService.getItem(url).isAvailable()
                                && !(online && this.audio.isCached(url))) {
                            this.audio.audioCacheService.setAvailable(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The cast below requires the list adapter to be a BaseAdapter.
        if (!isCancelled() && changed) {
            ListAdapter listAdapter = this.audio.getListAdapter();
            if (listAdapter != null) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
        }
    }
}
