/*
 * Each run shows or hides the Audio77143 player's current-time view according to blinkVisible, so
 * posting it repeatedly makes the view blink.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
	final Audio77143 player;

	BlinkRunnable10(Audio77143 p) {
		player = p;
	}

	@Override
	public final void run() {
		if (player.currentTimeView != null) {
			if (player.blinkVisible) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Flipped after the visibility is applied, so the next run shows the opposite state.
			player.blinkVisible = !player.blinkVisible;
		}
	}
}
