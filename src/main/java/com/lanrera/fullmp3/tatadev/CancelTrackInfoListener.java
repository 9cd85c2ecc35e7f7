/*
 * When the dialog it is attached to is cancelled, stops the activity's track info task and clears
 * the shown track info; without a stored task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/** Listener class called when the track info request is cancelled.
 */
final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
{
   CancelTrackInfoListener( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel( final DialogInterface dialog )
   {
      if ( this.activity.trackInfoTask != null )
      {
         // Passing true allows the running background thread to be interrupted.
         this.activity.trackInfoTask.cancel( true );

         Audio77063.refreshTrackInfoDialog( this.activity );
         Audio77063.clearTrackInfo( this.activity );
         this.activity.removeDialog( 3 );
      }
   }

   final Audio77063 activity;
}
