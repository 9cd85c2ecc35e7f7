package com.lanrera.fullmp3.tatadev;

/**
 * Stand-in for the analytics service, which is not part of this app: analytics are always off.
 */
final class AnalyticsHelper {
	private AnalyticsHelper() {
	}

	static boolean isEnabled() {
		return false;
	}
}
