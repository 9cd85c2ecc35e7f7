/*
 * Runs off the UI thread to bring the cache service's per-item flags and states in line with the
 * connection and playback status. It then refreshes the list adapter on the UI thread if anything
 * changed. Both passes walk the activity's playlist by index. Without a bound playback service,
 * only the cached flags are checked. With one, queued items may also start caching, and the item
 * the service is on gets PLAYING, STREAMING or PAUSED.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    /**
     * This must be assigned before execute, because doInBackground dereferences it at once.
     */
    Audio77093 activity;

    @Override
    final protected Object doInBackground(final Object... array) {
        boolean changed;
        // With no playlist or no cache service there is nothing to compare, so the task reports no
        // change.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            return new Boolean(false);
        }
        // Both connectivity flags are read once, so every item in one run sees the same network
        // state.
        final boolean connected = ConnectivityUtils.isConnected();
        final boolean wifiConnected = ConnectivityUtils.isWifiConnected();
        if (this.activity.audioService == null) {
            final int count = this.activity.playlist.size();
            changed = false;
            // Cancellation is checked before each item, so a cancelled run stops early and returns
            // whatever it has changed so far.
            for (int i = 0; i < count && !this.isCancelled(); ++i) {
                final AudioItem item = this.activity.playlist.get(i);
                if (item != null) {
                    final String id = item.getId();
                    if (this.activity.audioCacheService.contains(id)) {
                        final CacheItem cacheItem = this.activity.audioCacheService.get(id);
                        // A cached item is marked uncached when the device is offline, or when
                        // access$3300 is false for its id.
                        if (cacheItem.isCached() && (!connected || !Audio77093.access$3300(this.activity, id))) {
                            this.activity.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // isCurrent only takes effect together with isCurrentPlaylist. When the lists differ,
            // the empty item stands in and the outcome does not depend on it.
            final boolean isCurrentPlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if (isCurrentPlaylist) {
                currentItem = this.activity.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            final int count = this.activity.playlist.size();
            changed = false;
            for (int j = 0; j < count && !this.isCancelled(); ++j) {
                final AudioItem item = this.activity.playlist.get(j);
                if (item != null) {
                    final String id = item.getId();
                    final boolean isCurrent = item.isSameAs(currentItem);
                    if (this.activity.audioCacheService.contains(id)) {
                        final CacheItem cacheItem = this.activity.audioCacheService.get(id);
                        if (cacheItem.isCached() && (!connected || !Audio77093.access$3300(this.activity, id))) {
                            this.activity.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                        final CacheState state = cacheItem.getState();
                        // On Wi-Fi, a QUEUED item starts caching only if it is remote and its
                        // source is not local.
                        if (wifiConnected && state == CacheState.QUEUED) {
                            if (item.isRemote() && !item.getSource().isLocal()) {
                                this.activity.audioCacheService.startCaching(item.getId(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                            this.activity.audioCacheService.setState(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // For the current item, the state is rewritten and changed is set on every
                    // run, even if it already held that value. So a playing track always triggers
                    // an adapter refresh. For example, if the service is playing and streaming,
                    // the item gets STREAMING.
                    if (isCurrentPlaylist && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setState(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.audioCacheService.setState(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setState(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Both return paths give a non-null Boolean, so the unboxing in onPostExecute cannot meet
        // null.
        return new Boolean(changed);
    }

    @Override
    final protected void onCancelled() {
    }

    @Override
    final protected void onPostExecute(final Object o) {
        final Boolean changed = (Boolean)o;
        // A cancelled task, or one that changed nothing, leaves the list untouched.
        if (!this.isCancelled() && changed) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
