/*
 * Flips the current-time view between visible and invisible on each run, with wasPlaying holding
 * the phase, so repeated runs make the time blink. A null view leaves the phase unchanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class ControlsBlinkTask implements Runnable {

	private final Audio77154 activity;

	ControlsBlinkTask(Audio77154 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.wasPlaying)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);

			activity.wasPlaying = !activity.wasPlaying;
		}
	}
}
