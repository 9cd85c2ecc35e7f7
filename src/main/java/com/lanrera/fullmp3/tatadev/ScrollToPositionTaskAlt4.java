/*
 * Scrolls the given ScrollView to the Audio77108 activity's saved trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt4 implements Runnable {
	public void run()
	{
		scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
	
	ScrollToPositionTaskAlt4(Audio77108 audio, ScrollView scrollView)
	{
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	private final Audio77108 audio;
	private final ScrollView scrollView;
}
