/*
 * Restores a vertical scroll offset: on each run the ScrollView moves to the activity's current
 * scrollY value, with the horizontal offset at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {
	final ScrollView scrollView;
	final Audio77163 activity;

	ScrollToPositionTaskAlt(Audio77163 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.scrollY);
	}
}
