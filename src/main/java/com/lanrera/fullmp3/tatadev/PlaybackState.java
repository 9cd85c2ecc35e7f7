package com.lanrera.fullmp3.tatadev;

/**
 * The state of the player in AudioService, broadcast by name in STATE_CHANGED.
 */
enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
