package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class VisibilityToggler2 implements Runnable {

	final PlaybackActivity activity;

	VisibilityToggler2(PlaybackActivity parent) {
		this.activity = parent;
	}

	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.isLoading) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.isLoading = !activity.isLoading;
		}
	}

}
