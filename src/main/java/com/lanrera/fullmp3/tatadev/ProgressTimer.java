package com.lanrera.fullmp3.tatadev;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between start() and stop(); the screens use
 * it to blink the time label while playback is paused.
 */
final class ProgressTimer {
	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	ProgressTimer(final Runnable task) {
		this.task = task;
	}

	/**
	 * The first run comes one interval after the call. Starting again restarts the interval
	 * rather than adding a second series.
	 */
	void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL_MILLIS);
	}

	void stop() {
		handler.removeCallbacks(tick);
	}
}
