/*
 * Runs a background pass over PlaylistActivity's playlist that brings each cached entry's flags
 * and state into line with connectivity and the audio service, and reports whether anything
 * changed. With an audio service it clears stale downloaded flags, starts queued downloads, stops
 * entries marked playing that are not current, and marks the current item as streaming, playing or
 * paused. Without an audio service it only clears downloaded flags. onPostExecute receives the
 * result on the UI thread and refreshes the list adapter only if the pass changed something and
 * was not cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackStatusTask extends AsyncTask {
    /**
     * Must be set before execute, since doInBackground dereferences it without a null check.
     */
    PlaylistActivity player;    
    
    @Override
    final protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, and the task returns
        // false.
        if (this.player.playlist == null || this.player.cacheService == null) {
            if (this.player.playlist != null) {
                AudioCacheService cacheService = this.player.cacheService;
            }
        } else {
            boolean connected = ConnectivityUtils.isConnected();
            boolean downloadAllowed = ConnectivityUtils.isDownloadAllowed();
            boolean hasAudioService = this.player.audioService != null;
            if (hasAudioService) {
                // The current item counts only when the service is playing this same playlist; if
                // not, currentItem is AudioItem.empty(), and every current-item branch below also
                // requires isCurrentPlaylist.
                boolean isCurrentPlaylist = this.player.playlist.isSameAs(this.player.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                
                int playlistSize = this.player.playlist.size();
                changed = false;
                // isCancelled is checked on each step so a cancelled pass stops early; changes
                // already made stay in place.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem item = this.player.playlist.get(i);
                    if (item != null) {
                        String s = item.getKey();
                        boolean isCurrentItem = item.matches(currentItem);
                        if (this.player.cacheService.contains(s)) {
                            CacheItem cacheItem = this.player.cacheService.get(s);
                            // Clear the downloaded flag of entries that are no longer kept
                            if (cacheItem.isDownloaded()) {
                                // An entry stays downloaded only while the device is connected and
                                // the activity lists it as keep-downloaded; for example, when
                                // offline every downloaded entry loses its flag.
                                boolean isKeptDownloaded = connected && PlaylistActivity.isKeepDownloaded(this.player, s);
                                if (!isKeptDownloaded) {
                                    this.player.cacheService.setDownloaded(s, false);
                                    changed = true;
                                }
                            }
                            
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry starts downloading only if downloads are allowed and
                            // the item is downloadable and not local; starting a download does not
                            // set changed.
                            if (downloadAllowed && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && (!item.getSource().isLocal())) {
                                    this.player.cacheService.download(item.getKey(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // An entry still marked playing or streaming that is not the
                                // service's current item is reset to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    this.player.cacheService.setState(s, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs whether or not the key is cached. The current item's state is set
                        // from the service on every pass and always counts as a change, even when
                        // the state was already the same; if the service is neither playing nor
                        // paused, nothing is set.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setState(s, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.cacheService.setState(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setState(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only the downloaded-flag rule applies, with the same connected
                // and keep-downloaded test as above.
                int j = this.player.playlist.size();
                changed = false;
                for (int k = 0; k < j && !isCancelled(); ++k) {
                    AudioItem item = this.player.playlist.get(k);
                    if (item != null) {
                        String key = item.getKey();
                        
                        if (this.player.cacheService.contains(key) && this.player.cacheService.get(key).isDownloaded()) {
                            boolean isKeptDownloaded = connected && PlaylistActivity.isKeepDownloaded(this.player, key);
                            if (!isKeptDownloaded) {
                                this.player.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        
        // Boxed so that onPostExecute can unwrap it.
        return new Boolean(changed);
    }    
    
    @Override
    final protected void onCancelled() {
    }    
    
    @Override
    final protected void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task never touches the adapter; the cast requires the list adapter to be a
        // BaseAdapter.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return;
    }
}
