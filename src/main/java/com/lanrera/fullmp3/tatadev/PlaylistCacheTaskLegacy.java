/*
 * In the background, walks the Audio77104 activity's playlist and reconciles each item's cache
 * entry with network and playback state, returning whether anything changed. With an audio service
 * present it clears availability and stops PLAYING or STREAMING entries that are not current. It
 * calls setQueued on queued non-local cacheable items when isWifiOnly is true, and sets the
 * current item to STREAMING, PLAYING or PAUSED. Without a service it only clears availability.
 * onPostExecute notifies the adapter only for a true result from a task that was not cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for updating playlist cache states in background.
 * Iterates through all playlist items and updates their cache states
 * based on current cache service and playback state.
 */
final class PlaylistCacheTaskLegacy extends AsyncTask {
    /**
     * No constructor assigns this field, so it must be set before execute. A null value throws in
     * doInBackground.
     */
    Audio77104 activity;

    @Override
    protected final Object doInBackground(Object[] params_array) {
        boolean has_changes = false;

        // No playlist or no cache service leaves nothing to do, and the result is false.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(has_changes);
        }
        boolean network_available = ConnectivityUtils.isNetworkAvailable();
        boolean wifi_only_caching = ConnectivityUtils.isWifiOnly();

        if (activity.audioService != null) {
            // If the service holds another playlist, playing_item is AudioItem.empty() instead of
            // the service's item. The current-item step below also requires is_our_playlist, so it
            // never runs in that case.
            boolean is_our_playlist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            AudioItem playing_item = is_our_playlist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();

            for (int i = 0; i < count; i++) {
                // Checked once per item. After cancellation AsyncTask calls onCancelled rather
                // than onPostExecute, so the partial result is discarded.
                if (isCancelled()) break;

                AudioItem i_obj = activity.playlist.get(i);
                if (i_obj == null) continue;

                String i_key = i_obj.getUrl();
                boolean item_is_playing = i_obj.isSameAs(playing_item);

                if (activity.cacheService.contains(i_key)) {
                    CacheItem cache_item = activity.cacheService.get(i_key);

                    // Availability is cleared unless the network is up and isItemProtected returns
                    // true for the key. With no network, every available entry becomes
                    // unavailable.
                    if (cache_item.isAvailable() && !(network_available && Audio77104.isItemProtected(activity, i_key))) {
                        activity.cacheService.setAvailable(i_key, false);
                        has_changes = true;
                    }

                    CacheState cache_state = cache_item.getState();

                    // When isWifiOnly is true, a QUEUED entry for a cacheable item whose location
                    // is not local gets setQueued(url, false, false). This path does not set
                    // has_changes, so on its own it causes no list refresh.
                    if (wifi_only_caching && cache_state == CacheState.QUEUED) {
                        if (i_obj.isCacheable() && !i_obj.getLocation().isLocal()) {
                            activity.cacheService.setQueued(i_obj.getUrl(), false, false);
                        }
                    } else if ((cache_state == CacheState.PLAYING || cache_state == CacheState.STREAMING) &&
                            (!is_our_playlist || !item_is_playing)) {
                        // A PLAYING or STREAMING entry is set to STOPPED when the service is on
                        // another playlist or this item is not the one playing.
                        activity.cacheService.setState(i_key, CacheState.STOPPED);
                        has_changes = true;
                    }
                }

                // Runs even when the item has no cache entry, and sets the current item's final
                // state. If the service is neither playing nor paused, the state is left
                // unchanged.
                if (is_our_playlist && item_is_playing) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setState(i_key, CacheState.STREAMING);
                        } else {
                            activity.cacheService.setState(i_key, CacheState.PLAYING);
                        }
                        has_changes = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setState(i_key, CacheState.PAUSED);
                        has_changes = true;
                    }
                }
            }
        } else {
            // Without an audio service, only availability is cleared.
            int count = activity.playlist.size();

            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;

                AudioItem i_obj = activity.playlist.get(i);
                if (i_obj == null) continue;

                String i_key = i_obj.getUrl();

                if (activity.cacheService.contains(i_key)) {
                    CacheItem cache_item = activity.cacheService.get(i_key);

                    if (cache_item.isAvailable() && !(network_available && Audio77104.isItemProtected(activity, i_key))) {
                        activity.cacheService.setAvailable(i_key, false);
                        has_changes = true;
                    }
                }
            }
        }

        return new Boolean(has_changes);
    }

    @Override
    protected final void onCancelled() {
        // No action needed on cancellation
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean has_changes = (Boolean) result;
        // has_changes unboxes without risk of null, because doInBackground returns a Boolean on
        // every path.
        if (!isCancelled() && has_changes) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
