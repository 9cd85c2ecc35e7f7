/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, restoring the saved
 * vertical position when run.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class PlayerScrollRunnable
  implements Runnable {
	final Audio77175 activity;
	final ScrollView scrollView;

	PlayerScrollRunnable(Audio77175 activity, ScrollView scrollView) {
		super();
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
