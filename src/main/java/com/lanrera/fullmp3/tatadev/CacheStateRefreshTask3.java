/*
 * Walks the activity's playlist on a background thread and reconciles each item's cache record
 * with the player. It clears caching flags except on the connected item being played, starts
 * queued downloads when allowed, marks playing or streaming records as stopped unless they belong
 * to the player's current item, and copies the player's state onto the current item.
 * doInBackground returns whether any record changed, and onPostExecute refreshes the list only
 * then. With no player bound, only caching flags are cleared.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask3 extends AsyncTask {

    CacheStateRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // Without both a playlist and the cache service nothing can be reconciled, so the result
        // is false.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean connected = ConnectivityUtils.isConnected();
            boolean downloadAllowed = ConnectivityUtils.canDownload();
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                // When the playlists differ, the current item is not looked up, and every check
                // that uses isCurrent is also gated by samePlaylist.
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancel stops the scan between items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.get(i);
                    if (audioItem != null) {
                        String key = audioItem.getKey();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        if (activity.cacheService.contains(key)) {
                            CacheItem cacheItem = activity.cacheService.get(key);
                            // A caching flag survives only while connected and this key is the
                            // item being played. For example, connected but playing another item
                            // clears it.
                            if (cacheItem.isCaching() && !(connected && Audio77179.isPlayingItem(activity, key))) {
                                activity.cacheService.setCaching(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts caching only if it is cacheable and not local,
                            // and starting does not count as a change.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getSource().isLocal())
                                    activity.cacheService.startCaching(audioItem.getKey(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                activity.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // the playing item mirrors the player's state
                        if (samePlaylist && isCurrent) {
                            // Applied whether or not the cache service holds the key. While
                            // something plays, every run reports a change, and a player neither
                            // playing nor paused leaves the state untouched.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No player bound: only stale caching flags are cleared, using the same
                // connected-and-playing rule.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.get(i);
                    if (audioItem != null) {
                        String key = audioItem.getKey();
                        if (activity.cacheService.contains(key) && activity.cacheService.get(key).isCaching() && !(connected && Audio77179.isPlayingItem(activity, key))) {
                            activity.cacheService.setCaching(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }
        // Boxed so AsyncTask hands it to onPostExecute as an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task skips the refresh even if records changed.
        if (!isCancelled() && changed) {
            // The cast assumes the list adapter is a BaseAdapter.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Not set by the constructor, so it must be assigned before the task runs or doInBackground
     * throws NullPointerException.
     */
    Audio77179 activity;
}
