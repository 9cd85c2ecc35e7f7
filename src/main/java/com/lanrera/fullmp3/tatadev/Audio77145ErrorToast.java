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
     * Closes dialog 3 and shows a long toast (duration 1).
     */
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audio77145 activity;
}
