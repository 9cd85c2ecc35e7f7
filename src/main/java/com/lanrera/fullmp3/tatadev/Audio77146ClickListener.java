/*
 * Dialog click listener that clears the activity's showingTrackInfo flag for any button. The
 * button index is never read.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77146ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    Audio77146ClickListener(Audio77146 audio77146)
    {
        super();
        activity = audio77146;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio77146 activity;
}
