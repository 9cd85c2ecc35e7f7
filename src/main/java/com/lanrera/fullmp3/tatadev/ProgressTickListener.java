package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Blinks the current time of Audio77126 while playback is paused: each run shows or hides the
 * label, and blinkVisible holds which of the two comes next.
 */
final class ProgressTickListener implements Runnable {
	final Audio77126 activity;

	ProgressTickListener(final Audio77126 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			activity.timeCurrentView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
