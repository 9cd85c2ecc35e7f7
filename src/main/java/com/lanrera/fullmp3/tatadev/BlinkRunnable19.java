package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Toggles timeCurrentView each run: shown when blinkVisible was true, hidden otherwise, then the
 * flag flips for the next run.
 */
final class BlinkRunnable19 implements Runnable {
	final Audio77185 activity;

	BlinkRunnable19(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
