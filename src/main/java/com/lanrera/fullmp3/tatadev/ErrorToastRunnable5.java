/*
 * Removes progress dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ErrorToastRunnable5 implements Runnable {

	final Audio77153 audio;

	ErrorToastRunnable5(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Remove progress dialog
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
