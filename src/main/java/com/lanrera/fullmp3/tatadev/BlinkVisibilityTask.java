/*
 * Each run shows or hides blinkView according to blinkVisible and then flips the flag, so repeated
 * runs alternate; a null view makes a run do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
	final Audio77150 player;

	BlinkVisibilityTask(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.blinkView != null) {
			if (player.blinkVisible) {
				player.blinkView.setVisibility(View.VISIBLE);
			} else {
				player.blinkView.setVisibility(View.INVISIBLE);
			}
			player.blinkVisible = (!player.blinkVisible);
		}
	}
}
