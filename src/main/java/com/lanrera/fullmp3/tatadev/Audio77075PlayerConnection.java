package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists.
 */
final class Audio77075PlayerConnection implements ServiceConnection {
   final Audio77075 activity;

   Audio77075PlayerConnection(Audio77075 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      this.activity.player = (AudioService)((ServiceBinder)service).getService();
      this.activity.playerBound = true;
      this.activity.attachPlayer();
      Audio77075.updateControls();
      // A player found paused stays paused on reconnect; only the controls show it.
      if(this.activity.player.getState() == PlaybackState.Paused) {
         Audio77075.updateControls();
      }

      if(this.activity.playlist != null && this.activity.player != null) {
         Playlist playlist = this.activity.player.getPlaylist();
         // When the service's playlist is non-empty and matches, the activity adopts it and the
         // adapter redisplays it; if not, neither side changes. When it is missing or empty, the
         // activity's playlist is pushed to the service instead.
         if(playlist != null && playlist.size() != 0) {
            if(this.activity.playlist.matches(playlist)) {
               this.activity.playlist = playlist;
               this.activity.player.prepare();
               this.activity.player.setPlayOrder(Audio77075.getPendingPlayMode());
               Audio77075.getPendingPlayMode();

               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            this.activity.player.setPlaylist(this.activity.playlist);
            this.activity.player.prepare();
            this.activity.player.setPlayOrder(Audio77075.getPendingPlayMode());
         }

         Audio77075.getPendingPlayMode();

         // The info dialog is rebuilt only when resumeOnConnect is set.
         if(this.activity.resumeOnConnect) {
            Audio77075.restoreInfo(this.activity);
            Audio77075.showInfo(this.activity);
         }
      }

      Audio77075.onConnected(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared, and the player reference is kept.
      this.activity.playerBound = false;
   }
}
