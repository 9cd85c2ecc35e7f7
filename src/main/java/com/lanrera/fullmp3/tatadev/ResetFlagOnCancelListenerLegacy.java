/*
 * When its dialog is cancelled, this listener sets showingTrackInfo on the activity to false and
 * does nothing else.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerLegacy
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio77058 activity;

    ResetFlagOnCancelListenerLegacy(Audio77058 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.activity.showingTrackInfo = false;
    }
}
