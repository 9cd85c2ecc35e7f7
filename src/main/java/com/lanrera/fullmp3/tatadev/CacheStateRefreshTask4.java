/*
 * Reconciles each playlist item's cache record with connectivity and the player's state on a
 * background thread, and returns true when any record changed so the list adapter redraws. With a
 * playback service it also starts queued downloads over Wi-Fi, stops records marked playing or
 * streaming that are not the current track, and marks the current track streaming, playing or
 * paused. Without one, only stale downloading flags are cleared. Cancellation is checked before
 * each item, and the adapter is notified only when the result is true.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask4 extends AsyncTask {
    Audio77060 activity;

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Set true by any setDownloading(false) or setCacheState call; starting a download alone
        // leaves it false.
        boolean result = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            final boolean online = ConnectivityUtils.isConnected();
            final boolean wifi = ConnectivityUtils.isWifiConnected();
            if (activity.audioService != null) {
                // When the service plays a different playlist, current becomes the empty item, so
                // no item here counts as playing.
                final boolean listed =
                    activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

                final AudioItem current;
                if (listed) {
                    current = activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.emptyItem();
                }

                final int count = activity.playlist.size();
                for (int i = 0; i < count; ++i) {
                    if (isCancelled()) {
                        break;
                    }

                    final AudioItem item = activity.playlist.get(i);
                    if (item != null) {
                        final String itemId = item.getId();
                        final boolean playing = item.isSameItem(current);
                        if (activity.audioCacheService.contains(itemId)) {
                            final CacheItem cacheItem =
                                activity.audioCacheService.get(itemId);
                            if (cacheItem.isDownloading()) {
                                // The downloading flag survives only while online and this item is
                                // the one playing; offline, or online while another item plays,
                                // clears it.
                                if (!(online && activity.isItemPlaying(itemId))) {
                                    activity.audioCacheService.setDownloading(itemId, false);
                                    result = true;
                                }
                            }

                            final CacheState state = cacheItem.getCacheState();
                            // Queued items start downloading only on Wi-Fi, and only if cacheable
                            // and not already complete; this branch excludes the stop check below,
                            // which a QUEUED state could not match anyway.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getCacheInfo().isComplete()) {
                                    activity.audioCacheService.download(item.getId(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!listed || !playing)) {
                                // Reached when the record says playing or streaming but this item
                                // is not the service's current track, or the service holds another
                                // playlist.
                                activity.audioCacheService.setCacheState(itemId, CacheState.STOPPED);

                                result = true;
                            }
                        }

                        // This runs whether or not the item has a cache record. Streaming wins
                        // over playing, and a player that is neither playing nor paused leaves the
                        // state as it is.
                        if (listed && playing) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setCacheState(itemId, CacheState.STREAMING);
                                    result = true;
                                } else {
                                    activity.audioCacheService.setCacheState(itemId, CacheState.PLAYING);
                                    result = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setCacheState(itemId, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // No playback service, so only the downloading flag is checked; offline or
                // not-playing items have it cleared.
                final int count = activity.playlist.size();
                for (int i = 0; i < count; ++i) {
                    if (isCancelled()) {
                        break;
                    }

                    final AudioItem item = activity.playlist.get(i);
                    if (item != null) {
                        final String itemId = item.getId();
                        if (activity.audioCacheService.contains(itemId)) {
                            final CacheItem cacheItem =
                                activity.audioCacheService.get(itemId);
                            if (cacheItem.isDownloading()) {
                                if (!(online && activity.isItemPlaying(itemId))) {
                                    activity.audioCacheService.setDownloading(itemId, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean aBoolean = (Boolean)result;
        if (!isCancelled() && aBoolean) {
            // The redraw lets the list rows pick up the cache states changed above.
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
