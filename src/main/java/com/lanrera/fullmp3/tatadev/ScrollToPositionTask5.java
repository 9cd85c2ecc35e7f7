/*
 * Runnable that scrolls the given ScrollView to the activity's scrollY with x fixed at 0; scrollY
 * is read when it runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask5 implements Runnable {
	final ScrollView scrollView;
	final Audio77162 activity;

	ScrollToPositionTask5(Audio77162 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.scrollY);
	}
}
