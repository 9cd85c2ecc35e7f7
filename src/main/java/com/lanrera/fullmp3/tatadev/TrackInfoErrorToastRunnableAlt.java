/*
 * Removes dialog 3 and shows the unable_to_get_track_info toast; the literal 1 is
 * Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorToastRunnableAlt
    implements Runnable
{
    final Audio77189 activity;

    TrackInfoErrorToastRunnableAlt(Audio77189 audio77189)
    {
        activity = audio77189;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
