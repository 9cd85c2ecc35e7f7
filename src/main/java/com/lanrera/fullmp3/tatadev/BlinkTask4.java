/*
 * Runnable that shows or hides the activity's blink view on each run, so posting it repeatedly
 * makes the view blink.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkTask4 implements Runnable {
	final Audio77162 activity;

	BlinkTask4(Audio77162 activity) {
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
			// The flag flips after it is applied, so the next run sets the opposite visibility.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
