package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

// Runnable class to show an error message on the UI thread.
final class TrackInfoErrorRunnable implements Runnable
{
   TrackInfoErrorRunnable( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      // Dialog 3 is removed before the toast, and dialog 2 is never shown on this path.
      this.activity.removeDialog( 3 );
      Toast.makeText( this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
   }

   final Audio77063 activity;
}
