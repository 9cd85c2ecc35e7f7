package com.lanrera.fullmp3.tatadev;

/**
 * The failures a playlist manager reports.
 */
enum PlaylistError {
	ERROR_SAVING,
	ERROR_LOADING,
	ERROR_EXPANDING
}
