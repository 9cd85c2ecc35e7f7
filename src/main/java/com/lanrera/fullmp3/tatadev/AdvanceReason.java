package com.lanrera.fullmp3.tatadev;

/**
 * Why a playlist moves to another track: a user's request, or the end of a track.
 */
enum AdvanceReason {
	MANUAL,
	AUTOMATIC
}
