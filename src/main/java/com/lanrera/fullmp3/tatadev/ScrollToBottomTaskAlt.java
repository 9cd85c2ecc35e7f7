/*
 * Moves the given ScrollView to horizontal 0 and to the vertical offset in
 * player.trackInfoScrollY, read when the task runs, not when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomTaskAlt implements Runnable {
	final Audio77150 player;
	final ScrollView scrollView;

	ScrollToBottomTaskAlt(Audio77150 player, ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
	}
}
