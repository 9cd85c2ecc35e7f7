package com.lanrera.fullmp3.tatadev;

/**
 * How a playlist's screen chooses its background.
 */
enum BackgroundDefaults {
	AUTOMATIC
}
