/*
 * Runnable that tells the user track info could not be fetched. It removes a dialog and shows a
 * Toast, so it must run on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class Audio77145ErrorToast
    implements Runnable
{

    Audio77145ErrorToast(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    /**
     * Closes dialog 3 and shows a long toast (duration Toast.LENGTH_LONG).
     */
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio77145 activity;
}
