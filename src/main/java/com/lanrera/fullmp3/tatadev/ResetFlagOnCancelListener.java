/*
 * Dialog cancel listener whose only effect is setting the activity's showingTrackInfo flag back to
 * false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio77188 activity;

    ResetFlagOnCancelListener(Audio77188 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.activity.showingTrackInfo = false;
    }
}
