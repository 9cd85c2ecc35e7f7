package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class Audio77129BlinkRunnable implements Runnable {
	final Audio77129 owner;

	Audio77129BlinkRunnable(Audio77129 context) {
		owner = context;
	}

	/**
	 * Each run shows the state in blinkVisible and then flips it. A null view is skipped.
	 */
	public final void run() {
		if (owner.currentTimeView != null) {
			if (owner.blinkVisible)
				owner.currentTimeView.setVisibility(View.VISIBLE);
			else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
