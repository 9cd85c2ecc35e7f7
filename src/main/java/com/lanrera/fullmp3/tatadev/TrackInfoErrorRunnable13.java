package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Handles a failed track-info lookup: closes dialog 3 and shows a long toast.
 */
final class TrackInfoErrorRunnable13 implements Runnable
{	
	// ===========================================================
    // Fields
    // ===========================================================
	
	final Audio77190 audio;

	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
		
	TrackInfoErrorRunnable13(Audio77190 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void run()
	{
    	audio.removeDialog(3);
    	// Unlike the success paths, this does not call clearTrackInfo or set showingTrackInfo.
    	Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
