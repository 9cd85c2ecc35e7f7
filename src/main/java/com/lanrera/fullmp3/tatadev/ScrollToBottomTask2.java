/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset held in the player's
 * trackInfoScrollY, which is read when the task runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomTask2 implements Runnable {
	final Audio77149 player;
	final ScrollView scrollView;

	ScrollToBottomTask2(Audio77149 player, ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
	}
}
