package com.lanrera.fullmp3.tatadev;

/**
 * One entry of the AudioCacheMap: the state of a track URL, whether its cached file can be used,
 * the path of that file and the download progress. The map sets the fields.
 */
public final class CacheItem {
	CacheState state = CacheState.NONE;
	boolean available;
	String filePath = "";
	int progress;

	/**
	 * A new entry in state NONE, with no file, as given for a URL the cache does not hold.
	 */
	static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isAvailable() {
		return available;
	}

	public CacheState getState() {
		return state;
	}
}
