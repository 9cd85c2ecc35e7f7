/*
 * Removes the owner's dialog with id 3 and shows a long toast saying that track info could not be
 * fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class Audio77128ErrorToastRunnable implements Runnable {
	final Audio77128 owner;

	Audio77128ErrorToastRunnable(Audio77128 context) {
		owner = context;
	}

	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
