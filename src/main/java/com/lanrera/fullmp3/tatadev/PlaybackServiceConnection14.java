/*
 * Binds Audio77069 to the playback service and reconciles their playlists. On connect it stores
 * the AudioService, syncs with it, refreshes the views and handles a paused state. An empty or
 * absent service playlist is replaced by the activity's; one with the same content replaces the
 * activity's playlist and adapter. Pending selection and position are then restored, and
 * onServiceReady is called at the end whichever branch ran.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection14 implements ServiceConnection {
   final Audio77069 audio;

   PlaybackServiceConnection14(Audio77069 activity) {
      this.audio = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.playbackService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.syncWithService();
      Audio77069.refreshViews();
      if(this.audio.playbackService.getState() == PlaybackState.Paused) {
         Audio77069.handlePaused(this.audio);
      }

      // Reconciliation needs both a local playlist and the service; otherwise only onServiceReady
      // follows.
      if(this.audio.playlist != null && this.audio.playbackService != null) {
         Playlist servicePlaylist = this.audio.playbackService.getPlaylist();
         // A non-empty service playlist with different content is left alone, and the activity
         // keeps its own list.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopt the playlist the service is already playing
            if(this.audio.playlist.hasSameContent(servicePlaylist)) {
               // After this assignment activity and service hold the same playlist object; reset
               // and setPlayOrder then apply the current order to it.
               this.audio.playlist = servicePlaylist;
               this.audio.playbackService.reset();
               this.audio.playbackService.setPlayOrder(Audio77069.getPlayOrder());
               Audio77069.getPlayOrder();
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // The service has no or an empty playlist, so it takes the activity's list, is reset
            // and gets the current play order.
            this.audio.playbackService.setPlaylist(this.audio.playlist);
            this.audio.playbackService.reset();
            this.audio.playbackService.setPlayOrder(Audio77069.getPlayOrder());
         }

         Audio77069.getPlayOrder();
         // Restoring comes after the playlist is settled, so selection and position apply to the
         // list now in use.
         if(this.audio.restorePending) {
            Audio77069.restoreSelection(this.audio);
            Audio77069.restorePosition(this.audio);
         }
      }

      Audio77069.onServiceReady(this.audio);
   }

   public final void onServiceDisconnected(ComponentName name) {
      // Only serviceBound is cleared on disconnect.
      this.audio.serviceBound = false;
   }
}
