package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/** Runnable to show a Toast. */
final class ToastRunnable implements Runnable {
	
	final Audio77096 player;
	
	/**
	 * Creates a new ToastRunnable.
	 */
	ToastRunnable(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		// Dismiss the progress dialog.
		player.removeDialog(3);
		// The toast is long and is shown after the progress dialog is removed.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
