package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (duration Toast.LENGTH_LONG) saying track info could not be fetched.
 */
final class TrackInfoErrorRunnable8
    implements Runnable
{

    TrackInfoErrorRunnable8(Audio77165 owner)
    {
        activity = owner;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio77165 activity;
}
