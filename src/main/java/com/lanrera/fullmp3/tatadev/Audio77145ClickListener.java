package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77145ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    Audio77145ClickListener(Audio77145 audio77145)
    {
        super();
        activity = audio77145;
    }

    /**
     * Any button clears showingTrackInfo, and the index i is ignored.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio77145 activity;
}
