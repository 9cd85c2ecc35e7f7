/*
 * Runs off the UI thread, walking the activity's playlist against the cache service and, when
 * bound, the player service. It returns whether any availability flag or state changed, and
 * onPostExecute uses that to decide whether to redraw the list. The activity field must be set
 * before execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and states of the playlist items in line with the player service.
final class CacheSyncTask extends AsyncTask {

    /**
     * Read without a null check in both callbacks, so it must be assigned before the task starts.
     */
    Audio77113 activity;

    @Override
    protected final Boolean doInBackground(Object... params) {
        // With no playlist or no cache service nothing is touched and false is returned, so the
        // list is not redrawn.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }

            return new Boolean(false);
        } else {
            // Connectivity is read once, so every item in this pass is judged against the same
            // snapshot.
            boolean meta = ConnectivityUtils.isOnline();
            boolean highBandwidth = ConnectivityUtils.isWifi();
            boolean dataChanged = false;
            int itemCount;
            int i;
            boolean flag;
            if (this.activity.playerService != null) {
                // When the service is playing some other playlist, the item compared against is
                // AudioItem.empty() instead of the service's current item.
                boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.playerService.getPlaylist());
                AudioItem audioItem = samePlaylist ? this.activity.playerService.getCurrentItem() : AudioItem.empty();
                itemCount = this.activity.playlist.size();

                // isCancelled is checked on each item, so a cancel stops the walk partway and
                // returns the changes made so far.
                for (i = 0; i < itemCount && !this.isCancelled(); ++i) {
                    AudioItem playlistItem = this.activity.playlist.getItem(i);
                    if (playlistItem != null) {
                        String key = playlistItem.getKey();
                        flag = playlistItem.matches(audioItem);
                        if (this.activity.cacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // A saved entry stays available only if the device is online and the
                            // activity reports the key as active; otherwise it is marked
                            // unavailable.
                            if (cacheItem.isSaved()) {
                                boolean newStatus = meta && Audio77113.isActiveItem(this.activity, key);
                                if (!newStatus) {
                                    this.activity.cacheService.setAvailable(key, false);
                                    dataChanged = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // On Wi-Fi a QUEUED entry starts downloading only if the item is
                            // cacheable and its source is not local; starting a download does not
                            // set dataChanged.
                            if (highBandwidth && state == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getSource().isLocal()) {
                                    this.activity.cacheService.download(playlistItem.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !flag)) {
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }

                        // The current item then takes its state from the service. This runs after
                        // the STOPPED reset, so it wins. Example: state STREAMING and the service
                        // playing a non-stream sets PLAYING. If the service is neither playing nor
                        // paused, the state is left as is.
                        if (samePlaylist && flag) {
                            if (this.activity.playerService.isPlaying()) {
                                if (this.activity.playerService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (this.activity.playerService.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service only the availability pass runs, and no cache states
                // change.
                itemCount = this.activity.playlist.size();
                for (i = 0; i < itemCount && !this.isCancelled(); ++i) {
                    AudioItem playlistItem = this.activity.playlist.getItem(i);
                    if (playlistItem != null) {
                        String key = playlistItem.getKey();
                        if (this.activity.cacheService.contains(key)
                                && this.activity.cacheService.getItem(key).isSaved()
                                && !(meta && Audio77113.isActiveItem(this.activity, key))) {
                            this.activity.cacheService.setAvailable(key, false);
                            dataChanged = true;
                        }
                    }
                }
            }

            // True if at least one setAvailable or setStatus call was made.
            return new Boolean(dataChanged);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Runs on the UI thread; it skips the redraw when cancelled, when nothing changed, or when
        // no adapter is set.
        if (!this.isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected final void onCancelled() {
    }
}
