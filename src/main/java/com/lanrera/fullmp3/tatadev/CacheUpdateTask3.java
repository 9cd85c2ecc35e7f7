/*
 * Runs off the UI thread to bring each playlist item's cache entry in line with network state and
 * the audio service. It then refreshes the list on the UI thread if any entry changed.
 * doInBackground walks the playlist and clears stale download flags. It starts queued downloads
 * when connected and stops entries marked as playing that are not the service's current item. It
 * also copies the service's playing, streaming or paused state onto the current item. It returns a
 * Boolean that onPostExecute reads to decide on notifyDataSetChanged. No constructor sets player,
 * so it must be assigned before execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask3 extends AsyncTask {
    Audio77102 player;

    protected final Object doInBackground(Object[] objArr) {
        boolean dataVisible;
        boolean dataConnected;
        boolean cacheUpdated = false;
        // Without a playlist or cache service there is nothing to match up, so the task reports
        // false.
        if (this.player.playlist != null && this.player.cacheService != null) {
            dataVisible = ConnectivityUtils.isNetworkAvailable();
            dataConnected = ConnectivityUtils.isConnected();
            if (this.player.audioService != null) {
                boolean isCurrentPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                // The service's current item is the comparison target only when the shown playlist
                // is the service's own; otherwise AudioItem.empty() is used.
                AudioItem audioItem = isCurrentPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.player.playlist.getCount();
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items.
                for (int j = 0; j < itemCount && !isCancelled(); j++) {
                    AudioItem audioItem2 = this.player.playlist.getItem(j);
                    if (audioItem2 != null) {
                        String itemId = audioItem2.getCacheKey();
                        boolean isCurrentItem = audioItem2.isSameItem(audioItem);
                        if (this.player.cacheService.contains(itemId)) {
                            CacheItem cacheItem = this.player.cacheService.get(itemId);
                            // A download flag is cleared unless data is available and this very
                            // track is playing. For example, with the flag set and no network, the
                            // flag is cleared and a change is recorded.
                            if (cacheItem.isDownloading() && !(dataVisible && this.player.isPlayingTrack(itemId))) {
                                this.player.cacheService.setDownloading(itemId, false);
                                cacheUpdated = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries start caching only when connected, and only for
                            // downloadable, non-local items. Starting a download does not set
                            // cacheUpdated.
                            if (dataConnected && cacheState == CacheState.QUEUED) {
                                if (audioItem2.isDownloadable() && !audioItem2.getSource().isLocal()) {
                                    this.player.cacheService.startCaching(audioItem2.getCacheKey(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // The state tested here was read before any change in this pass.
                                // The mirroring block below may still overwrite it for the current
                                // item.
                                this.player.cacheService.setState(itemId, CacheState.STOPPED);
                                cacheUpdated = true;
                            }
                        }
                        // Mirror the service's playback state on the item it is playing
                        if (isCurrentPlaylist && isCurrentItem) {
                            // This runs whether or not the item had a cache entry. Streaming wins
                            // over plain playing, and a service that is neither playing nor paused
                            // leaves the state as it was.
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setState(itemId, CacheState.STREAMING);
                                    cacheUpdated = true;
                                } else {
                                    this.player.cacheService.setState(itemId, CacheState.PLAYING);
                                    cacheUpdated = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setState(itemId, CacheState.PAUSED);
                                cacheUpdated = true;
                            }
                        }
                    }
                }
                // Read by onPostExecute; true means at least one entry changed.
                return new Boolean(cacheUpdated);
            }
            // Without a bound audio service, only stale download flags are cleared and no playback
            // states change.
            int itemCount = this.player.playlist.getCount();
            for (int j = 0; j < itemCount && !isCancelled(); j++) {
                AudioItem audioItem2 = this.player.playlist.getItem(j);
                if (audioItem2 != null) {
                    String itemId = audioItem2.getCacheKey();
                    if (this.player.cacheService.contains(itemId)) {
                        CacheItem cacheItem = this.player.cacheService.get(itemId);
                        if (cacheItem.isDownloading() && !(dataVisible && this.player.isPlayingTrack(itemId))) {
                            this.player.cacheService.setDownloading(itemId, false);
                            cacheUpdated = true;
                        }
                    }
                }
            }
            return new Boolean(cacheUpdated);
        }
        return new Boolean(false);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean boolValue = (Boolean) obj;
        // Skipped when cancelled or when nothing changed, so the list is not redrawn for nothing.
        // A null adapter is tolerated.
        if (!isCancelled() && boolValue.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.player.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
