/*
 * Shows or hides the blink view based on blinkOn, then flips blinkOn, so repeated runs alternate
 * the view. INVISIBLE keeps the view's layout space.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {

	final Audio77153 audio;

	BlinkIndicatorTask(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Without a blink view, nothing changes, not even the flag.
		if(this.audio.blinkView!=null)
		{
			// Change image visibility depending on blink status
			if(this.audio.blinkOn)
			{
				this.audio.blinkView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.audio.blinkView.setVisibility(View.INVISIBLE);
			}
			
			// Switch blink status
			this.audio.blinkOn = !this.audio.blinkOn;
		}
	}

}
