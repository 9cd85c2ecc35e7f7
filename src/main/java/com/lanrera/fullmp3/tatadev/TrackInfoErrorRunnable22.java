/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable
{
	final Audio77109 audio;
	
	TrackInfoErrorRunnable22( final Audio77109 audio )
	{
		this.audio = audio;
	}
	
	@Override
	public void run()
	{
		audio.removeDialog( 3 );
		
		Toast.makeText( audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
		
		return;
	}
}
