package com.lanrera.fullmp3.tatadev;

import android.view.View;

/** Runnable that toggles the visibility of the current time view. */
final class BlinkRunnable34 implements Runnable {
	
	final Audio77096 player;
	
	/**
	 * Creates a new BlinkRunnable.
	 */
	BlinkRunnable34(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		if (player.currentTimeView != null) {
			// The view is shown when the flag is true and hidden when it is false. Each run flips
			// the flag once, and nothing here reposts the runnable.
			if (player.blinkVisible) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			player.blinkVisible = !player.blinkVisible;
		}
	}
}
