/*
 * Background pass that syncs the cache entries of the Audio77181 playlist with connectivity and
 * with the audio service's current playback. The worker step scans each playlist item, marks
 * entries unavailable, starts queued downloads on Wi-Fi and fixes stale or live play states,
 * returning whether any entry changed. The UI-thread step then calls notifyDataSetChanged on the
 * list adapter only for a true result on a task that was not cancelled. The player field must be
 * set before execute, since both steps read it.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LegacyCacheRefreshTask extends AsyncTask {

    /**
     * Set from outside before execute; used on the background thread and again on the UI thread.
     */
    Audio77181 player;

    @Override
    protected Object doInBackground(Object params[]) {
        boolean listAdapterDirty = false;

        // A missing playlist or an unbound cache service leaves the result false and changes
        // nothing.
        if (player.playlist != null && player.audioCacheService != null) {
            boolean networkConnected = ConnectivityUtils.isNetworkConnected();
            boolean wifiConnected = ConnectivityUtils.isWifiConnected();

            // A bound audio service enables the full pass; without it only availability is
            // adjusted in the else branch.
            if (player.audioService != null) {
                // Only when both sides hold the same playlist is the service's current item used;
                // otherwise items are compared with AudioItem.empty().
                boolean activePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem activeItem = activePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int count = player.playlist.size();

                // isCancelled is checked before each item, so cancelling stops the scan at the
                // next index.
                for (int i = 0; i < count && isCancelled() == false; i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item == null) continue;

                    String audioId = item.getId();
                    boolean isActiveItem = item.isSameAs(activeItem);

                    if (player.audioCacheService.contains(audioId)) {
                        CacheItem cacheItem = player.audioCacheService.getItem(audioId);
                        boolean cacheAvailable = cacheItem.isAvailable();

                        // Availability is cleared when the device is offline or the item is not
                        // currently playing; only an item playing while online stays available.
                        if (cacheAvailable == true
                                && (networkConnected == false || player.isCurrentlyPlaying(audioId) == false)) {
                            player.audioCacheService.setAvailable(audioId, false);
                            listAdapterDirty = true;
                        }

                        CacheState cacheState = cacheItem.getState();
                        // A QUEUED entry is downloaded only on Wi-Fi, and only for a cacheable
                        // item from a non-local source.
                        if (wifiConnected == true && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() == true && item.getSource().isLocal() == false) {
                                player.audioCacheService.download(item.getId(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (activePlaylist == false || isActiveItem == false)) {
                            player.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                            listAdapterDirty = true;
                        }
                    }

                    // The active item's live state is written whether or not it has a cache entry:
                    // STREAMING or PLAYING while playing, PAUSED when paused, nothing otherwise.
                    if (activePlaylist == true && isActiveItem == true) {
                        if (player.audioService.isPlaying() == true) {
                            if (player.audioService.isStreaming() == true) {
                                player.audioCacheService.setStatus(audioId, CacheState.STREAMING);
                                listAdapterDirty = true;
                            } else {
                                player.audioCacheService.setStatus(audioId, CacheState.PLAYING);
                                listAdapterDirty = true;
                            }
                        } else if (player.audioService.isPaused() == true) {
                            player.audioCacheService.setStatus(audioId, CacheState.PAUSED);
                            listAdapterDirty = true;
                        }
                    }
                }
            } else {
                int count = player.playlist.size();
                for (int i = 0; i < count && isCancelled() == false; i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item == null) continue;

                    String audioId = item.getId();
                    if (player.audioCacheService.contains(audioId)) {
                        CacheItem cacheItem = player.audioCacheService.getItem(audioId);
                        boolean cacheAvailable = cacheItem.isAvailable();

                        if (cacheAvailable == true
                                && (networkConnected == false || player.isCurrentlyPlaying(audioId) == false)) {
                            player.audioCacheService.setAvailable(audioId, false);
                            listAdapterDirty = true;
                        }
                    }
                }
            }
        }

        // Returned as a Boolean object so onPostExecute can read it from the raw AsyncTask result.
        return Boolean.valueOf(listAdapterDirty);
    }

    @Override
    protected void onCancelled() {}

    @Override
    protected void onPostExecute(Object result) {
        Boolean needsRefresh = (Boolean) result;
        // A cancelled task never refreshes, and the empty onCancelled adds no other work.
        if (isCancelled() == false && needsRefresh.booleanValue() == true) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
