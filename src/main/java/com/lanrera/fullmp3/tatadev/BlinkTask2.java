package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkTask2 implements Runnable {
	BlinkTask2(Audio77156 activity) { this.activity = activity; }
	// Toggles the visibility of the time view on each run
	@Override public void run() {
		if (this.activity.currentTimeView != null) {
			// blinkVisible is the blink phase: true shows the view, false hides it, and then it
			// flips.
			if (this.activity.blinkVisible) { this.activity.currentTimeView.setVisibility(View.VISIBLE); }
			else { this.activity.currentTimeView.setVisibility(View.INVISIBLE); }
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}
	private final Audio77156 activity;
}
