/*
 * Walks the Audio77101 activity's playlist on a background thread and brings the cache service's
 * per-item flags in line with connectivity and with the playback service. For each cached item it
 * may clear the available flag, start downloads of queued items on wifi, and stop stale PLAYING or
 * STREAMING entries. The service's current item is then marked STREAMING, PLAYING or PAUSED. The
 * Boolean result tells onPostExecute whether the adapter must be notified.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt2 extends AsyncTask {
    /**
     * Must be assigned before execute(), because no constructor sets it and doInBackground
     * dereferences it without a null check.
     */
    Audio77101 activity;

    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if(activity.playlist == null || activity.audioCacheService == null) {
            if(activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return new Boolean(changed);
        }
        // Connectivity is read once, so it stays fixed for the whole pass.
        boolean online = ConnectivityUtils.isOnline();
        boolean wifi = ConnectivityUtils.isWifi();
        if(activity.audioService != null) {
            boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            // The current item counts only when both playlists match; otherwise AudioItem.none()
            // is compared instead.
            AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.none();
            int count = activity.playlist.size();
            int j = 0;
            // isCancelled() is checked before each item; changes made before cancellation stay
            // counted.
            while(j < count && !isCancelled())  {
                AudioItem listItem = activity.playlist.getItem(j);
                if(listItem != null) {
                    String key = listItem.getKey();
                    boolean isCurrent = listItem.matches(currentItem);
                    if(activity.audioCacheService.contains(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        // Availability is cleared when offline, or when online and isItemInUse is
                        // false for the key.
                        if(cacheItem.isAvailable() && (!online || !Audio77101.isItemInUse(activity, key))) {
                            activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getStatus();
                        // Queued items download only on wifi, when downloadable and their source
                        // is not complete; otherwise they stay queued.
                        if(wifi && state == CacheState.QUEUED) {
                            if(listItem.isDownloadable() && !listItem.getSource().isComplete()) {
                                activity.audioCacheService.download(listItem.getKey(), false, false);
                            }
                        } else
                        if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            // Only entries that are not the service's current item, or any such
                            // entry when the playlists differ, are stopped.
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs whether or not the cache contains the key; a service that is neither
                    // playing nor paused changes nothing.
                    if(samePlaylist && isCurrent) {
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                j++;
            }
        } else {
            // With no playback service only availability flags are updated.
            int count = activity.playlist.size();
            for(int l = 0; l < count && !isCancelled(); l++) {
                AudioItem listItem = activity.playlist.getItem(l);
                if(listItem != null) {
                    String key = listItem.getKey();
                    if(activity.audioCacheService.contains(key) && activity.audioCacheService.getItem(key).isAvailable() && (!online || !Audio77101.isItemInUse(activity, key))) {
                        activity.audioCacheService.setAvailable(key, false);
                        changed = true;
                    }
                }
            }

        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }


    protected final void onPostExecute(Object result) {
        if(!isCancelled()) {
            Boolean changed = (Boolean)result;
            if(changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
