/*
 * Scrolls the given ScrollView to x 0 and to trackInfoScrollY, reading the field when run, not
 * when built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomRunnable4 implements Runnable {
	final Audio77185 activity;
	final ScrollView scrollView;

	ScrollToBottomRunnable4(final Audio77185 activity, final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
