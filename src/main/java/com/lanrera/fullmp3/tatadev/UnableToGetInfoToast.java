/*
 * Removes dialog 3 from the Audio77186 activity and shows a long toast saying track info could not
 * be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable
{
    final Audio77186 activity;
    
    UnableToGetInfoToast(Audio77186 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(3);
    	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
