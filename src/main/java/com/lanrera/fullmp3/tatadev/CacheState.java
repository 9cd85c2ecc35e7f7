package com.lanrera.fullmp3.tatadev;

/**
 * State of one cache entry: its download (READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED,
 * ERROR) and the playback of its track (PLAYING, STREAMING, PAUSED, STOPPED). NONE is the state
 * of a URL the cache does not know.
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
