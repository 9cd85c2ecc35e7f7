/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; as a
 * Runnable it can be posted to the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

class TrackInfoErrorToast10 implements Runnable
{
    TrackInfoErrorToast10(Audio77110 enclosing_activity)
    {
    	activity = enclosing_activity;
    }

	public void run()
	{

		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info,
					   Toast.LENGTH_LONG).show();
	}

	private Audio77110 activity;
};
