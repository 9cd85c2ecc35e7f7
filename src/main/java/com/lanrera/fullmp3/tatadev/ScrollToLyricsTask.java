/*
 * Scrolls the given ScrollView to x 0 and the player's scrollY, which is read when the task runs,
 * not when it is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToLyricsTask implements Runnable {
	final Audio77142 player;
	final ScrollView scrollView;

	ScrollToLyricsTask(Audio77142 p, ScrollView sv) {
		player = p;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.scrollY);
	}
}
