/*
 * Flips the current-time view between visible and invisible: it shows the view when blinkVisible
 * is set, then inverts the flag. Without the view it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

	private final Audio77089 audio;

	ToggleVisibilityTask(final Audio77089 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.blinkVisible) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
