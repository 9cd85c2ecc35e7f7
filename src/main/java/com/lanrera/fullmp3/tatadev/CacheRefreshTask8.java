/*
 * Background task that reconciles the cache entries of the Audio77180 playlist with the network
 * state and with what the audio service is playing. doInBackground walks the playlist items,
 * clears availability flags, starts queued downloads on Wi-Fi and rewrites cache play states,
 * recording whether anything changed. onPostExecute then refreshes the list adapter on the UI
 * thread, but only when that flag is true and the task was not cancelled. There is no constructor,
 * so player must be assigned before execute, because both methods dereference it.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask {

    /**
     * Assigned by the caller; read on the worker thread in doInBackground and on the UI thread in
     * onPostExecute.
     */
    Audio77180 player;

    @Override
    protected Object doInBackground(Object params[]) {
        boolean listAdapterDirty = false;

        // Without a playlist or a bound cache service the task changes nothing and reports false.
        if (player.playlist != null && player.audioCacheService != null) {
            boolean networkConnected = ConnectivityUtils.isNetworkConnected();
            boolean wifiConnected = ConnectivityUtils.isWifiConnected();

            // With the audio service bound, the full pass runs; otherwise only the availability
            // check in the else branch is done.
            if (player.audioService != null) {
                // The service's current item counts only when the activity shows the same playlist
                // the service plays; otherwise each item is compared against AudioItem.empty().
                boolean activePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem activeItem = activePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int count = player.playlist.size();

                // Testing isCancelled in the loop condition ends the scan before the next item
                // once the task is cancelled.
                for (int i = 0; i < count && isCancelled() == false; i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item == null) continue;

                    String audioId = item.getId();
                    boolean isActiveItem = item.isSameAs(activeItem);

                    if (player.audioCacheService.contains(audioId) == true) {
                        CacheItem cacheItem = player.audioCacheService.getItem(audioId);
                        boolean cacheAvailable = cacheItem.isAvailable();

                        // An available entry is marked unavailable when there is no network, or
                        // when that item is not the one currently playing; online and playing
                        // keeps it available.
                        if (cacheAvailable == true
                                && (networkConnected == false || player.isCurrentlyPlaying(audioId) == false) == true) {
                            player.audioCacheService.setAvailable(audioId, false);
                            listAdapterDirty = true;
                        }

                        CacheState cacheState = cacheItem.getState();
                        // On Wi-Fi a QUEUED entry starts a download, but only for cacheable items
                        // whose source is not local.
                        if (wifiConnected == true && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() == true && item.getSource().isLocal() == false) {
                                player.audioCacheService.download(item.getId(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // A PLAYING or STREAMING mark on an entry that is not the service's
                            // current item is reset to STOPPED.
                            if (activePlaylist == false || isActiveItem == false) {
                                player.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                                listAdapterDirty = true;
                            }
                        }
                    }

                    // The active item then receives its live state: STREAMING or PLAYING while
                    // playing, PAUSED when paused, otherwise unchanged. This runs even when the
                    // item has no cache entry.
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
                    if (player.audioCacheService.contains(audioId) == true) {
                        CacheItem cacheItem = player.audioCacheService.getItem(audioId);
                        boolean cacheAvailable = cacheItem.isAvailable();

                        if (cacheAvailable == true
                                && (networkConnected == false || player.isCurrentlyPlaying(audioId) == false) == true) {
                            player.audioCacheService.setAvailable(audioId, false);
                            listAdapterDirty = true;
                        }
                    }
                }
            }
        }

        // Boxed because the raw AsyncTask passes Object to onPostExecute, which unboxes it.
        return Boolean.valueOf(listAdapterDirty);
    }

    @Override
    protected void onCancelled() {}

    @Override
    protected void onPostExecute(Object result) {
        Boolean needsRefresh = (Boolean) result;
        // A cancelled task skips the refresh, and onCancelled is empty, so nothing is redrawn in
        // that case.
        if (isCancelled() == false && needsRefresh.booleanValue() == true) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
