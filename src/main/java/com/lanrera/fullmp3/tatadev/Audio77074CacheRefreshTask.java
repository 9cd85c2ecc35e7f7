/*
 * Reconciles the cache service's per-item records with connectivity and the bound player off the
 * UI thread, then redraws the list when needed. The background method reads the activity's
 * playlist, cacheService and player fields and returns a Boolean saying whether any record was
 * written. onPostExecute uses that Boolean to decide on notifyDataSetChanged. The activity field
 * must be assigned before execute, since no constructor sets it.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio77074CacheRefreshTask extends AsyncTask {
    Audio77074 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if(this.activity.playlist != null && this.activity.cacheService != null) {
            // Both connectivity flags are sampled once, so one pass never mixes two network
            // states.
            boolean connected = ConnectivityUtils.isConnected();
            boolean wifiOnly = ConnectivityUtils.isWifiOnly();
            if(this.activity.player != null) {
                boolean samePlaylist = this.activity.playlist.contains(this.activity.player.getPlaylist());
                // If the player's playlist is not contained here, isCurrent is only ever read
                // alongside !samePlaylist or behind samePlaylist, so the empty placeholder cannot
                // affect any outcome.
                AudioItem current = samePlaylist ? this.activity.player.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                changed = false;
                // Cancellation is checked per item. Stopping early leaves earlier writes in place,
                // and the result counts only the items already visited.
                for(int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.get(i);
                    if(item != null) {
                        String key = item.getKey();
                        boolean isCurrent = item.isSameAs(current);
                        if(this.activity.cacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // Cached entries become unavailable unless the device is connected and
                            // the item is active. For example, connected=true with an inactive
                            // item still marks it. The change flag is raised even if availability
                            // was already false.
                            if(cacheItem.isCached() && !(connected && Audio77074.isItemActive(this.activity, key))) {
                                this.activity.cacheService.setAvailable(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // When isWifiOnly reports true, a QUEUED entry re-requests its
                            // download only if it is streamable and has local info. Nothing here
                            // raises the change flag.
                            if(wifiOnly && state == CacheState.QUEUED) {
                                if(item.isStreamable() && !item.getLocalInfo().isEmpty()) {
                                    this.activity.cacheService.download(item.getKey(), false, false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This applies even to keys the cache service did not contain. The status
                        // is taken from the player: STREAMING or PLAYING while playing, PAUSED
                        // while paused, untouched otherwise.
                        if(samePlaylist && isCurrent) {
                            if(this.activity.player.isPlaying()) {
                                if(this.activity.player.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(this.activity.player.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player, only the availability rule runs and no playback status is
                // written.
                int size = this.activity.playlist.size();
                changed = false;
                for(int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.get(i);
                    if(item != null) {
                        String key = item.getKey();
                        if(this.activity.cacheService.contains(key) && this.activity.cacheService.getItem(key).isCached()
                                && !(connected && Audio77074.isItemActive(this.activity, key))) {
                            this.activity.cacheService.setAvailable(key, false);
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
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // The refresh is skipped once cancelled. onCancelled is empty, so cache writes already
        // made are not undone.
        if(!this.isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
