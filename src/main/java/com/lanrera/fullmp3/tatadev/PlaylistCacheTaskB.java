/*
 * For Audio77086, walks the playlist off the UI thread and returns Boolean true if any cache entry
 * was changed, which makes onPostExecute refresh the list. With an audio service bound it also
 * starts Wi-Fi downloads for queued items, sets stale PLAYING or STREAMING entries to STOPPED and
 * gives the current item a live status; without one it only rechecks availability through
 * isTrackCached. Activity fields are read from the worker thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of each playlist item in line with the playback service.
final class PlaylistCacheTaskB extends AsyncTask {
    /**
     * Must be assigned before execute; doInBackground uses it with no null check.
     */
    Audio77086 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        int i = 0;
        // No playlist or no cache service means nothing to sync: false is returned and the list
        // stays as it is.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            return new Boolean(false);
        }
        boolean changes = false;
        // Network and Wi-Fi state are sampled once, at the start of each run.
        boolean online = ConnectivityUtils.isNetworkAvailable();
        boolean downloadsAllowed = ConnectivityUtils.isWifiConnected();
        if (this.activity.audioService != null) {
            // If the service holds another playlist, isPlayist is false, and that alone decides
            // each check below that also tests isThis.
            boolean isPlayist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem playingItem;
            if (isPlayist) {
                playingItem = this.activity.audioService.getCurrentItem();
            } else {
                playingItem = AudioItem.empty();
            }
            int size = this.activity.playlist.size();
            // Cancellation is checked before each item, so a cancel ends the walk early but keeps
            // earlier changes.
            for (i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    boolean isThis = AudioItem.isSame(item, playingItem);
                    if (this.activity.audioCacheService.contains(itemId)) {
                        CacheItem ci = this.activity.audioCacheService.getItem(itemId);
                        if (ci.isAvailable()) {
                            boolean exists;
                            // Offline, every available entry is marked unavailable because
                            // isTrackCached is not called.
                            if (online) {
                                exists = this.activity.isTrackCached(itemId);
                            } else {
                                exists = false;
                            }
                            if (!exists) {
                                this.activity.audioCacheService.setAvailable(itemId, false);
                                changes = true;
                            }
                        }
                        CacheState state = ci.getState();
                        // Only on Wi-Fi, a QUEUED item that is downloadable and not yet downloaded
                        // gets a download; this alone does not set changes.
                        if (downloadsAllowed && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !this.activity.audioCacheService.isDownloaded(itemId)) {
                                this.activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlayist || !isThis)) {
                            this.activity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                            changes = true;
                        }
                    }
                    // Past this point only the service's current item of the matching playlist
                    // remains.
                    if (!isPlayist || !isThis) {
                        continue;
                    } else if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                            changes = true;
                        } else {
                            this.activity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                            changes = true;
                        }
                    } else if (this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                        changes = true;
                    }
                }
            }
        } else {
            // With no audio service, only availability is rechecked, under the same offline rule.
            int size = this.activity.playlist.size();
            while (i < size) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    if (this.activity.audioCacheService.contains(itemId) && this.activity.audioCacheService.getItem(itemId).isAvailable()) {
                        boolean exists;
                        if (online) {
                            exists = this.activity.isTrackCached(itemId);
                        } else {
                            exists = false;
                        }
                        if (!exists) {
                            this.activity.audioCacheService.setAvailable(itemId, false);
                            changes = true;
                        }
                    }
                }
                i++;
            }
        }
        return new Boolean(changes);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread; the adapter is notified only for a true result of an uncancelled
        // task.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
