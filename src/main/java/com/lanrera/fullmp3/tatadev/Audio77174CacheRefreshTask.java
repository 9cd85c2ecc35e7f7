/*
 * Background pass for an Audio77174 screen that reconciles the cache service with its playlist,
 * keying entries by each item's URI. For each item it withdraws availability when offline or not
 * cached, and starts Wi-Fi downloads for queued items not yet downloaded. It stops PLAYING or
 * STREAMING entries that are not the player's current item and records the current item's live
 * status.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio77174CacheRefreshTask extends AsyncTask {
    /**
     * Assign before execute(); doInBackground reads it with no null check.
     */
    Audio77174 audio;

    @Override
    protected final Object doInBackground(Object[] urls) {
        // Set on any availability or status change; starting a download leaves it alone.
        boolean changed = false;

        // With no playlist or no cache service, the pass does nothing and reports false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean streamingEnabled = ConnectivityUtils.isNetworkAvailable();
            boolean downloadEnabled = ConnectivityUtils.isWifiConnected();
            if (audio.audioService != null) {
                // If the service's playlist does not match, current becomes the empty item and
                // every PLAYING or STREAMING entry is stopped.
                boolean inCurrentPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem current = inCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                // isCancelled is polled before each item; work done before the cancel is kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean streamMatchesCurrent = AudioItem.isSame(item, current);
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(id);
                            // Vérifier si un fichier mis en cache est encore utilisé.
                            if (cacheItem.isAvailable() && (!streamingEnabled || !audio.isCached(id))) {
                                // Example: with no network, each cached entry still marked
                                // available is set unavailable, whatever isCached says.
                                audio.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                            // Vérifier s'il est possible de télécharger un fichier.
                            CacheState state = cacheItem.getState();
                            if (downloadEnabled && state == CacheState.QUEUED) {
                                // Queued items that the cache service already reports as
                                // downloaded are skipped.
                                if (item.isDownloadable() && !audio.audioCacheService.isDownloaded(id)) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inCurrentPlaylist || !streamMatchesCurrent)) {
                                // Vérifier s'il y a un flux audio actif mais non utilisé.
                                audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Applied after the stop check, so the current item ends the pass with the
                        // player's real status. A player that is neither playing nor paused leaves
                        // the status unchanged. This also runs for ids with no cache entry.
                        if (inCurrentPlaylist && streamMatchesCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only availability is reconciled.
                int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(id);
                            if (cacheItem.isAvailable() && (!streamingEnabled || !audio.isCached(id))) {
                                audio.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object data) {
        // The cast matches the boxed boolean from doInBackground; the list refreshes only when
        // something changed.
        Boolean changed = (Boolean) data;
        if (!isCancelled() && changed) {
            // getListAdapter must return a BaseAdapter subclass for this cast to succeed.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
