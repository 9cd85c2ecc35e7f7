package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

/**
 * This Runnable is called to restore the scroll position of a dialog view.
 */
final class ScrollToPositionRunnable4 implements Runnable {

	final PlaybackActivity activity;
	final ScrollView scrollView;

	ScrollToPositionRunnable4(PlaybackActivity parent, ScrollView scrollView) {
		this.activity = parent;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// Scroll to the previous position for the track info dialog.
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}

}
