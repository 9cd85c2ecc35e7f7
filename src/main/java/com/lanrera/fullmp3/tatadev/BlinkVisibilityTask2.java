/*
 * Toggles the activity's blink view between visible and invisible on each run, and does nothing
 * while that view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkVisibilityTask2 implements Runnable {
	final Audio77072 activity;
	BlinkVisibilityTask2(final Audio77072 a) { this.activity = a; }
	public final void run() {
		if (this.activity.blinkView != null) {
			if (this.activity.blinkVisible) {
				this.activity.blinkView.setVisibility(View.VISIBLE);
			}
			else {
				this.activity.blinkView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped after it is applied, so a run with the flag true shows the view
			// and the next run hides it.
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}
}
