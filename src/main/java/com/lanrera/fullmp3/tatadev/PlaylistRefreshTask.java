/*
 * Runs off the UI thread over the playlist of Audio77068 and reports through a Boolean whether any
 * cache record changed. In both branches an available cached entry is marked unavailable unless
 * the device is online and isItemInUse holds for its URL. With a playback service it also starts
 * downloads for queued entries, resets stale play states to STOPPED and copies the service's state
 * onto its current item. onPostExecute refreshes the list adapter only when something changed and
 * the task was not cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist entries in line with the player
final class PlaylistRefreshTask extends AsyncTask {
   /**
    * No constructor sets this; the creator must assign it before execute, since doInBackground
    * reads it at once.
    */
   Audio77068 audio;

   protected final Object doInBackground(Object ... params) {
      boolean changed;
      // Without a playlist or cache service nothing is checked and false is returned, so the list
      // is not redrawn.
      if(this.audio.playlist != null && this.audio.cacheService != null) {
         // Connectivity is read once; every entry in this run uses these two values.
         boolean online = ConnectivityUtils.isOnline();
         boolean downloadAllowed = ConnectivityUtils.isDownloadAllowed();
         if(this.audio.playbackService != null) {
            Playlist servicePlaylist = this.audio.playbackService.getPlaylist();
            boolean samePlaylist;
            AudioItem currentItem;
            // If the service plays a different playlist, the current item becomes
            // AudioItem.empty() and the state copy at the end of the loop is skipped.
            if(this.audio.playlist.isSameAs(servicePlaylist)) {
               samePlaylist = true;
               currentItem = this.audio.playbackService.getCurrentItem();
            } else {
               samePlaylist = false;
               currentItem = AudioItem.empty();
            }

            int count = this.audio.playlist.size();
            changed = false;

            // The loop stops early once the task is cancelled; changes already made stay.
            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.audio.playlist.get(index);
               if(item != null) {
                  String url = item.getUrl();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.audio.cacheService.contains(url)) {
                     CacheItem cacheItem = this.audio.cacheService.getItem(url);
                     if(cacheItem.isAvailable()) {
                        boolean inUse;
                        // Offline, every available cached entry is marked unavailable; online,
                        // only those not in use are.
                        if(online && Audio77068.isItemInUse(this.audio, url)) {
                           inUse = true;
                        } else {
                           inUse = false;
                        }

                        if(!inUse) {
                           this.audio.cacheService.setAvailable(url, false);
                           changed = true;
                        }
                     }

                     CacheState state = cacheItem.getState();
                     // A queued entry is downloaded only if downloads are allowed, the item is
                     // downloadable and its local file does not exist yet.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getLocalFile().exists()) {
                           this.audio.cacheService.download(item.getUrl(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        // PLAYING or STREAMING marks stay only on the current item of the shared
                        // playlist; any other entry is reset to STOPPED.
                        this.audio.cacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item gets STREAMING, PLAYING or PAUSED from the service even when
                  // the cache holds no record for it; if it is neither playing nor paused its
                  // state is left as is.
                  if(samePlaylist && isCurrent) {
                     if(this.audio.playbackService.isPlaying()) {
                        if(this.audio.playbackService.isStreaming()) {
                           this.audio.cacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.audio.cacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.audio.playbackService.isPaused()) {
                        this.audio.cacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service only availability is refreshed; play states stay as they
            // are.
            int count = this.audio.playlist.size();
            changed = false;

            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.audio.playlist.get(index);
               if(item != null) {
                  String url = item.getUrl();
                  if(this.audio.cacheService.contains(url) && this.audio.cacheService.getItem(url).isAvailable()) {
                     boolean inUse;
                     if(online && Audio77068.isItemInUse(this.audio, url)) {
                        inUse = true;
                     } else {
                        inUse = false;
                     }

                     if(!inUse) {
                        this.audio.cacheService.setAvailable(url, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      return new Boolean(changed);
   }

   /**
    * A cancelled task gets this call instead of onPostExecute, so the adapter is not refreshed.
    */
   protected final void onCancelled() {}

   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      if(!this.isCancelled() && changed.booleanValue()) {
         // notifyDataSetChanged redraws the rows so the updated cache states appear.
         BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
