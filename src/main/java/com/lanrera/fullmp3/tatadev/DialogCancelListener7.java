/*
 * When the dialog it is attached to is cancelled, clears the activity's showingTrackInfo flag so
 * the track info no longer counts as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener7 implements android.content.DialogInterface.OnCancelListener
{

    final Audio77141 activity;

    DialogCancelListener7(Audio77141 audio77141)
    {
        activity = audio77141;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
