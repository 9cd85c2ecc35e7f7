/*
 * Runs a background pass that reconciles each playlist entry's cache record with connectivity and
 * with the playback service, and returns whether anything was written. On the worker thread,
 * doInBackground walks Audio77176's playlist. It marks entries unavailable when they can't be
 * used, starts queued downloads, resets stale PLAYING or STREAMING marks to STOPPED, and then
 * stamps the active track with the service's live state. onPostExecute, on the UI thread, redraws
 * the list adapter only when that result is true and the task wasn't cancelled. With no playlist
 * or no cache service, the pass writes nothing and returns false.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask {
    /**
     * This must be assigned before execute(), because it is dereferenced without a null check,
     * both on the worker thread and in onPostExecute.
     */
    Audio77176 activity;

    @Override
    protected final Object doInBackground(final Object[] args) {

        boolean anyChanges;

        if (activity.playlist != null && activity.audioCacheService != null) {

            // Both connectivity checks are read once per pass, so every entry is judged against
            // the same snapshot.
            final boolean connectionOk = ConnectivityUtils.isNetworkAvailable();
            final boolean downloadOk = ConnectivityUtils.isWifiConnected();

            if (activity.audioService != null) {

                // When the screen's playlist doesn't match the service's playlist, playing is
                // AudioItem.empty(), so no entry counts as the active track and every PLAYING or
                // STREAMING mark is stopped.
                final boolean isPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                final AudioItem playing = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

                final int playlistItemCount = activity.playlist.size();
                anyChanges = false;

                // isCancelled() is tested before each entry, so a cancelled pass stops partway
                // through, and onPostExecute then ignores its result.
                for (int i = 0; (i < playlistItemCount) && !isCancelled(); ++i) {

                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {

                        final String mediaId = item.getUri();
                        final boolean thisTrackActive = AudioItem.isSame(item, playing);

                        if (activity.audioCacheService.contains(mediaId)) {

                            final CacheItem cacheItem = activity.audioCacheService.getItem(mediaId);

                            // An available entry stays available only when the network is up and
                            // isCached(mediaId) is true. For example, network up with isCached
                            // false gives !(true && false) = true, so the entry is marked
                            // unavailable.
                            if (cacheItem.isAvailable() && !(connectionOk && activity.isCached(mediaId))) {
                                activity.audioCacheService.setAvailable(mediaId, false);
                                anyChanges = true;
                            }

                            final CacheState state = cacheItem.getState();

                            // A QUEUED entry is downloaded only when isWifiConnected() is true,
                            // the item is downloadable and it isn't downloaded yet. Otherwise a
                            // PLAYING or STREAMING entry that isn't the active track is reset to
                            // STOPPED.
                            if (downloadOk && (state == CacheState.QUEUED)) {
                                if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(mediaId)) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                                    && (!isPlaying || !thisTrackActive)) {
                                activity.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
                                anyChanges = true;
                            }
                        }

                        // This runs after the stop check, so the active track ends with its status
                        // taken from the service: STREAMING or PLAYING while playing, PAUSED while
                        // paused. If the service is neither playing nor paused, the status is left
                        // as it is.
                        if (isPlaying && thisTrackActive) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(mediaId, CacheState.STREAMING);
                                    anyChanges = true;
                                } else {
                                    activity.audioCacheService.setStatus(mediaId, CacheState.PLAYING);
                                    anyChanges = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(mediaId, CacheState.PAUSED);
                                anyChanges = true;
                            }
                        }
                    }
                }

            } else {

                final int playlistItemCount = activity.playlist.size();
                anyChanges = false;

                for (int i = 0; (i < playlistItemCount) && !isCancelled(); ++i) {

                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {

                        final String mediaId = item.getUri();

                        if (activity.audioCacheService.contains(mediaId)
                                && activity.audioCacheService.getItem(mediaId).isAvailable()
                                && !(connectionOk && activity.isCached(mediaId))) {
                            activity.audioCacheService.setAvailable(mediaId, false);
                            anyChanges = true;
                        }
                    }
                }
            }

        } else {

            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            anyChanges = false;
        }

        // true means at least one availability or status write happened during this pass.
        return new Boolean(anyChanges);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object updated) {

        // The cast relies on doInBackground always returning a Boolean, and cancellation is
        // checked again here on the UI thread.
        if (!isCancelled() && ((Boolean)updated).booleanValue()) {

            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
