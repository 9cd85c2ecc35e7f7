/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audio77124                 activity;
    
    TrackInfoErrorRunnable(Audio77124  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void run()
    {
    	activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
