package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/** Listener class called when the track info dialog is cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
   DialogCancelListener( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel( final DialogInterface dialog )
   {
      // Cancelling the dialog clears the flag, as the dismiss button does.
      this.activity.showingTrackInfo = false;
   }

   final Audio77063 activity;
}
