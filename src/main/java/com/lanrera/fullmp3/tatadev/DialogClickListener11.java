/*
 * Sets showingTrackInfo to false when any button of the attached dialog is pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener11 implements DialogInterface.OnClickListener
{
  //-----------------------------------------------------------------------
  public void onClick(DialogInterface dialogInterface, int which)
  {
    // The which argument is ignored, so every button has this same effect; DialogCancelListener12
    // makes the same write on cancel.
    activity.showingTrackInfo = false;
  }

  //-----------------------------------------------------------------------
  DialogClickListener11(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
