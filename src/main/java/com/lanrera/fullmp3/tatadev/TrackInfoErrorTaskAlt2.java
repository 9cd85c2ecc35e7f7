/*
 * On Audio77108, removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorTaskAlt2 implements Runnable {
	public void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	TrackInfoErrorTaskAlt2(Audio77108 audio) { this.audio = audio; }
	
	private final Audio77108 audio;
}
