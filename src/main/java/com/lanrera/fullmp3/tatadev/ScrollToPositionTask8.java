/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY, with the horizontal
 * offset fixed at zero.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask8 implements Runnable {
	public void run()
	{
		scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
	
	ScrollToPositionTask8(Audio77106 audio, ScrollView scrollView)
	{
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	private final Audio77106 audio;
	private final ScrollView scrollView;
}
