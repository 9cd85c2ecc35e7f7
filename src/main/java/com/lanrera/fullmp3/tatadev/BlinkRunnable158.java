/*
 * Each run shows or hides timeCurrentView according to blinkVisible and then flips the flag, so
 * successive runs alternate; nothing happens, and the flag is not flipped, while the view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable158 implements Runnable {

	BlinkRunnable158(final Audio77158 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.blinkVisible) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}

	private final Audio77158 audio;

}
