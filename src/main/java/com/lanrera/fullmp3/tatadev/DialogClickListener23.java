/*
 * Clears the activity's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed, ending the shown state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener23 implements DialogInterface.OnClickListener {

  final Audio77167 activity;

  DialogClickListener23(final Audio77167 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {

    activity.showingTrackInfo = false;
  }
}
