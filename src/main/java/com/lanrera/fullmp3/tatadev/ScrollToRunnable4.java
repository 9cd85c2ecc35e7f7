/*
 * Scrolls the given view vertically to trackInfoScrollY, read when run rather than when built,
 * with x held at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToRunnable4 implements Runnable {

	private final Audio77089 audio;
	private final ScrollView view;

	ScrollToRunnable4(final Audio77089 audio, final ScrollView sv) {
		this.audio = audio;
		view = sv;
	}

	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
