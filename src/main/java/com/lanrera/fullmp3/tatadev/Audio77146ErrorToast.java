/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast (1
 * is Toast.LENGTH_LONG).
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class Audio77146ErrorToast
    implements Runnable
{

    Audio77146ErrorToast(Audio77146 audio77146)
    {
        super();
        activity = audio77146;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audio77146 activity;
}
