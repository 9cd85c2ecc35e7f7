/*
 * Scrolls the ScrollView vertically to trackInfoScrollY, read at run time, and keeps the
 * horizontal offset at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToOffsetTaskTwo implements Runnable {
	ScrollToOffsetTaskTwo(Audio77156 activity, ScrollView scroll) { this.activity = activity; this.scrollView = scroll; }
	@Override public void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
	private final Audio77156 activity;
	private final ScrollView scrollView;
}
