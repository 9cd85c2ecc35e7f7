/*
 * Updates the cache records for the owner's playlist on a worker thread and redraws the list on
 * the UI thread when a record changed. The audio field must be set before execute, because the
 * constructor leaves it null. Without a playback service, the pass only clears downloading flags.
 * With a service, it also starts queued downloads, stops stale play states and mirrors the current
 * item's playback.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheStateTask2 extends AsyncTask {
    Audio77130 audio;

    CacheStateTask2() {
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        boolean changed;
        // A missing playlist or cache service makes the pass a no-op returning false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean online = ConnectivityUtils.isOnline();
            boolean canDownload = ConnectivityUtils.canDownload();
            if (audio.audioService != null) {
                // When the service plays a different playlist, currentItem is AudioItem.empty().
                // The checks below pair isCurrentItem with isCurrentPlaylist, so no item is
                // treated as current.
                boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = audio.playlist.size();
                changed = false;
                // A cancelled task stops iterating, and onPostExecute ignores its result.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = audio.playlist.get(i);
                    if (audioItem != null) {
                        String url = audioItem.getUrl();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (audio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = audio.audioCacheService.get(url);
                            // The downloading flag is cleared unless the device is online and
                            // isTrackInUse accepts the URL. For example, going offline
                            // mid-download clears the flag and marks the pass changed.
                            if (cacheItem.isDownloading() && !(online && Audio77130.isTrackInUse(audio, url))) {
                                audio.audioCacheService.setDownloading(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Enqueueing happens only when canDownload is true, the item is
                            // cacheable and its cache info is incomplete; it does not count as a
                            // change.
                            if (canDownload && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getCacheInfo().isComplete()) {
                                    audio.audioCacheService.enqueue(audioItem.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // Only records of tracks that are not currently playing in this
                                // playlist drop from playing or streaming to stopped.
                                audio.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written on every pass while it plays or is
                        // paused, so the adapter refreshes each time in that case.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no service bound, only the downloading flags are reconciled.
                int size = audio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = audio.playlist.get(i);
                    if (audioItem != null) {
                        String url = audioItem.getUrl();
                        if (audio.audioCacheService.contains(url) && audio.audioCacheService.get(url).isDownloading()
                                && !(online && Audio77130.isTrackInUse(audio, url))) {
                            audio.audioCacheService.setDownloading(url, false);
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
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // The adapter must be a BaseAdapter for the cast below.
        if (!isCancelled() && bool) {
            ListAdapter listAdapter = audio.getListAdapter();
            if (listAdapter != null) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
        }
    }
}
