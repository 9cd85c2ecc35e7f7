/*
 * Each run sets the blink view visible or invisible from blinkVisible and then inverts the flag,
 * producing a blink when reposted.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkTaskAlt implements Runnable {
	final Audio77163 activity;

	BlinkTaskAlt(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			} else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			// Nothing changes while blinkView is null, including the flag.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
