package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77145CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio77145CancelListener(Audio77145 audio77145)
    {
        super();
        activity = audio77145;
    }

    /**
     * Cancelling the info dialog clears showingTrackInfo, as a button click does.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio77145 activity;
}
