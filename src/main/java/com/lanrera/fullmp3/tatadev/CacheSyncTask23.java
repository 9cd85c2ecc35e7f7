/*
 * Runs in the background and matches each playlist entry's cache record against network state and,
 * when bound, the player service. doInBackground returns whether any record changed. onPostExecute
 * then redraws the list only in that case. The activity field is dereferenced at every step, so it
 * must be set before the task runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask23 extends AsyncTask {

    Audio77141 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean needsRefresh = false;

        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService audiocacheservice = activity.audioCacheService;
            }
            return new Boolean(needsRefresh);
        }

        boolean isNetworkConnected = ConnectivityUtils.isNetworkConnected();
        boolean isDownloadAllowed = ConnectivityUtils.isDownloadAllowed();
        String songId;
        CacheItem cacheitem;
        CacheState state;

        if (activity.audioService != null) {
            // Player service is bound: sync the playback states as well
            boolean isCurrentlyPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            // When the player holds a different playlist, isCurrentlyPlaying is false, so the
            // current-song branches below are skipped whatever matches() returns for the empty
            // item.
            AudioItem currentAudioItem = isCurrentlyPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

            int size = activity.playlist.size();
            // isCancelled is checked on every pass, so a cancelled task stops mid-list and
            // onPostExecute ignores its result.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem audioitem = activity.playlist.get(i);
                if (audioitem == null) continue;

                songId = audioitem.getId();
                boolean isCurrentSong = audioitem.matches(currentAudioItem);

                if (activity.audioCacheService.contains(songId)) {
                    cacheitem = activity.audioCacheService.getItem(songId);
                    // Example: a downloaded item with the network down is marked unavailable; with
                    // the network up it stays available only while isSongActive is true.
                    if (cacheitem.isDownloaded()
                            && !(isNetworkConnected && Audio77141.isSongActive(activity, songId))) {
                        activity.audioCacheService.setAvailable(songId, false);
                        needsRefresh = true;
                    }

                    state = cacheitem.getState();
                    // A QUEUED record is downloaded only when downloads are allowed, the item can
                    // stream and its source is unavailable. A download does not set needsRefresh.
                    // Otherwise a PLAYING or STREAMING record that is not the playing playlist's
                    // current song drops to STOPPED.
                    if (isDownloadAllowed && state == CacheState.QUEUED
                            && audioitem.isStreamable() && !audioitem.getSource().isAvailable()) {
                        activity.audioCacheService.download(audioitem.getId(), false, false);
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                            && (!isCurrentlyPlaying || !isCurrentSong)) {
                        activity.audioCacheService.setStatus(songId, CacheState.STOPPED);
                        needsRefresh = true;
                    }
                }

                // This runs whether or not the cache holds the song, and after the reset above.
                // The current song therefore ends with STREAMING or PLAYING while playing, PAUSED
                // while paused, and is left untouched otherwise.
                if (isCurrentlyPlaying && isCurrentSong) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(songId, CacheState.STREAMING);
                        } else {
                            activity.audioCacheService.setStatus(songId, CacheState.PLAYING);
                        }
                        needsRefresh = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(songId, CacheState.PAUSED);
                        needsRefresh = true;
                    }
                }
            }
        } else {
            // Player service not bound: only check the cached items
            int size = activity.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem audioitem = activity.playlist.get(i);
                if (audioitem == null) continue;

                songId = audioitem.getId();
                if (activity.audioCacheService.contains(songId)) {
                    cacheitem = activity.audioCacheService.getItem(songId);
                    // Same availability rule as the bound branch; playback states are not touched
                    // because there is no player to compare against.
                    if (cacheitem.isDownloaded()
                            && !(isNetworkConnected && Audio77141.isSongActive(activity, songId))) {
                        activity.audioCacheService.setAvailable(songId, false);
                        needsRefresh = true;
                    }
                }
            }
        }
        return new Boolean(needsRefresh);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsRefresh = (Boolean)result;
        // Skipped after cancellation and when nothing changed, so the list is not redrawn
        // needlessly.
        if (!isCancelled() && needsRefresh) {
            BaseAdapter listadapter = (BaseAdapter)activity.getListAdapter();
            if (listadapter != null) {
                listadapter.notifyDataSetChanged();
            }
        }
    }
}
