package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Blinks the current time of Audio77083 while playback is paused: each run shows or hides the
 * label, and blinkVisible holds which of the two comes next.
 */
final class ProgressListener implements Runnable {
	final Audio77083 activity;

	ProgressListener(final Audio77083 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
