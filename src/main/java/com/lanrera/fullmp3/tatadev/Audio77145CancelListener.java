/*
 * Dialog cancel listener that clears the activity's showingTrackInfo flag when the dialog is
 * cancelled, for example by the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77145CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio77145CancelListener(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio77145 activity;
}
