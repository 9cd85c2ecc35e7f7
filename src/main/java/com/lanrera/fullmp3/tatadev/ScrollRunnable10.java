/*
 * Scrolls the given view to the host's scrollY, read when the runnable runs rather than when it
 * was built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable10 implements Runnable {
	final PlaylistActivity host;
	final ScrollView scrollView;

	ScrollRunnable10(PlaylistActivity host, ScrollView scrollView) {
		this.host = host;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, host.scrollY);
	}
}
