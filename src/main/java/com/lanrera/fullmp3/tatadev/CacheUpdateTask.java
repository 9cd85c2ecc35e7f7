/*
 * Reconciles each playlist item's cache entry with connectivity and the audio service's playback
 * state on a background thread, then redraws the list on the UI thread if any entry changed.
 * Active entries lose availability unless Wi-Fi is up and the item is the current track, queued
 * entries start downloading on mobile data, stale playing or streaming marks become stopped, and
 * the current item gets the live mark. Without an audio service only the availability pass runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.BaseAdapter;

final class CacheUpdateTask extends android.os.AsyncTask<Object, Object, Object> {

    /**
     * No constructor sets this; the caller must assign it before execute, because doInBackground
     * dereferences it without a null check.
     */
    Audio77178 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean needsUpdate = false;

        // With no playlist or no cache service nothing is inspected and false is returned.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean hasWifi = ConnectivityUtils.isWifiAvailable();
            boolean hasMobile = ConnectivityUtils.isMobileAvailable();

            if (activity.audioService != null) {
                // When the service plays another playlist, currentItem is AudioItem.empty(), and
                // every check below that uses isCurrentItem also tests isCurrentPlaylist.
                boolean isCurrentPlaylist = activity.playlist.contains(activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();

                for (int i = 0; i < count; i++) {
                    // Checked per item, so a cancel stops the walk at the next entry; changes
                    // already made stay.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getId();
                        boolean isCurrentItem = item.matches(currentItem);

                        if (activity.cacheService.contains(itemId)) {
                            CacheItem cacheItem = activity.cacheService.getItem(itemId);

                            if (cacheItem.isActive()) {
                                // E.g. with mobile data only, hasWifi is false, so every active
                                // entry is made unavailable.
                                boolean isCurrentUrl = hasWifi && Audio77178.isCurrentTrack(activity, itemId);

                                if (!isCurrentUrl) {
                                    activity.cacheService.setAvailable(itemId, false);
                                    needsUpdate = true;
                                }
                            }

                            CacheState state = cacheItem.getState();

                            // A started download does not set needsUpdate.
                            if (hasMobile && state == com.lanrera.fullmp3.tatadev.CacheState.QUEUED) {
                                if (item.needsCache() && !item.getCacheInfo().isCached()) {
                                    activity.cacheService.download(item.getId(), false, false);
                                }
                            } else if (state == com.lanrera.fullmp3.tatadev.CacheState.PLAYING || state == com.lanrera.fullmp3.tatadev.CacheState.STREAMING) {
                                // Runs before the live-state step below, so the current item's
                                // mark is overwritten there; if the service is neither playing nor
                                // paused its old mark stays.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                        }

                        if (isCurrentPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }

            } else {
                // Playback marks are left untouched when no audio service is bound.
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemId = item.getId();

                            if (activity.cacheService.contains(itemId)) {
                                CacheItem cacheItem = activity.cacheService.getItem(itemId);

                                if (cacheItem.isActive()) {
                                    boolean isCurrentUrl = hasWifi && Audio77178.isCurrentTrack(activity, itemId);

                                    if (!isCurrentUrl) {
                                        activity.cacheService.setAvailable(itemId, false);
                                        needsUpdate = true;
                                    }
                                }
                            }
                        }
                }
            }
        }

        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean needsUpdate = ((Boolean) result).booleanValue();
        // No redraw when cancelled or nothing changed; a missing adapter is skipped.
        if (!isCancelled() && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
