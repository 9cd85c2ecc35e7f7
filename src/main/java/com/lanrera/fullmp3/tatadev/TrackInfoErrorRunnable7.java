/*
 * Removes dialog 3 and shows a long toast saying that track information could not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
	final Audio77148 player;

	TrackInfoErrorRunnable7( Audio77148 p ) {
		this.player = p;
	}

	@Override
	public void run() {
		this.player.removeDialog( 3 );
		Toast toast = Toast.makeText( this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG );
		toast.show();
	}

}
