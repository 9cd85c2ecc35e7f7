/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, without
 * touching any track-info field or the showingTrackInfo flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorToast8 implements Runnable
{
	final Audio77097 activity;
	
	TrackInfoErrorToast8( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog( 3 );
		final Toast toast = 
			Toast.makeText(
				activity, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG );
		toast.show();
	}
}
