package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with back or an outside touch.
 */
final class DialogCancelResetListener
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelResetListener(Audio77165 audio77165)
    {
        activity = audio77165;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    final Audio77165 activity;
}
