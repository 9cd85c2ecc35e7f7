/*
 * Closes dialog 3, then shows the unable_to_get_track_info message as a toast using the activity
 * as context.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable
    implements Runnable
{
    final Audio77188 activity;

    TrackInfoErrorToastRunnable(Audio77188 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        // Duration is Toast.LENGTH_LONG. No track info fields are changed.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
