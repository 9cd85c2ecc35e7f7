package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click. The button index is ignored.
 */
final class DialogClickResetListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickResetListener(Audio77165 audio77165)
    {
        activity = audio77165;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    final Audio77165 activity;
}
