/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorTask4 implements Runnable {
	final Audio77072 activity;
	TrackInfoErrorTask4(final Audio77072 a) { this.activity = a; }
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
