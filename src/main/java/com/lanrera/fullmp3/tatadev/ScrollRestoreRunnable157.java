/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the offset when the runnable
 * runs rather than when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRestoreRunnable157 implements Runnable {

	ScrollRestoreRunnable157(
		final Audio77157 audio, final ScrollView scrollView
	) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

	private final Audio77157 audio;
	private final ScrollView scrollView;

}
