/*
 * Scrolls the given ScrollView to the activity's scrollPosition with x fixed at 0. The field is
 * read when the task runs, not when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask6 implements Runnable {
	final Audio77072 activity;
	final ScrollView scrollView;
	ScrollToPositionTask6(final Audio77072 a, final ScrollView s) { this.activity = a; this.scrollView = s; }
	public void run() {
		
		this.scrollView.scrollTo(0, this.activity.scrollPosition);
	}
}
