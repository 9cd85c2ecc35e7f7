/*
 * On cancel of the dialog it is attached to, clears showingTrackInfo; no other state changes.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelResetListener
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelResetListener(Audio77165 owner)
    {
        activity = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    final Audio77165 activity;
}
