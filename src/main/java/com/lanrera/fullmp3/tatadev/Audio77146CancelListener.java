/*
 * Clears the activity's showingTrackInfo flag whenever the attached dialog is cancelled. It leaves
 * the dialog itself and any running task alone.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77146CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio77146CancelListener(Audio77146 audio77146)
    {
        super();
        activity = audio77146;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio77146 activity;
}
