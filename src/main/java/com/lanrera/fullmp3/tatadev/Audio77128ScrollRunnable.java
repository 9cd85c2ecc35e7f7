/*
 * Scrolls the given ScrollView vertically to the owner's trackInfoScrollY offset when run, keeping
 * the horizontal position at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77128ScrollRunnable implements Runnable {
	final Audio77128 owner;
	final ScrollView scrollView;

	Audio77128ScrollRunnable(Audio77128 context, ScrollView sv) {
		owner = context;
		scrollView = sv;
	}

	public final void run() {
		scrollView.scrollTo(0, owner.trackInfoScrollY);
	}
}
