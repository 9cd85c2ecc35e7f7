/*
 * Runs off the UI thread to bring each playlist entry's cache record in line with the network
 * state and the player, and returns whether any record changed. When a player service exists, it
 * marks entries unavailable if there is no connection or the track is not cached, starts queued
 * downloads over Wi-Fi, stops entries still marked playing or streaming that are not current, and
 * stamps the current entry as streaming, playing or paused. Without a player service only the
 * availability check runs. The adapter is redrawn on the UI thread only when something changed.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Async task that syncs the cache state of the playlist items with the player
final class CacheSyncTask5 extends AsyncTask {
    
    /**
     * This must be assigned before execute(), because doInBackground dereferences it without a
     * null check.
     */
    Audio77132 activity;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean needsUpdate = false;
        boolean hasPlaylist = activity.playlist != null;
        boolean hasCacheService = activity.audioCacheService != null;
        
        // With no playlist or no cache service, no record is touched and the task returns false.
        if (!hasPlaylist || !hasCacheService) {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
        } else {
            boolean hasInternet = ConnectivityUtils.isNetworkAvailable();
            boolean hasWiFi = ConnectivityUtils.isWifiConnected();
            boolean hasAudioService = activity.audioService != null;
            
            if (hasAudioService) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                boolean isInPlaylist = activity.playlist.matches(servicePlaylist);
                // When the service plays a different playlist, the empty item stands in for the
                // current one, and the isInPlaylist check below stops every playing or streaming
                // entry.
                AudioItem currentItem = isInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                
                int itemCount = activity.playlist.size();
                
                for (int i = 0; i < itemCount; i++) {
                    // Checked once per entry so that cancel(true) ends the scan early. After
                    // cancellation AsyncTask calls onCancelled instead of onPostExecute, so the
                    // partial result is dropped.
                    if (isCancelled()) break;
                    
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        
                        if (activity.audioCacheService.contains(itemUrl)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(itemUrl);
                            // An available entry is demoted when the device is offline or
                            // isTrackCached returns false. For example, with hasInternet false
                            // every available cached entry becomes unavailable and needsUpdate
                            // turns true.
                            if (cacheItem.isAvailable()) {
                                boolean isActive = hasInternet && activity.isTrackCached(itemUrl);
                                if (!isActive) {
                                    activity.audioCacheService.setAvailable(itemUrl, false);
                                    needsUpdate = true;
                                }
                            }
                            
                            CacheState state = cacheItem.getState();
                            // Downloads start only on Wi-Fi, only for QUEUED entries, and only
                            // when the item is downloadable and not already downloaded. Starting a
                            // download does not set needsUpdate.
                            if (hasWiFi && state == CacheState.QUEUED) {
                                boolean isReady = item.isDownloadable();
                                if (isReady && !activity.audioCacheService.isDownloaded(itemUrl)) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark is reset to STOPPED unless this
                                // entry is the service's current item in the same playlist.
                                if (!isInPlaylist || !isCurrentItem) {
                                    activity.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                        }
                        
                        // This step runs whether or not the entry had a cache record. A current
                        // entry that is neither playing nor paused keeps its existing status.
                        if (isInPlaylist && isCurrentItem) {
                            boolean isPlaying = activity.audioService.isPlaying();
                            if (isPlaying) {
                                boolean isStreaming = activity.audioService.isStreaming();
                                if (isStreaming) {
                                    activity.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    activity.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else {
                                boolean isPaused = activity.audioService.isPaused();
                                if (isPaused) {
                                    activity.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);
                                    needsUpdate = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a player service, only availability is rechecked; statuses and downloads
                // are left alone.
                int itemCount = activity.playlist.size();
                
                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) break;
                    
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        if (activity.audioCacheService.contains(itemUrl)
                                && activity.audioCacheService.getItem(itemUrl).isAvailable()) {
                            boolean isActive = hasInternet && activity.isTrackCached(itemUrl);
                            if (!isActive) {
                                activity.audioCacheService.setAvailable(itemUrl, false);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        
        // The result is boxed because the raw AsyncTask works with Object; onPostExecute casts it
        // back.
        return new Boolean(needsUpdate);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsUpdate = (Boolean) result;
        boolean cancelled = isCancelled();
        
        // The adapter is notified once per run, not once per changed entry.
        if (!cancelled && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final void onCancelled() {
    }
}
