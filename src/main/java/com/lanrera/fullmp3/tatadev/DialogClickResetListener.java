/*
 * Clears showingTrackInfo on any dialog button click; which is ignored, so every button acts the
 * same.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickResetListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickResetListener(Audio77165 owner)
    {
        activity = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    final Audio77165 activity;
}
