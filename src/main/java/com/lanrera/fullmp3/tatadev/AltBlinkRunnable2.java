/*
 * Toggles the player's blink view between visible and invisible on each run, flipping the shared
 * blinkVisible flag so the next run shows the opposite state.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class AltBlinkRunnable2 implements Runnable {
	final Audio77149 player;

	AltBlinkRunnable2( Audio77149 p ) {
		this.player = p;
	}

	@Override
	public void run() {
		if( this.player.blinkView != null ) {
			if( this.player.blinkVisible ) {
				this.player.blinkView.setVisibility( View.VISIBLE );
			} else {
				this.player.blinkView.setVisibility( View.INVISIBLE );
			}
			this.player.blinkVisible = !this.player.blinkVisible;
		}
	}
}
