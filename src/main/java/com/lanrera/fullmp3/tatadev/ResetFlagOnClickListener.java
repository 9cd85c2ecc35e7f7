/*
 * Dialog click listener that sets showingTrackInfo to false for any button; the which argument is
 * ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio77188 activity;

    ResetFlagOnClickListener(Audio77188 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.showingTrackInfo = false;
    }
}
