/*
 * Walks the Audio77172 playlist in the background and checks each item against the cache service.
 * A cached entry is unmarked when storage is unavailable or the file check fails. While a playback
 * service is set, more happens: queued entries start downloading when online, stray playing or
 * streaming states become STOPPED, and the current item takes the service's state. doInBackground
 * returns true if any entry changed, and onPostExecute then refreshes the list adapter on the UI
 * thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with stored files and the playback state.
final class CacheRefreshTask58 extends AsyncTask {

    /**
     * The no-argument constructor leaves this null, so the caller must assign it before execute,
     * because doInBackground reads it at once.
     */
    Audio77172 activity;

    CacheRefreshTask58() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {

        boolean result = false;

        boolean changed = false;

        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false.
        if (activity.playlist == null || activity.cacheService == null) {

            result = false;

            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
        } else {
            // Storage and network status are read once per run, so a change during the loop is
            // only seen on the next run.
            boolean storageAvailable = ConnectivityUtils.isStorageAvailable();
            boolean online = ConnectivityUtils.isOnline();
            AudioItem current;

            if (activity.service != null) {
                // The service's current item only counts when the service plays this same
                // playlist. Otherwise current is AudioItem.empty(), which each item is compared
                // against instead.
                boolean currentPlaylist = activity.playlist.isSameAs(activity.service.getPlaylist());
                if (currentPlaylist) {
                    current = activity.service.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }

                int count = activity.playlist.size();
                int index = 0;

                // This loop leaves only through this check. When index reaches count or the task
                // is cancelled, it returns the changed flag gathered so far. An empty playlist
                // gives count 0 and returns false at once.
                do {
                    if (index >= count || isCancelled()) {

                        result = changed;

                        return new Boolean(result);
                    }

                    AudioItem audioItem = activity.playlist.get(index);

                    if (audioItem != null) {

                        String url = audioItem.getUrl();
                        boolean currentItem = audioItem.sameAs(current);

                        if (activity.cacheService.contains(url)) {
                            CacheItem cacheItem = activity.cacheService.get(url);
                            if (cacheItem.isCached()) {
                                boolean cacheValid;

                                // A cached entry stays valid only if storage is available and
                                // access$3300 passes for its URL. Otherwise it is unmarked and
                                // counted as a change.
                                if (storageAvailable && Audio77172.access$3300(activity, url))
                                    cacheValid = true;
                                else
                                    cacheValid = false;

                                if (!cacheValid) {
                                    activity.cacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry starts a download only while online, and only if the
                            // item is downloadable and its download is not complete. This branch
                            // does not set changed.
                            if (online && cacheState == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getDownload().isComplete())
                                    activity.cacheService.startDownload(audioItem.getUrl(), false, false);
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!currentPlaylist || !currentItem)) {
                                // An entry left PLAYING or STREAMING for anything other than the
                                // service's current item in this playlist is reset to STOPPED.
                                activity.cacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is overwritten from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
                        // This runs whether or not the URL had a cache entry.
                        if (currentPlaylist && currentItem) {
                            if (activity.service.isPlaying()) {
                                if (activity.service.isStreaming()) {
                                    activity.cacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.service.isPaused()) {
                                activity.cacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    index++;
                } while (true);
            }

            // Reached only when no playback service is set. Only the cached-file validity check
            // runs here, with no state changes.
            int count = activity.playlist.size();

            // Cancellation is checked before each item, so the loop can stop early with whatever
            // changes it has made.
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem audioItem = activity.playlist.get(index);

                if (audioItem != null) {

                    String url = audioItem.getUrl();

                    if (activity.cacheService.contains(url)) {

                        CacheItem cacheItem = activity.cacheService.get(url);
                        if (cacheItem.isCached()) {

                            boolean cacheValid;
                            if (storageAvailable && Audio77172.access$3300(activity, url))
                                cacheValid = true;
                            else
                                cacheValid = false;

                            if (!cacheValid) {
                                activity.cacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }

            result = changed;
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object value) {

        Boolean result = (Boolean) value;

        // Rows are redrawn only for a run that was not cancelled and changed at least one entry.
        // doInBackground always returns a Boolean, so the cast and the unboxing do not see null.
        if (!isCancelled() && result.booleanValue()) {

            // A null adapter is skipped.
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}
