/*
 * Cancel listener that only clears showingTrackInfo on the activity, marking that track info is no
 * longer showing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio77189 activity;

    ResetFlagOnCancelListenerAlt(Audio77189 audio77189)
    {
        activity = audio77189;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
