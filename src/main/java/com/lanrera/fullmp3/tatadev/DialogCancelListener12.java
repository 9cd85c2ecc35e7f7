/*
 * When the dialog this listener is attached to is cancelled, for example with the back key, it
 * sets the activity's showingTrackInfo flag to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener12 implements DialogInterface.OnCancelListener
{
  //-----------------------------------------------------------------------
  public void onCancel(DialogInterface dialogInterface)
  {
    // Only the flag changes here, since a cancelled dialog is dismissed by the framework itself.
    activity.showingTrackInfo = false;
  }

  //-----------------------------------------------------------------------
  DialogCancelListener12(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
