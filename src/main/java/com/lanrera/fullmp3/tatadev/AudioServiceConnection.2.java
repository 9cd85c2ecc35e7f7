/*
 * Connects an Audio77063 activity to the audio playback service and reconciles their playlists on
 * connect. After storing the service and refreshing playback and controls, it shows a Paused
 * service state on the activity. If the service has no playlist or an empty one, the activity's
 * playlist is pushed to the service. Otherwise the activity's list is replaced from the service,
 * and when replaceWith reports a change, the activity and its list adapter adopt the service's
 * playlist object. Pending track and play order changes are applied after that, and
 * updateAfterConnect runs at the end whether or not a playlist exists.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection object for the audio service. */
final class AudioServiceConnection implements ServiceConnection
{
   AudioServiceConnection( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected( final ComponentName className, final IBinder binder )
   {
      this.activity.audioService = ( AudioService ) ( ( ServiceBinder ) binder ).getService();
      this.activity.serviceConnected = true;

      this.activity.refreshPlayback();
      Audio77063.refreshControls();

      if ( this.activity.audioService.getState() == PlaybackState.Paused )
         Audio77063.applyPausedState( this.activity );

      if ( this.activity.playlist != null && this.activity.audioService != null )
      {
         final Playlist serviceList = this.activity.audioService.getPlaylist(); // get service list
         if ( serviceList == null || serviceList.size() == 0 ) // none on service
         {
            this.activity.audioService.setPlaylist( this.activity.playlist ); // set activity on service
            this.activity.audioService.prepare();
            this.activity.audioService.setPlayOrder( Audio77063.getPlayOrder() );
         }
         else
         {
            final boolean overwritten = this.activity.playlist.replaceWith( serviceList ); // overwrite activity with service
            if ( overwritten )
            {
               this.activity.playlist = serviceList; // use the service playlist reference
               this.activity.audioService.prepare();
               this.activity.audioService.setPlayOrder( Audio77063.getPlayOrder() );
               Audio77063.getPlayOrder();
               final PlaylistAdapter adapter = ( PlaylistAdapter ) this.activity.getListAdapter();
               if ( adapter != null )
                  adapter.setPlaylist( serviceList );
            }
         }

         Audio77063.getPlayOrder();

         // Pending track and play order are applied only after the playlist is settled, so they
         // act on the list the service now holds.
         if ( this.activity.pendingSync )
         {
            Audio77063.applyPendingTrackState( this.activity );
            Audio77063.applyPendingPlayOrder( this.activity );
         }
      }

      Audio77063.updateAfterConnect( this.activity );
   }

   @Override
   public final void onServiceDisconnected( final ComponentName className )
   {
      this.activity.serviceConnected = false;
   }

   final Audio77063 activity;
}
