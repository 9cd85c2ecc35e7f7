package com.lanrera.fullmp3.tatadev;

import android.app.Activity;

/**
 * Follows the screens' lifecycle. A start queued with runOnResume runs at once while its activity
 * is in the foreground, otherwise when that activity next resumes.
 */
final class LifecycleHelper {
	private static Activity resumedActivity;
	private static Activity waitingActivity;
	private static Runnable waitingStart;

	private LifecycleHelper() {
	}

	/**
	 * Drops a start that is still waiting, so only the latest one runs.
	 */
	static void prepare() {
		waitingActivity = null;
		waitingStart = null;
	}

	static void runOnResume(final Activity activity, final Runnable start) {
		if (activity == resumedActivity) {
			start.run();
		} else {
			waitingActivity = activity;
			waitingStart = start;
		}
	}

	static void onResume(final Activity activity) {
		resumedActivity = activity;
		if (waitingStart != null && waitingActivity == activity) {
			Runnable start = waitingStart;
			prepare();
			start.run();
		}
	}

	static void onPause(final Activity activity) {
		if (resumedActivity == activity) {
			resumedActivity = null;
		}
	}
}
