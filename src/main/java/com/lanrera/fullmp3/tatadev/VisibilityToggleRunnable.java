/*
 * Each run shows or hides currentTimeView according to blinkVisible and then flips the flag, so
 * successive runs alternate; nothing happens, and the flag is not flipped, while the view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {

	VisibilityToggleRunnable(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}

	private final Audio77157 audio;

}
