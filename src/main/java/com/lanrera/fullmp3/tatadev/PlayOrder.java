package com.lanrera.fullmp3.tatadev;

/**
 * The order in which a playlist's tracks are played.
 */
enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE
}
