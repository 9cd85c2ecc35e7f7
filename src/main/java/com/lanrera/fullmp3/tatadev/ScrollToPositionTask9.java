/*
 * Scrolls a ScrollView to the vertical offset in the activity's scrollPosition, read when run
 * rather than when constructed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

class ScrollToPositionTask9 implements Runnable {

	ScrollToPositionTask9(Audio77110 enclosing_activity, ScrollView view)
	{

		activity = enclosing_activity;
		scrollView = view;
	}

	public void run() {

		scrollView.scrollTo(0, activity.scrollPosition);

	}

	private ScrollView scrollView;
	private Audio77110 activity;
}
