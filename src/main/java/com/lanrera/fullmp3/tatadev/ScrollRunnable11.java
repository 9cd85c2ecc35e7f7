package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

/**
 * Runnable to restore the track info view's scroll position.
 */
final class ScrollRunnable11 implements Runnable {
	
	final Audio77096 player;
	
	final ScrollView scrollView;
	
	/**
	 * Creates a new ScrollRunnable.
	 */
	ScrollRunnable11(Audio77096 player, ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		// Only the vertical position is restored; x is always 0.
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
