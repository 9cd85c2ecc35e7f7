/*
 * In the background, walks the activity's playlist and brings each item's cache entry in line with
 * network and playback state, returning whether anything changed. With an audio service present it
 * clears stale availability and stops PLAYING or STREAMING entries that are not the current item.
 * It also starts downloads for queued items when Wi-Fi is connected, and sets the current item to
 * STREAMING, PLAYING or PAUSED. Without a service it only clears availability. onPostExecute
 * refreshes the list adapter only for a true result from a task that was not cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for updating playlist cache states in background.
 * Iterates through all playlist items and updates their cache states
 * based on current cache service and playback state.
 */
final class PlaylistCacheTask2 extends AsyncTask {
    /**
     * There is no constructor that sets this field, so it must be assigned before execute. A null
     * value throws as soon as doInBackground reads it.
     */
    Audio77103 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean hasChanges = false;

        // With no playlist or no cache service there is nothing to update, and the result is
        // false.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(hasChanges);
        }
        boolean hasNetwork = ConnectivityUtils.isNetworkAvailable();
        // isWifiConnected gates the QUEUED download branch below; isNetworkAvailable gates
        // availability.
        boolean wifiOnly = ConnectivityUtils.isWifiConnected();

        if (activity.audioService != null) {
            // When the service is not playing this playlist, currentItem is AudioItem.empty()
            // rather than the service's item. The current-item step below is then skipped for
            // every item, because it also needs isOurPlaylist.
            boolean isOurPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem currentItem = isOurPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();

            for (int i = 0; i < count; i++) {
                // Cancellation is checked once per item, so a cancelled run stops between items.
                // AsyncTask then calls onCancelled instead of onPostExecute, and the partial
                // result is not applied.
                if (isCancelled()) break;

                AudioItem item = activity.playlist.getItem(i);
                // Null entries are skipped; an entry whose URI is not in the cache service gets
                // only the current-item step.
                if (item == null) continue;

                String url = item.getUri();
                boolean isCurrentItem = AudioItem.isSame(item, currentItem);

                if (activity.cacheService.contains(url)) {
                    CacheItem cacheItem = activity.cacheService.getItem(url);

                    // Availability is cleared unless the network is up and the item is cached.
                    // With no network, every available entry becomes unavailable.
                    if (cacheItem.isAvailable() && !(hasNetwork && activity.isCached(url))) {
                        activity.cacheService.setAvailable(url, false);
                        hasChanges = true;
                    }

                    CacheState state = cacheItem.getState();

                    // On Wi-Fi, queued entries for downloadable items not yet downloaded start
                    // downloading. This path does not set hasChanges.
                    if (wifiOnly && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !activity.cacheService.isDownloaded(url)) {
                            activity.cacheService.download(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                            (!isOurPlaylist || !isCurrentItem)) {
                        // A PLAYING or STREAMING entry is set to STOPPED when the service is on
                        // another playlist or this is not its current item.
                        activity.cacheService.setStatus(url, CacheState.STOPPED);
                        hasChanges = true;
                    }
                }

                // Runs whether or not the item had a cache entry. The stop step never fires for
                // the current item, so this sets its final state. If the service is neither
                // playing nor paused, the state is left as it is.
                if (isOurPlaylist && isCurrentItem) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(url, CacheState.STREAMING);
                        } else {
                            activity.cacheService.setStatus(url, CacheState.PLAYING);
                        }
                        hasChanges = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(url, CacheState.PAUSED);
                        hasChanges = true;
                    }
                }
            }
        } else {
            // Without an audio service only availability is cleared: no states change and no
            // downloads start.
            int count = activity.playlist.size();

            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;

                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;

                String url = item.getUri();

                if (activity.cacheService.contains(url)) {
                    CacheItem cacheItem = activity.cacheService.getItem(url);

                    if (cacheItem.isAvailable() && !(hasNetwork && activity.isCached(url))) {
                        activity.cacheService.setAvailable(url, false);
                        hasChanges = true;
                    }
                }
            }
        }

        return new Boolean(hasChanges);
    }

    @Override
    protected final void onCancelled() {
        // No action needed on cancellation
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        // Unboxing is safe from null because doInBackground returns a Boolean on every path.
        if (!isCancelled() && hasChanges.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
