/*
 * Scrolls the given ScrollView to the activity's scrollPosition; the position is read when the
 * task runs, not when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToLastPositionTask2 implements Runnable {

	private final Audio77154 activity;
	private final ScrollView view;

	ScrollToLastPositionTask2(Audio77154 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		this.view.scrollTo(0, activity.scrollPosition);
	}

}
