/*
 * Walks the playlist of the Audio77164 held in activity on a background thread and updates each
 * item's cache entry from connectivity and the audio service. Entries are deactivated when offline
 * or refused by access$3300; in Wi-Fi-only mode, queued remote downloads are taken off the queue;
 * stale playing states become STOPPED and the item now playing gets PLAYING, STREAMING or PAUSED.
 * The Boolean result tells onPostExecute whether to redraw the list. activity must be set before
 * execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask2 extends AsyncTask {

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // false, not null, keeps the unboxing in onPostExecute from failing.
        if(activity.playlist == null || activity.cacheService == null)
            return new Boolean(false);

        // Connectivity is sampled once per run, so all items see the same values.
        boolean connected = ConnectivityUtils.isConnected();
        boolean wifiOnly = ConnectivityUtils.isWifiOnly();
        if (activity.audioService == null) {
            // Without the audio service only the active cache entries are checked.
            boolean flag = false;
            int itemCount = activity.playlist.size();
            // The loop checks isCancelled on every step; a result from a cancelled run is ignored
            // on the UI thread.
            for(int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = activity.playlist.get(i);
                if(item == null)
                    continue;

                String itemId = item.getId();
                if (!activity.cacheService.contains(itemId))
                    continue;

                CacheItem cacheItem = activity.cacheService.get(itemId);
                // An active entry is kept only if the device is connected and access$3300 returns
                // true for the id; offline, the call is skipped and the entry is deactivated.
                if (cacheItem.isActive() && !(connected && Audio77164.access$3300(activity, itemId))) {
                    activity.cacheService.setActive(itemId, false);
                    flag = true;
                }
            }

            return new Boolean(flag);
        }

        // The audio service is available here, so playback states can be refreshed as well.
        boolean playlistCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
        // If the service plays another playlist, an empty placeholder stands in; the
        // playlistCurrent test below then keeps every item from being stamped with a playback
        // state.
        AudioItem nowPlaying;
        if (playlistCurrent)
            nowPlaying = activity.audioService.getCurrentItem();
        else
            nowPlaying = AudioItem.empty();

        int itemCount = activity.playlist.size();
        boolean modified = false;
        for(int i = 0; i < itemCount && !isCancelled(); i++) {
            AudioItem item = activity.playlist.get(i);
            if (item == null)
                continue;

            String itemId = item.getId();
            boolean itemPlaying = item.matches(nowPlaying);

            // First check if this item is in the cache.
            if (activity.cacheService.contains(itemId)) {
                CacheItem cacheItem = activity.cacheService.get(itemId);

                if (cacheItem.isActive() && !(connected && Audio77164.access$3300(activity, itemId))) {
                    activity.cacheService.setActive(itemId, false);
                    modified = true;
                }

                CacheState currentState = cacheItem.getState();
                // Unqueuing here does not set modified, so this change alone triggers no redraw.
                if (wifiOnly && currentState == CacheState.QUEUED) {
                    if (item.isDownloadable() && !item.getLocation().isLocal()) {
                        activity.cacheService.setQueued(item.getId(), false, false);
                    }
                } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) &&
                           !(playlistCurrent && itemPlaying)) {
                    // Example: B replaced A in the service, so A's old PLAYING state becomes
                    // STOPPED and B is stamped below.
                    activity.cacheService.setState(itemId, CacheState.STOPPED);
                    modified = true;
                }
            }

            if (!playlistCurrent || !itemPlaying)
                continue;

            // Streaming is tested inside playing, so a playing stream becomes STREAMING; neither
            // playing nor paused leaves the state unchanged.
            if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                    activity.cacheService.setState(itemId, CacheState.STREAMING);
                    modified = true;
                } else {
                    activity.cacheService.setState(itemId, CacheState.PLAYING);
                    modified = true;
                }
            } else if (activity.audioService.isPaused()) {
                activity.cacheService.setState(itemId, CacheState.PAUSED);
                modified = true;
            }
        }

        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean modified = (Boolean)result;
        // Redraws only if not cancelled and something changed; the adapter is assumed to be a
        // BaseAdapter.
        if(!isCancelled() && modified.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Activity read from the background thread for its playlist and both services.
     */
    com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
