/*
 * Makes a view blink: each run applies the shared blinkVisible flag to the activity's blinkView
 * and then flips the flag, so successive runs alternate between visible and invisible.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable29 implements Runnable {
	final PlaylistActivity player;

	BlinkRunnable29(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void run() {
		// With no blink view nothing happens, and the flag is left as it was.
		if (player.blinkView != null) {
			if (player.blinkVisible) {
				player.blinkView.setVisibility(View.VISIBLE);
			} else {
				player.blinkView.setVisibility(View.INVISIBLE);
			}
			player.blinkVisible = !player.blinkVisible;
		}
	}
}
