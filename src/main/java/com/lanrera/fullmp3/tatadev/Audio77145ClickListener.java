package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77145ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    Audio77145ClickListener(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    /**
     * Any button clears showingTrackInfo, and the button index (which) is ignored.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio77145 activity;
}
