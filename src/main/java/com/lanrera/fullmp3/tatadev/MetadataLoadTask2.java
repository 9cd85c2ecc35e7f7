/*
 * Runs off the UI thread to bring the cache service's per-item records in line with the playlist
 * and the audio service. It then refreshes the list on the UI thread if anything changed. For each
 * playlist item it marks records unavailable when off Wi-Fi or not cached, and on Wi-Fi it starts
 * downloads of queued items. It resets stray PLAYING or STREAMING records to STOPPED and sets the
 * selected item to STREAMING, PLAYING or PAUSED. Without an audio service only the availability
 * pass runs. The Boolean result tells onPostExecute whether to notify the adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class MetadataLoadTask2 extends AsyncTask {
   /**
    * doInBackground reads this field without a null check, so it must be set before the task is
    * executed.
    */
   Audio77083 activity;

   @Override
   protected final void onCancelled() {}

   @Override
   protected final Object doInBackground(Object[] unused) {
      boolean dataChanged = false;
      int playlistSize;
      AudioItem item;
      String itemId;
      boolean isSelected;
      // With no playlist or no cache service, nothing is touched and the result is false.
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         boolean wifi = ConnectivityUtils.isWifiConnected();
         // cache gets the same value as wifi, so queued downloads start only on Wi-Fi.
         boolean cache = ConnectivityUtils.isWifiConnected();
         if(this.activity.audioService != null) {
            boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            // When the activity's playlist is not the one the service holds, an empty item is used
            // as the selection, and isSelected is computed against it.
            AudioItem selectedItem = isCurrentPlaylist?this.activity.audioService.getCurrentItem():AudioItem.empty();
            playlistSize = this.activity.playlist.size();

            // isCancelled is checked before each item, so a cancel stops the pass early; changes
            // already made are kept.
            for(int i = 0; i < playlistSize && !this.isCancelled(); ++i) {
               item = this.activity.playlist.getItem(i);
               if(item != null) {
                  itemId = item.getUri();
                  isSelected = AudioItem.isSame(item, selectedItem);
                  if(this.activity.cacheService.contains(itemId)) {
                     CacheItem cacheState = this.activity.cacheService.getItem(itemId);
                     // An available record is turned off when Wi-Fi is down, or when Wi-Fi is up
                     // but isCached is false for the URI. For example, with wifi false every
                     // available record becomes unavailable.
                     if(cacheState.isAvailable() && (!wifi || !Audio77083.isCached(this.activity, itemId))) {
                        this.activity.cacheService.setAvailable(itemId, false);
                        dataChanged = true;
                     }

                     CacheState state = cacheState.getState();
                     // On Wi-Fi, a QUEUED record starts a download only if the item is
                     // downloadable and not yet downloaded; starting a download does not set
                     // dataChanged.
                     if(cache && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !this.activity.cacheService.isDownloaded(itemId)) {
                           this.activity.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isSelected)) {
                        this.activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                        dataChanged = true;
                     }
                  }

                  // The selected item's status is written on every run, even without an existing
                  // record. This makes dataChanged true whenever the service is playing or paused.
                  if(isCurrentPlaylist && isSelected) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                           dataChanged = true;
                        } else {
                           this.activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                           dataChanged = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                        dataChanged = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service there is no selection, so only the availability rule is
            // applied.
            playlistSize = this.activity.playlist.size();

            for(int i = 0; i < playlistSize && !this.isCancelled(); ++i) {
               item = this.activity.playlist.getItem(i);
               if(item != null) {
                  itemId = item.getUri();
                  if(this.activity.cacheService.contains(itemId) && this.activity.cacheService.getItem(itemId).isAvailable() && (!wifi || !Audio77083.isCached(this.activity, itemId))) {
                     this.activity.cacheService.setAvailable(itemId, false);
                     dataChanged = true;
                  }
               }
            }
         }
      } else if(this.activity.playlist != null) {
         AudioCacheService service = this.activity.cacheService;
      }

      // The value is boxed for onPostExecute to unbox; it stays false when nothing changed.
      return new Boolean(dataChanged);
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean dataChanged = (Boolean)result;
      // The adapter is notified only when the pass changed a record and the task was not
      // cancelled.
      if(!this.isCancelled() && dataChanged.booleanValue()) {
         // The list adapter is assumed to be a BaseAdapter; a null adapter is skipped.
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
