/*
 * Connects the activity to the audio service. On connect it stores the service, marks it
 * connected, refreshes the seek bar and controls, and starts time blinking when playback is
 * paused. It then reconciles playlists before updating the service state. Disconnect only clears
 * the connected flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection16 implements ServiceConnection {
   final Audio77084 activity;

   PlaybackServiceConnection16(Audio77084 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceConnected = true;
      this.activity.refreshSeekBar();
      this.activity.syncControls();
      // Blinking starts only for the Paused state; any other state leaves the time label as it is.
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         this.activity.startTimeBlinking();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // A null or empty service playlist counts as empty. In that case the service takes the
         // activity's playlist, refreshes, and gets its play order from getPlaylistMode.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
         } else if(this.activity.playlist.matches(servicePlaylist)) {
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.refresh();
            this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
            this.activity.getPlaylistMode();
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }

         this.activity.getPlaylistMode();
         // When pendingServiceSync is set, the activity's playlist is pushed to the service and
         // the list view refreshed, whichever branch above ran.
         if(this.activity.pendingServiceSync) {
            this.activity.updateServicePlaylist(this.activity.playlist);
            this.activity.refreshList(this.activity.getListView());
         }
      }

      // This runs even when the activity has no playlist.
      Audio77084.updateServiceState(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.activity.serviceConnected = false;
   }
}
