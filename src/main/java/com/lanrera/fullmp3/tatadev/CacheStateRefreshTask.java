/*
 * Brings each playlist item's cache record in line with connectivity and the playback service on a
 * background thread, then asks the list adapter to redraw on the UI thread if anything changed.
 * With a service bound, cached items lose their available flag unless online use is allowed and
 * the item is current. In that case queued remote streamable tracks start downloading when
 * downloads are allowed, stale PLAYING or STREAMING marks drop to STOPPED, and the service's
 * current item is marked STREAMING, PLAYING or PAUSED. Without a service only the availability
 * pass runs. The player field has no constructor and must be assigned before execute().
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/*
 * Task that refresh item cache state
 */

final class CacheStateRefreshTask extends AsyncTask {
    
    @Override
    protected final Object doInBackground(Object... unused) {
        
        // A single flag collects changes from every branch and becomes the task result that
        // onPostExecute unboxes.
        boolean notifyChange = false;
        
        // With no playlist or no cache service the task returns false and the adapter is never
        // touched.
        if(player.playlist != null && player.cacheService != null) {
            
            int index, count;
            // Both connectivity settings are read once per run, so a change during the loop shows
            // only on the next refresh.
            final boolean onlineAllowed = ConnectivityUtils.isOnlineAllowed();
            final boolean downloadAllowed = ConnectivityUtils.isDownloadAllowed();
            
            String key;
            AudioItem item;
            CacheItem cacheItem;
            boolean onlyCached;
            
            CacheState current;
            
            // Whether a service is bound picks the full pass below or the availability-only pass
            // in the else branch.
            if(player.service != null) {
            
                final AudioItem currentItem;
                
                /*
                 * playlist for service
                 */
                
                final boolean playlistMatch = player.playlist.isCurrentPlaylist(player.service.getPlaylist());
                
                /*
                 * current item for service
                 */
                
                if(playlistMatch) {
                
                    /*
                     * compare both current item
                     */
                
                    currentItem = player.service.getCurrentItem();
                
                } else {
                
                    // Outside a matching playlist the comparison item is AudioItem.none(). The
                    // status code below also requires playlistMatch, so onlyCached has no effect
                    // there whatever isSameAs returns.
                    currentItem = AudioItem.none();
                
                }
                
                /*
                 * set new notify change state for all items in playlist
                 */
                
                for(index = 0, count = player.playlist.size(); index < count && !isCancelled(); index++) {
                    
                    // Null playlist entries are skipped. Because isCancelled() is in the loop
                    // condition, cancel(true) stops the scan between items.
                    if((item = player.playlist.getItem(index)) != null) {
                        
                        /*
                         * item key
                         */
                        
                        key = item.getKey();
                        
                        /*
                         * item is the current item
                         */
                        
                        onlyCached = item.isSameAs(currentItem);
                        
                        /*
                         * only update change if the item is on cache,
                         * the player state is checked later
                         */
                        
                        if(player.cacheService.contains(key)) {
                            
                            cacheItem = player.cacheService.getItem(key);
                            
                            /*
                             * mark as unavailable when online is not
                             * allowed or the item is not current
                             */
                            
                            if(cacheItem.isAvailable() && !(onlineAllowed && Audio77159.isCurrentItem(player, key))) {
                                
                                // Only items that are still available are rewritten. A repeat run
                                // therefore does not report the same item again. Example: online
                                // allowed and the key not current, so the flag is cleared and
                                // notifyChange becomes true.
                                player.cacheService.setAvailable(key, false);
                                
                                /*
                                 * notify change
                                 */
                                
                                notifyChange = true;
                                
                            }
                            
                            current = cacheItem.getState();
                            
                            // A QUEUED item with downloads disallowed falls to the else-if, which
                            // does not match QUEUED, so nothing happens. Local or non-streamable
                            // queued items stay queued. download() does not set notifyChange, so
                            // starting one does not redraw the list.
                            if(downloadAllowed && current == CacheState.QUEUED) {
                                
                                /*
                                 * download queued streamable remote tracks
                                 */
                                
                                if(item.isStreamable() && !item.getSource().isLocal()) {
                                    
                                    player.cacheService.download(item.getKey(), false, false);
                                    
                                }
                                
                            } else if(current == CacheState.PLAYING || current == CacheState.STREAMING) {
                                
                                // A PLAYING or STREAMING mark is dropped when the service plays
                                // another playlist or this item is not its current one. Example:
                                // item B is marked PLAYING while the service plays item A from the
                                // same list, so B becomes STOPPED.
                                if(!playlistMatch || !onlyCached) {
                                    
                                    /*
                                     * playlist or item not match
                                     */
                                    
                                    player.cacheService.setStatus(key, CacheState.STOPPED);
                                    
                                    /*
                                     * notify change
                                     */
                                    
                                    notifyChange = true;
                                    
                                }
                                
                            }
                            
                        }
                        
                        /*
                         * detect player state
                         */

                        if(playlistMatch && onlyCached) {
                            
                            // This check runs for matching items whether or not they are cached.
                            // Every setStatus here raises notifyChange, so a refresh while playing
                            // or paused redraws the list. If the service is neither playing nor
                            // paused, the status is left as it is.
                            if(player.service.isPlaying()) {
                                
                                // Streaming is checked only while playing and wins over PLAYING.
                                if(player.service.isStreaming()) {
                                    
                                    player.cacheService.setStatus(key, CacheState.STREAMING);
                                    
                                    /*
                                     * notify change
                                     */
                                    
                                    notifyChange = true;
                                    
                                } else {
                                    
                                    player.cacheService.setStatus(key, CacheState.PLAYING);
                                    
                                    /*
                                     * notify change
                                     */
                                    
                                    notifyChange = true;
                                    
                                }
                                
                            } else if(player.service.isPaused()) {
                                
                                player.cacheService.setStatus(key, CacheState.PAUSED);
                                
                                /*
                                 * notify change
                                 */
                                
                                notifyChange = true;
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
            } else {
                
                /*
                 * set new notify change state for all items in playlist
                 */
                
                for(index = 0, count = player.playlist.size(); index < count && !isCancelled(); index++) {
                    
                    // With no service, no status is touched. Only the available flag is revisited,
                    // under the same online-and-current rule as the pass above.
                    if((item = player.playlist.getItem(index)) != null) {
                        
                        /*
                         * item key
                         */
                        
                        key = item.getKey();
                        
                        /*
                         * only update the item is on cache
                         */
                        
                        if(player.cacheService.contains(key)) {
                            
                            cacheItem = player.cacheService.getItem(key);
                            
                            /*
                             * mark as unavailable when online is not
                             * allowed or the item is not current
                             */
                            
                            if(cacheItem.isAvailable() && !(onlineAllowed && Audio77159.isCurrentItem(player, key))) {
                                
                                player.cacheService.setAvailable(key, false);
                                
                                /*
                                 * notify change
                                 */
                                
                                notifyChange = true;
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        
        /*
         * notify change
         */
        
        return new Boolean(notifyChange);
        
    }
    
    /**
     * Cancellation does nothing extra here; no adapter call happens, because onPostExecute checks
     * isCancelled() as well.
     */
    @Override
    protected final void onCancelled() {
    }
        
    @Override
    protected final void onPostExecute(Object result) {
        
        // The Boolean built in doInBackground; it is unboxed in the test below.
        final Boolean notifyChange = (Boolean)result;
        
        /*
         * check the notify change flag
         */
        
        if(!isCancelled() && notifyChange) {
            
            final BaseAdapter changeAdapter;
            
            /*
             * notify change if found adapter
             */
            
            if((changeAdapter = (BaseAdapter)player.getListAdapter()) != null) {
                
                changeAdapter.notifyDataSetChanged();
                
            }
            
        }
        
    }
    
    /*
     * player reference
     */
    
    Audio77159 player;
    
}
