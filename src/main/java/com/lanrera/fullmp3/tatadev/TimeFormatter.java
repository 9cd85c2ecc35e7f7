package com.lanrera.fullmp3.tatadev;

/**
 * Formats playback positions and durations for the time labels.
 */
final class TimeFormatter {
	private TimeFormatter() {
	}

	/**
	 * Example: 0 gives "0:00", 65000 gives "1:05", 3725000 gives "1:02:05". Partial seconds are
	 * dropped.
	 */
	static String format(final int millis) {
		int totalSeconds = millis / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
