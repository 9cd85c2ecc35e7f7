/*
 * Each run shows or hides the current-time view according to blinkVisible, so repeated runs make
 * it blink.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkTask7 implements Runnable {
	public void run()
	{
		if (this.audio.timeCurrentView != null)
		{
			if (this.audio.blinkVisible)
				this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
			
			// Flipped only when the view exists, so the next run does the opposite.
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}

	BlinkTask7(Audio77108 audio)
	{
		this.audio = audio;
	}

	private final Audio77108 audio;
}
