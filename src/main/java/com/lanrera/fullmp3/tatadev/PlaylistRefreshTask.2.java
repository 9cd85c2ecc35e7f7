/*
 * Runs in the background over the player's playlist, updating each cached item's availability and
 * cache state, and then refreshes the list adapter on the UI thread if anything changed. With a
 * bound audio service, it also stops items that are not current, gives the current item the
 * service's playback state and starts queued downloads on Wi-Fi. Without one, it only updates
 * availability. With no playlist or no cache service, it changes nothing and returns false.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cached state of each playlist item with the player and reports whether anything changed.
final class PlaylistRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute(), because doInBackground dereferences it without a null
     * check.
     */
    Audio77069 player;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.player.playlist != null && this.player.cacheService != null) {
            boolean online = ConnectivityUtils.isOnline();
            boolean onWifi = ConnectivityUtils.isOnWifi();
            if (this.player.audioService != null) {
                // When the screen's playlist is not the service's, items are compared against
                // AudioItem.empty() instead of the service's current item.
                boolean samePlaylist = this.player.playlist.isSameAs(this.player.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = this.player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int size = this.player.playlist.getSize();
                changed = false;

                // isCancelled is checked before each item, so cancel() stops the pass part way;
                // changes already made stay in place.
                for (int index = 0; index < size && !this.isCancelled(); ++index) {
                    AudioItem item = this.player.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrent;
                        if (item.isSameAs(currentItem)) {
                            isCurrent = true;
                        } else {
                            isCurrent = false;
                        }

                        if (this.player.cacheService.contains(key)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(key);
                            // A loaded item is marked unavailable when the device is offline or
                            // isTrackActive returns false for its key.
                            if (cacheItem.isLoaded() && (!online || !this.player.isTrackActive(key))) {
                                this.player.cacheService.setAvailable(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // On Wi-Fi, a queued item that is downloadable and whose details are
                            // incomplete starts downloading; this step does not set changed.
                            if (onWifi && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getDetails().isComplete()) {
                                    this.player.cacheService.download(item.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.player.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item becomes STREAMING or PLAYING while the service plays,
                        // or PAUSED when it is paused; otherwise its state is left alone. While
                        // playing, changed is true on every pass, so the adapter is refreshed on
                        // every run.
                        if (samePlaylist && isCurrent) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the availability rule runs.
                int size = this.player.playlist.getSize();
                changed = false;

                for (int index = 0; index < size && !this.isCancelled(); ++index) {
                    AudioItem item = this.player.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        if (this.player.cacheService.contains(key)) {
                            boolean loaded = this.player.cacheService.getItem(key).isLoaded();
                            if (loaded && (!online || !this.player.isTrackActive(key))) {
                                this.player.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (this.player.playlist != null) {
                AudioCacheService service = this.player.cacheService;
            }

            changed = false;
        }

        Boolean result = new Boolean(changed);
        return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // notifyDataSetChanged runs only for a true result, so a pass with no changes redraws
        // nothing.
        Boolean changed = (Boolean) result;
        if (!this.isCancelled()) {
            if (changed) {
                BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }
}
