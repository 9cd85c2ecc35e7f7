package com.lanrera.fullmp3.tatadev;

import android.view.View;

// Toggles the visibility of the current time view to make it blink
final class PlayerBlinkRunnable
  implements Runnable {
	final Audio77175 activity;

	PlayerBlinkRunnable(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			// Each run flips loadingTrackInfo, so successive runs alternate visible and invisible;
			// without a time view nothing changes.
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}

	}
}
