/*
 * Background pass that reconciles the cache service's per-item availability and state with the
 * network status and the audio service, then refreshes the playlist list when anything changed.
 * doInBackground walks every playlist item and marks available cached items unavailable when
 * offline or not isCached. When an audio service exists, it also starts queued downloads on wifi,
 * stops stray playing or streaming items and writes the current item's playing, streaming or
 * paused state. Its Boolean result reaches onPostExecute, which calls notifyDataSetChanged on the
 * list adapter only when the result is true.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask2 extends AsyncTask {

    /**
     * Must be assigned before the task runs: doInBackground and onPostExecute dereference it with
     * no null check.
     */
    Audio77087 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // values to be returned
        boolean changed = false;

        // Without a playlist or a cache service there is nothing to reconcile, and FALSE keeps
        // onPostExecute from touching the adapter.
        if ((activity.playlist == null) || (activity.audioCacheService == null)) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return Boolean.FALSE;
        }

        // network info
        boolean networkAvailable = ConnectivityUtils.isNetworkAvailable();
        // Both network flags are read once per run, so every item is judged against the same
        // snapshot.
        boolean wifiConnected = ConnectivityUtils.isWifiConnected();

        // With no audio service only the availability rule is applied; downloads and state updates
        // need the service.
        if (activity.audioService == null) {
            // check each playlist item
            int count = activity.playlist.size();

            // Cancellation stops the walk between items, and changes already written to the cache
            // service stay.
            for (int i = 0; (i < count) && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);

                if (item != null) {
                    String id = item.getUri();

                    if (activity.audioCacheService.contains(id)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(id);

                        // unless we're online and it's protected, it's no longer available
                        if (cacheItem.isAvailable()) {
                            if (!networkAvailable || !activity.isCached(id)) {
                                changed = true;
                                activity.audioCacheService.setAvailable(id, false);
                            }
                        }
                    }
                }
            }
        }
        else {
            // if it's the current playlist then get current item reference
            boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            // When the playlists differ, samePlaylist alone blocks the stop exemption and the
            // current-item update below, whatever isSame returns for the empty item.
            AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

            // check each playlist item
            int count = activity.playlist.size();

            for (int i = 0; (i < count) && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);

                if (item != null) {
                    String id = item.getUri();
                    boolean sameItem = AudioItem.isSame(item, currentItem);

                    if (activity.audioCacheService.contains(id)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(id);

                        // unless we're online and it's protected, it's no longer available
                        if (cacheItem.isAvailable()) {
                            if (!networkAvailable || !activity.isCached(id)) {
                                changed = true;
                                activity.audioCacheService.setAvailable(id, false);
                            }
                        }

                        // update cache status
                        CacheState state = cacheItem.getState();

                        // queued download
                        if (wifiConnected && (state == CacheState.QUEUED)) {
                            if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(id)) {
                                activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        // streaming / playing changes
                        else {
                            // stop the item if it's streaming / playing and not the current item
                            if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                // Example: item 4 is PLAYING while the service's current item is
                                // item 7, so item 4 gets STOPPED and the run counts as changed.
                                if (!samePlaylist || !sameItem) {
                                    changed = true;
                                    activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                }
                            }
                        }
                    }
                    // update current item state
                    if (samePlaylist && sameItem) {
                        // changed is set whenever the current item is playing or paused, even if
                        // the stored state already matched, so such runs always refresh the list.
                        // A current item that is neither playing nor paused is left alone.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                changed = true;
                                activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                            }
                            else {
                                changed = true;
                                activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                            }
                        }
                        else if (activity.audioService.isPaused()) {
                            changed = true;
                            activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }


    @Override
    protected final void onPostExecute(Object result) {
        if (isCancelled()) {
            return;
        }

        // check if anything changed
        if (((Boolean)result).booleanValue()) {
            // update the playlist adapter data
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
