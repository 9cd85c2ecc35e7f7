/*
 * Walks the host's playlist on a background thread and reconciles each track's cache-service entry
 * with network state and the playback service. doInBackground mutates the cache service directly,
 * reads host fields shared with the UI thread, and returns a Boolean dirty flag. onPostExecute
 * reads that flag on the main thread and refreshes the list adapter. Without a playback service
 * only availability is corrected. With one, the task also starts downloads of queued tracks on
 * Wi-Fi and rewrites playing, streaming, stopped and paused states.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background cache-state sync worker; does nothing without a playlist or cache service.
 */
final class CacheSyncTask2 extends AsyncTask {
    
    /**
     * No constructor sets this, so the creator must assign it before execute(); otherwise the
     * first host access in doInBackground throws NullPointerException.
     */
    Audio77126 host;
    
    @Override
    final protected Object doInBackground(Object[] ignored) {
        Boolean result = Boolean.valueOf(false);
        
        // The early false result means onPostExecute skips the adapter refresh.
        if (this.host.playlist == null || this.host.audioCacheService == null) {
            return result;
        }
        
        boolean connected = ConnectivityUtils.isNetworkAvailable();
        boolean wifiOnly = ConnectivityUtils.isWifiConnected();
        boolean dirty = false;
        
        if (host.audioService != null) {
            // When another playlist is playing, tracks are compared against AudioItem.empty()
            // rather than that playlist's item, and the later state updates also require
            // playingThisPlaylist, so no track here is marked playing or paused.
            boolean playingThisPlaylist = this.host.playlist.matches(this.host.audioService.getPlaylist());
            AudioItem currentItem = playingThisPlaylist ? this.host.audioService.getCurrentItem() : AudioItem.empty();
            
            int count = this.host.playlist.size();
            
            // The loop stops as soon as the task is cancelled; AsyncTask then calls onCancelled
            // instead of onPostExecute, so no refresh follows for entries already changed.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.host.playlist.getItem(i);
                
                if (item != null) {
                    String recordingId = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);

                    if (this.host.audioCacheService.contains(recordingId)) {
                        CacheItem cache = this.host.audioCacheService.getItem(recordingId);

                        if (cache.isAvailable()) {
                            // An available entry stays available only while the network is up and
                            // the host reports the track cached. For example, offline, connected
                            // is false, so every available entry is marked unavailable and dirty
                            // becomes true.
                            boolean inUse = connected && Audio77126.isCached(host, recordingId);
                            if (!inUse) {
                                this.host.audioCacheService.setAvailable(recordingId, false);
                                dirty = true;
                            }
                        }

                        CacheState state = cache.getState();
                        // On Wi-Fi, a QUEUED entry starts a download if the item is downloadable
                        // and not yet downloaded; this alone does not set dirty.
                        if (wifiOnly && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !this.host.audioCacheService.isDownloaded(recordingId)) {
                                this.host.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry is reset to STOPPED unless it is the
                            // current item of the playlist being played.
                            if (!playingThisPlaylist || !isCurrent) {
                                this.host.audioCacheService.setStatus(recordingId, CacheState.STOPPED);
                                dirty = true;
                            }
                        }
                    }

                    // This runs for the current track even when contains returned false. Streaming
                    // takes precedence over plain playing, and a service that is neither playing
                    // nor paused leaves the state untouched.
                    if (playingThisPlaylist && isCurrent) {
                        if (this.host.audioService.isPlaying()) {
                            if (this.host.audioService.isStreaming()) {
                                this.host.audioCacheService.setStatus(recordingId, CacheState.STREAMING);
                                dirty = true;
                            } else {
                                this.host.audioCacheService.setStatus(recordingId, CacheState.PLAYING);
                                dirty = true;
                            }
                        } else if (this.host.audioService.isPaused()) {
                            this.host.audioCacheService.setStatus(recordingId, CacheState.PAUSED);
                            dirty = true;
                        }
                    }
                }
            }
        } else {
            // With no playback service, only the availability check runs and entry states are left
            // as they are.
            int count = this.host.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.host.playlist.getItem(i);
                
                if (item != null) {
                    String recordingId = item.getUri();
                    if (this.host.audioCacheService.contains(recordingId)) {
                        CacheItem cache = this.host.audioCacheService.getItem(recordingId);
                        
                        if (cache.isAvailable()) {
                            boolean inUse = connected && Audio77126.isCached(host, recordingId);
                            if (!inUse) {
                                this.host.audioCacheService.setAvailable(recordingId, false);
                                dirty = true;
                            }
                        }
                    }
                }
            }
        }
        
        // The result is boxed because the raw AsyncTask hands it to onPostExecute as an Object.
        return new Boolean(dirty);
    }
    
    @Override
    final protected void onCancelled() {
    }
    
    @Override
    final protected void onPostExecute(Object param) {
        Boolean dirtyBox = (Boolean) param;
        
        // The adapter is refreshed only for a task that was not cancelled and changed at least one
        // entry.
        if (!isCancelled() && dirtyBox) {
            BaseAdapter currentAdapter = (BaseAdapter) this.host.getListAdapter();
            if (currentAdapter != null) {
                currentAdapter.notifyDataSetChanged();
            }
        }
    }
}
