package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/** Listener class called when the track info dialog is dismissed.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener
{
   DialogDismissListener( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onClick( final DialogInterface dialog, final int which )
   {
      // The flag is cleared whichever button was pressed; which is ignored.
      this.activity.showingTrackInfo = false;
   }

   final Audio77063 activity;
}
