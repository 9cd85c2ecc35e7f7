/*
 * Toggles the owner's current-time view between visible and invisible on each run, driven by the
 * shared blinkOn flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class Audio77128BlinkRunnable implements Runnable {
	final Audio77128 owner;

	Audio77128BlinkRunnable(Audio77128 context) {
		owner = context;
	}

	public final void run() {
		if (owner.currentTimeView != null) {
			if (owner.blinkOn)
				owner.currentTimeView.setVisibility(View.VISIBLE);
			else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips only when the view exists, so a null view leaves it unchanged.
			owner.blinkOn = !owner.blinkOn;
		}
	}
}
