/*
 * Walks the Audio77100 activity's playlist on a background thread and brings the cache service's
 * per-item flags in line with connectivity and with the playback service. For each item the cache
 * holds, it may clear the available flag, send queued items to download on wifi, and reset PLAYING
 * or STREAMING entries to STOPPED unless they are the service's current item. The current item is
 * then marked STREAMING, PLAYING or PAUSED from the service state. The task returns whether any
 * flag changed, and onPostExecute refreshes the list adapter only in that case.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask20 extends AsyncTask {
    /**
     * Must be assigned before execute(), because no constructor sets it and doInBackground
     * dereferences it without a null check.
     */
    Audio77100 activity;



    /**
     * Every change sets changed to true; the result is always a non-null Boolean, which
     * onPostExecute unboxes.
     */
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if(activity.playlist == null || activity.audioCacheService == null) {
            if(activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return new Boolean(changed);
        }
        // Connectivity is sampled once per run, so a change during the loop is seen only on the
        // next execution.
        boolean online = ConnectivityUtils.isNetworkAvailable();
        boolean wifi = ConnectivityUtils.isWifiConnected();
        if(activity.audioService != null) {
            boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            // The service's current item only counts when the activity shows the same playlist the
            // service plays. Otherwise AudioItem.empty() is compared instead.
            AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();
            int j = 0;
            // isCancelled() is checked before each item, so a cancelled task stops at the next
            // item, and changes made so far are kept.
            for(; j < count && !isCancelled(); j++) {
                AudioItem listItem = activity.playlist.getItem(j);
                if(listItem != null) {
                    String key = listItem.getUri();
                    boolean isCurrent = AudioItem.isSame(listItem, currentItem);
                    if(activity.audioCacheService.contains(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        // The available flag is cleared whenever offline. When online, it is
                        // cleared only for items without a cached file.
                        if(cacheItem.isAvailable() && (!online || !Audio77100.isTrackCached(activity, key))) {
                            activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries go to download only on wifi and only if not yet
                        // downloaded. Without wifi they stay queued.
                        if(wifi && state == CacheState.QUEUED) {
                            if(listItem.isDownloadable() && !activity.audioCacheService.isDownloaded(key)) {
                                activity.audioCacheService.download(listItem.getUri(), false, false);
                            }
                        } else
                        if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            // For example, a STREAMING entry that is not the current item, or any
                            // such entry when the playlists differ, becomes STOPPED.
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs even for items the cache does not contain. A service that is
                    // neither playing nor paused leaves the status unchanged.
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
            }

        } else {
            // Without a playback service only availability flags are updated; play states and
            // downloads are left alone.
            int count = activity.playlist.size();
            int i = 0;
            while(i < count && !isCancelled())  {
                AudioItem listItem = activity.playlist.getItem(i);
                if(listItem != null) {
                    String key = listItem.getUri();
                    if(activity.audioCacheService.contains(key) && activity.audioCacheService.getItem(key).isAvailable() && (!online || !Audio77100.isTrackCached(activity, key))) {
                        activity.audioCacheService.setAvailable(key, false);
                        changed = true;
                    }
                }
                i++;
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }


    /**
     * Skipped after cancellation; the adapter is notified only when a flag changed, and a null
     * adapter is tolerated.
     */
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
