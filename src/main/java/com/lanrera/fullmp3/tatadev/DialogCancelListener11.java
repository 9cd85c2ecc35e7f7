/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer treats track info as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener11 implements DialogInterface.OnCancelListener {

  final Audio77166 activity;

  DialogCancelListener11(final Audio77166 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {

    activity.showingTrackInfo = false;
  }
}
