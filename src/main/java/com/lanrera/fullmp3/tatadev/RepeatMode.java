package com.lanrera.fullmp3.tatadev;

/**
 * What happens when a track, or the last track of a playlist, ends.
 */
enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
