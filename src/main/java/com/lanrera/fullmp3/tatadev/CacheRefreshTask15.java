/*
 * Runs off the UI thread and walks every playlist item, adjusting its cache entry. Downloaded
 * entries are marked unavailable when offline or when they are not the current item, and queued
 * entries start downloading on Wi-Fi. Playback statuses are reset, or taken from the bound player
 * service. The pass returns whether anything changed, and onPostExecute then refreshes the list
 * adapter on the UI thread. No constructor sets activity, so the caller must assign it before
 * execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player.
final class CacheRefreshTask15 extends AsyncTask {

    /**
     * Owning activity; assigned by the caller after construction.
     */
    Audio77075 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set only by setAvailable or setStatus calls, so the adapter is refreshed only when an
        // entry was touched.
        boolean changed = false;
        // Without a playlist or cache service nothing is done and false is returned.
        if (activity.playlist != null && activity.cacheService != null) {
            // Connectivity is sampled once for the whole pass, not per item.
            boolean connected = ConnectivityUtils.isConnected();
            boolean onWifi = ConnectivityUtils.isWifi();
            AudioItem currentItem;
            // With no bound player there is no current track, so the else branch only updates
            // availability.
            if (activity.service != null) {
                boolean samePlaylist;
                // Items are compared with the service's current item only when both show the same
                // playlist; otherwise they are compared with AudioItem.empty().
                if (activity.playlist.isSameAs(activity.service.getPlaylist())) {
                    samePlaylist = true;
                } else {
                    samePlaylist = false;
                }
                if (samePlaylist) {
                    currentItem = activity.service.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                for (int index = 0; index < count; index++) {
                    // Checked before each item so cancel(true) ends the loop early; changes
                    // already made stay in the cache service.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = (AudioItem) activity.playlist.getItem(index);
                    if (audioItem == null) {
                        continue;
                    }
                    String id = audioItem.getId();
                    boolean matchesCurrent;
                    if (audioItem.matches(currentItem)) {
                        matchesCurrent = true;
                    } else {
                        matchesCurrent = false;
                    }
                    if (activity.cacheService.contains(id)) {
                        CacheItem cacheItem = activity.cacheService.getItem(id);
                        // A downloaded entry becomes unavailable when there is no connection or it
                        // is not the activity's current item; for example, offline every
                        // downloaded entry gets setAvailable(false).
                        if (cacheItem.isDownloaded() && (!connected || !Audio77075.isCurrentItem(activity, id))) {
                            activity.cacheService.setAvailable(id, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // On Wi-Fi a queued, loadable item whose file is missing starts
                        // downloading; this alone does not set changed.
                        if (onWifi && cacheState == CacheState.QUEUED) {
                            if (audioItem.isLoadable() && !audioItem.getFile().exists()) {
                                activity.cacheService.download(audioItem.getId(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING
                            || cacheState == CacheState.STREAMING) {
                            // A PLAYING or STREAMING status left on an item that is not the
                            // service's current track is reset to STOPPED.
                            if (!samePlaylist || !matchesCurrent) {
                                activity.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current track's status is then taken from the service: STREAMING or
                    // PLAYING while playing, PAUSED when paused, otherwise left as it is; this
                    // runs even if the id is not in the cache service.
                    if (samePlaylist && matchesCurrent) {
                        if (activity.service.isPlaying()) {
                            if (activity.service.isStreaming()) {
                                activity.cacheService
                                    .setStatus(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService
                                    .setStatus(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (activity.service.isPaused()) {
                            activity.cacheService
                                .setStatus(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

            } else {
                // Without the player service only the availability rule applies, and statuses are
                // left untouched.
                int count = activity.playlist.size();
                for (int index = 0; index < count; index++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = (AudioItem) activity.playlist.getItem(index);
                    if (audioItem == null) {
                        continue;
                    }
                    String id = audioItem.getId();
                    if (!activity.cacheService.contains(id)) {
                        continue;
                    }
                    CacheItem cacheItem = activity.cacheService.getItem(id);
                    if (cacheItem.isDownloaded() && (!connected || !Audio77075.isCurrentItem(activity, id))) {
                        activity.cacheService.setAvailable(id, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // No refresh happens after cancellation or when nothing changed, and a null adapter is
        // skipped.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
