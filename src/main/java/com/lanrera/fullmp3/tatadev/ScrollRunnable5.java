/*
 * Scrolls the given ScrollView to the player's saved scrollY, keeping the horizontal position at
 * 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
	final Audio77148 player;
	final ScrollView scrollView;

	ScrollRunnable5( Audio77148 p, ScrollView scrollView ) {
		this.player = p;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		this.scrollView.scrollTo( 0, this.player.scrollY );
	}

}
