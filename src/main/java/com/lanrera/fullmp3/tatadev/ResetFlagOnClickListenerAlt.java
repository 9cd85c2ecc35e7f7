/*
 * For every click on its dialog, whatever button is pressed, this listener just resets
 * showingTrackInfo to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerAlt
    implements android.content.DialogInterface.OnClickListener
{
    final Audio77189 activity;

    ResetFlagOnClickListenerAlt(Audio77189 audio77189)
    {
        activity = audio77189;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        activity.showingTrackInfo = false;
    }
}
