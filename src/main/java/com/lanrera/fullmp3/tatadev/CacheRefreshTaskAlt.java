/*
 * Performs the same cache reconciliation pass as the Audio77176 version, but for Audio77177's
 * playlist. On the worker thread, each entry's cache record is compared with the current network
 * state. Unusable entries lose availability, queued entries may start downloading, and stale
 * PLAYING or STREAMING marks are reset to STOPPED. While a service is bound, the active track's
 * status is then set from the service. The Boolean result tells onPostExecute whether the list
 * needs redrawing.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
    /**
     * This must be set before execute(); both doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Audio77177 activity;

    @Override
    protected final Object doInBackground(final Object[] args) {

        boolean anyChanges = false;

        // Without a playlist or a cache service there is nothing to reconcile, and the pass
        // reports no changes.
        if (activity.playlist == null || activity.audioCacheService == null) {

            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            anyChanges = false;

        } else {

            // Connectivity is sampled once, so all entries in one pass see the same values even if
            // the network changes partway through.
            final boolean connectionOk = ConnectivityUtils.isNetworkAvailable();
            final boolean downloadOk = ConnectivityUtils.isWifiConnected();

            if (activity.audioService != null) {

                // If the service is playing a different playlist, playing becomes
                // AudioItem.empty(), thisTrackActive is false for every entry, and no entry gets a
                // live status.
                final boolean isPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                final AudioItem playing = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

                final int playlistItemCount = activity.playlist.size();

                // The loop stops early once the task is cancelled, leaving the entries not yet
                // visited unchanged.
                for (int i = 0; (i < playlistItemCount) && !isCancelled(); ++i) {

                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {

                        final String mediaId = item.getUri();
                        final boolean thisTrackActive = AudioItem.isSame(item, playing);

                        if (activity.audioCacheService.contains(mediaId)) {

                            final CacheItem cacheItem = activity.audioCacheService.getItem(mediaId);
                            final boolean mountedOk = cacheItem.isAvailable();

                            if (mountedOk) {

                                // Availability survives only when both the network check and
                                // isCached(mediaId) are true. For example, with the network down,
                                // connectedToSet is false and the entry is marked unavailable.
                                final boolean connectedToSet = connectionOk && activity.isCached(mediaId);

                                if (!connectedToSet) {

                                    activity.audioCacheService.setAvailable(mediaId, false);
                                    anyChanges = true;
                                }
                            }

                            final CacheState state = cacheItem.getState();

                            // Starting a download requires isWifiConnected() to be true and a
                            // QUEUED state. Because this is an if/else chain, a QUEUED entry never
                            // reaches the stop check below.
                            if (downloadOk && (state == CacheState.QUEUED)) {
                                // Start download task.
                                if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(mediaId)) {

                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }

                            } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                                    && (!isPlaying || !thisTrackActive)) {

                                // A stale PLAYING or STREAMING mark is cleared here, and the
                                // active track is marked again just below from the service's own
                                // state.
                                activity.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
                                anyChanges = true;
                            }
                        }

                        // This step comes last for each entry, so its write overrides the STOPPED
                        // reset above for the active track.
                        if (isPlaying && thisTrackActive) {

                            final boolean isPlayingTrack = activity.audioService.isPlaying();

                            if (isPlayingTrack) {

                                if (activity.audioService.isStreaming()) {

                                    activity.audioCacheService.setStatus(mediaId, CacheState.STREAMING);
                                    anyChanges = true;

                                } else {

                                    activity.audioCacheService.setStatus(mediaId, CacheState.PLAYING);
                                    anyChanges = true;
                                }

                            } else {

                                // A service that is neither playing nor paused leaves the active
                                // track's status untouched.
                                final boolean isPausedTrack = activity.audioService.isPaused();

                                if (isPausedTrack) {

                                    activity.audioCacheService.setStatus(mediaId, CacheState.PAUSED);
                                    anyChanges = true;
                                }
                            }

                        }
                    }
                }

            } else {

                // Without a playback service, only refresh cache availability.

                final int playlistItemCount = activity.playlist.size();

                // This follows the same availability rule as the branch with a service, but skips
                // the status and download steps, which need the service's playlist.
                for (int i = 0; (i < playlistItemCount) && !isCancelled(); ++i) {

                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {

                        final String mediaId = item.getUri();

                        if (activity.audioCacheService.contains(mediaId)) {

                            final CacheItem cacheItem = activity.audioCacheService.getItem(mediaId);
                            final boolean mountedOk = cacheItem.isAvailable();

                            if (mountedOk) {

                                final boolean connectedToSet = connectionOk && activity.isCached(mediaId);

                                if (!connectedToSet) {

                                    activity.audioCacheService.setAvailable(mediaId, false);
                                    anyChanges = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Any single availability or status write during the pass makes this true.
        return new Boolean(anyChanges);
    }

    @Override
    protected final void onPostExecute(final Object updated) {

        // The adapter is redrawn only for an uncancelled pass that changed something; the cast
        // assumes the Boolean from doInBackground.
        if (!isCancelled() && ((Boolean)updated).booleanValue()) {

            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

            if (adapter != null) {

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
