/*
 * Brings the cache service's per-track records in line with the activity's playlist on a
 * background thread. With an audio service present it switches caching off where it is not allowed
 * or the track is not in use. It also starts caching queued remote tracks, resets stale playing or
 * streaming states to stopped, and copies the service's play or pause state onto its current
 * track. Without an audio service it only switches caching off. The Boolean result goes to
 * onPostExecute, which refreshes the list adapter on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask14 extends AsyncTask<Void, Void, Boolean> {

    /**
     * Never assigned in this class; it must be set before execute, because doInBackground reads it
     * at once.
     */
    Audio77168 audio;

    // doInBackground returns whether or not changes were made to the cache service.
    // onPostExecute refreshes the list if there are changes in cache status.
    @Override
    protected final Boolean doInBackground(Void... aVoid) {
        // With no playlist or no cache service there is nothing to compare, so the task reports no
        // changes.
        if (audio.playlist == null || audio.cacheService == null) {
            return new Boolean(false);
        }

        // Both permissions are read once per run, so a change during the loop takes effect only on
        // the next run.
        boolean caching = ConnectivityUtils.isCachingAllowed();
        boolean queued = ConnectivityUtils.isQueueAllowed();

        boolean changes = false;

        if (audio.audioService != null) {
            boolean isServicePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());

            // Outside the service's playlist the current item is AudioItem.empty(). The later
            // state checks also require isServicePlaylist, so no track in that case is handled as
            // the current one.
            AudioItem serviceItem = (isServicePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty());

            int count = audio.playlist.size();
            // isCancelled is checked before each track. A cancel stops the loop between tracks,
            // and changes already made to the cache service stay.
            for (int j = 0; j < count && !isCancelled(); j++) {
                AudioItem audioItem = audio.playlist.getItem(j);

                // Null playlist entries are skipped.
                if (audioItem == null) {
                    continue;
                }

                String itemFile = audioItem.getFileName();
                boolean isCurrentItem = audioItem.isSameItem(serviceItem);

                if (audio.cacheService.hasItem(itemFile)) {
                    CacheItem whichItem = audio.cacheService.getItem(itemFile);

                    // Turn off the enabled cache state if caching is not allowed for this track
                    if (whichItem.isCacheEnabled()) {
                        // Example: with caching allowed and the track in use, nothing changes. If
                        // either is false, caching is disabled for that file and changes becomes
                        // true.
                        if (!caching || !Audio77168.isTrackInUse(audio,itemFile)) {
                            audio.cacheService.setCacheEnabled(itemFile, false);
                            changes = true;
                        }
                    }

                    CacheState test = whichItem.getState();
                    // Queued items start caching only if queuing is allowed, the item is cacheable
                    // and its source is not local. requestCaching does not set changes, so this
                    // alone triggers no list refresh.
                    if (queued && test == CacheState.QUEUED) {
                        // Start caching queued items that are not local yet.
                        if (audioItem.isCacheable() &&
                                !audioItem.getSource().isLocal()) {
                            audio.cacheService.requestCaching(audioItem.getFileName(), false, false);
                        }
                    } else if ((test == CacheState.PLAYING || test == CacheState.STREAMING)
                            && !(isServicePlaylist && isCurrentItem)) {
                        // Only the track currently played by the service keeps a playing state.
                        audio.cacheService.setState(itemFile, CacheState.STOPPED);
                        changes = true;
                    }
                }

                // Runs whether or not the cache service already holds this file. Example: a
                // playing, non-streaming service sets PLAYING on its current track. A stopped
                // service leaves the record as is.
                if (isServicePlaylist
                        && isCurrentItem) {
                    // Update cache status map with AudioService's play state
                    if (audio.audioService.isPlaying()) {
                        // Streaming is tested first, so a streaming track gets STREAMING and not
                        // PLAYING.
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setState(itemFile, CacheState.STREAMING);
                            // changes is set on every setState here, even when the stored state
                            // was already the same.
                            changes = true;
                        } else {
                            audio.cacheService.setState(itemFile, CacheState.PLAYING);
                            changes = true;
                        }
                    }
                    else if (audio.audioService.isPaused()) {
                        audio.cacheService.setState(itemFile, CacheState.PAUSED);
                        changes = true;
                    }
                }
            }

        } else {
            // Simplified version (from above) that checks only if caching is turned off.
            int count = audio.playlist.size();
            // Same cancellation-aware loop, limited to turning caching off; cache states are left
            // alone while no audio service is bound.
            for (int j = 0; j < count && !isCancelled(); j++) {
                AudioItem newAudio = audio.playlist.getItem(j);

                if (newAudio == null) {
                    continue;
                }

                String itemFile = newAudio.getFileName();

                if (audio.cacheService.hasItem(itemFile)) {
                    CacheItem whichItem = audio.cacheService.getItem(itemFile);

                    if (whichItem.isCacheEnabled() &&
                            (!caching || !Audio77168.isTrackInUse(audio,itemFile))) {
                        audio.cacheService.setCacheEnabled(itemFile, false);
                        changes = true;
                    }
                }
            }
        }

        return new Boolean(changes);
    }

    @Override
    protected final void onCancelled() {
    }

    // Notify list view adapter that list status has changed.
    @Override
    protected final void onPostExecute(Boolean isDirty) {
        // A cancelled task or a run without changes leaves the list as is. The adapter may still
        // be null if the list was never set up.
        if (!isCancelled() && isDirty) {
            BaseAdapter listAdapter = ((BaseAdapter) audio
                    .getListAdapter());
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
