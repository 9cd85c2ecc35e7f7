/*
 * Scrolls the given ScrollView to x 0 and Audio77143's streamInfoScrollY, reading that value when
 * the task runs rather than when it is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToStreamInfoTask implements Runnable {
	final Audio77143 player;
	final ScrollView scrollView;

	ScrollToStreamInfoTask(Audio77143 p, ScrollView sv) {
		player = p;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.streamInfoScrollY);
	}
}
