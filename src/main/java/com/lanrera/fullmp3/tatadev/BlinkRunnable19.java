package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Toggles timeCurrentView each run: shown when pendingUpdate was true, hidden otherwise, then the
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
			if (activity.pendingUpdate) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.pendingUpdate = !activity.pendingUpdate;
		}
	}
}
