/*
 * Flips the current-time view between visible and invisible on each run, so repeated runs make the
 * time blink. A null view leaves blinkVisible unchanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class RadioControlsBlinkTask implements Runnable {

	private final Audio77155 activity;

	RadioControlsBlinkTask(Audio77155 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);

			// blinkVisible is the blink phase.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
