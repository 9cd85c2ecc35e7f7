package com.lanrera.fullmp3.tatadev;

/**
 * How the audio service plays a track.
 */
enum PlayerType {
	STREAM
}
