/*
 * On dialog cancel, interrupts any running cache sync task, then clears the track info and removes
 * dialog 3. With no task, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
	final Audio77148 player;

	CancelTaskListener5( Audio77148 p ) {
		this.player = p;
	}

	@Override
	public void onCancel( DialogInterface dialog ) {
		if( this.player.cacheSyncTask != null ) {
			this.player.cacheSyncTask.cancel( true );
			this.player.prepareDialog();
			this.player.clearTrackInfo();
			this.player.removeDialog( 3 );
		}
	}

}
