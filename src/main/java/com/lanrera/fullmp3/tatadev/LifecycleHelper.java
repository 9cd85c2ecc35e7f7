package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;

/**
 * Follows the screens' lifecycle. A start queued with runOnResume runs at once while its activity
 * is in the foreground, otherwise when that activity next resumes. Create, resume, pause, stop and
 * destroy are passed on to the ad registry, AdFallbackManager.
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

	static void onCreate(final Activity activity, final View contentLayout) {
		AdFallbackManager.dispatchCreate(activity);
	}

	/**
	 * Start, restart and the back key reach nothing: the ad registry has no step for them.
	 */
	static void onStart(final Activity activity) {
	}

	static void onRestart() {
	}

	static void onResume(final Activity activity) {
		AdFallbackManager.dispatchResume(activity);
		resumedActivity = activity;
		if (waitingStart != null && waitingActivity == activity) {
			Runnable start = waitingStart;
			prepare();
			start.run();
		}
	}

	static void onPause(final Activity activity) {
		AdFallbackManager.dispatchPause(activity);
		if (resumedActivity == activity) {
			resumedActivity = null;
		}
	}

	static void onStop(final Activity activity) {
		AdFallbackManager.dispatchStop();
	}

	static void onDestroy(final Activity activity) {
		AdFallbackManager.releaseNetworks();
	}

	static void onBackPressed(final Activity activity) {
	}
}
